package pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ad.model.AdData;

/**
 * Vivo CPD ads parsed beyond what one request asked for, kept per position in arrival order so
 * that later requests for the same position are served from here first.
 */
public class CpdAdPool {
    private static volatile CpdAdPool instance;

    private final Map<String, LinkedList<AdData>> pool = new HashMap<>();

    public static CpdAdPool getInstance() {
        if (instance == null) {
            synchronized (CpdAdPool.class) {
                if (instance == null) {
                    instance = new CpdAdPool();
                }
            }
        }
        return instance;
    }

    public synchronized void put(String position, List<AdData> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        LinkedList<AdData> queue = pool.get(position);
        if (queue == null) {
            queue = new LinkedList<>();
            pool.put(position, queue);
        }
        queue.addAll(ads);
    }

    /**
     * Removes and returns up to count of the oldest ads for the position; empty when none are
     * pooled.
     */
    public synchronized List<AdData> take(String position, int count) {
        List<AdData> taken = new ArrayList<>();
        LinkedList<AdData> queue = pool.get(position);
        while (queue != null && !queue.isEmpty() && taken.size() < count) {
            taken.add(queue.removeFirst());
        }
        return taken;
    }
}
