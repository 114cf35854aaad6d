package listener;

/**
 * Told of a button pressed in the reward video's dialog, by action code.
 */
public interface DialogActionListener {

    void onAction(int value);
}
