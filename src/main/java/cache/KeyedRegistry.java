/*
 * Lazily creates and keeps one HandlerWorker per string key, so repeated getItem calls with the
 * same key return the same worker while it stays in items.
 */
package cache;

import handler.HandlerWorker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KeyedRegistry {
    public static KeyedRegistry instance;
    public Map<String, HandlerWorker> items = Collections.synchronizedMap(new HashMap<>());

    public static synchronized KeyedRegistry getInstance() {
        if (instance == null) {
            instance = new KeyedRegistry();
        }
        return instance;
    }

    /**
     * Synchronizing on the registry makes the lookup-then-create step atomic, so two threads
     * asking for a new key get one shared worker.
     */
    public synchronized HandlerWorker getItem(String key) {
        HandlerWorker worker = items.get(key);
        if (worker == null) {
            worker = new HandlerWorker(key);
            items.put(key, worker);
        }
        return worker;
    }

}
