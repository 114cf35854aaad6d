/*
 * Contract for an object that can be disposed and asked whether its ad is still usable.
 */
package ad;

public interface Disposable
{
    void dispose();

    /**
     * 广告是否可用
     */
    boolean isAvailable();
}
