package stream;

/**
 * A value that changes over time; getValue gives the latest.
 */
public interface ObservableValue<T> {

    T getValue();
}
