package weight;

/**
 * An item chosen by weight, as ad.collection.ListPicker does.
 */
public interface ShowWeighted
{
    /**
     * The item's weight; by default its priority.
     */
    default int getShowPer() {
        return getPriority();
    }

    default int getPriority() {
        return 0;
    }
}
