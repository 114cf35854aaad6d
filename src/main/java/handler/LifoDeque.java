/*
 * offer() pushes and remove() pops at the head, so items offered this way leave last-in first-out;
 * add() and put() still append at the tail.
 */
package handler;

import java.util.concurrent.LinkedBlockingDeque;

public class LifoDeque<T> extends LinkedBlockingDeque<T> {

    public static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T t) {
        return super.offerFirst(t);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
