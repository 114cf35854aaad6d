/*
 * Hands each thread its own Random, created on that thread's first call and kept in a ThreadLocal.
 */
package ad.util;

import java.util.Random;

public class ThreadRandom {
    public static final ThreadLocal<Random> randomHolder = new ThreadLocal<Random>();

    public static Random getThreadRandom() {
        if (randomHolder.get() == null) {
            randomHolder.set(new Random());
        }
        return randomHolder.get();
    }
}
