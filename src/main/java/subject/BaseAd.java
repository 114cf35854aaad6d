package subject;

import stream.ObservableValue;

/**
 * Holds the latest value, starting with the one given to createDefault; onNext replaces it.
 */
public class BaseAd<T> implements ObservableValue<T> {

    private volatile T value;

    private BaseAd(T value) {
        this.value = value;
    }

    public static <T> BaseAd<T> createDefault(T value) {
        return new BaseAd<T>(value);
    }

    public void onNext(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }
}
