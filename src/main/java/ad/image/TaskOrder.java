/*
 * Picks whether ImageCache hands out the oldest or newest queued task first.
 */
package ad.image;

public enum TaskOrder {
	FIFO, LIFO
}
