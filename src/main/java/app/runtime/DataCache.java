/*
 * Caches Bundles per book in a static map from book id to a list of (chapter id, Bundle) pairs,
 * kept in insertion order. putBundle appends, getBundle looks up by chapter, and trimCache drops
 * the oldest pair once a book holds four or more. getInstance must have run first, because only
 * the constructor creates the map.
 */
package app.runtime;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCache {
    public final static String TAG = "【数据缓存】";
    public volatile static DataCache instance = null;
    public static Map<String, CopyOnWriteArrayList<Pair<String, Bundle>>> cache;
    public static final int MAX_SIZE = 4;

    public DataCache() {
        cache = new HashMap<String, CopyOnWriteArrayList<Pair<String, Bundle>>>();
    }

    public static void trimCache(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Only lists of MAX_SIZE or more are trimmed, and only the first, oldest pair is removed:
        // [c1, c2, c3, c4] becomes [c2, c3, c4]. The same list object is cleared and refilled
        // rather than replaced.
        if (cache.containsKey(bookId) && cache.get(bookId) != null && cache.get(bookId).size() >= MAX_SIZE) {
            CopyOnWriteArrayList<Pair<String, Bundle>> pairs = cache.get(bookId);
            CopyOnWriteArrayList<Pair<String, Bundle>> newPairs = new CopyOnWriteArrayList<Pair<String, Bundle>>();
            for (int i = 0; i < pairs.size(); i++) {
                if (i == 0) {
                    continue;
                }
                newPairs.add(pairs.get(i));
            }
            cache.get(bookId).clear();
            cache.get(bookId).addAll(newPairs);
        }
    }

    public static Bundle getBundle(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }
        if (cache.containsKey(bookId)) {
            CopyOnWriteArrayList<Pair<String, Bundle>> pairs = cache.get(bookId);
            if (pairs == null || pairs.isEmpty()) {
                return null;
            }
            // Pairs are never deduplicated, so for a chapter put twice the earliest pair with a
            // non-null Bundle is returned.
            for (Pair<String, Bundle> pair : pairs) {
                if (pair.first.equals(chapterId)) {
                    if (pair.second != null) {

                        return pair.second;
                    }
                }
            }
        }
        return null;
    }

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public static void putBundle(String bookId, String chapterId, Bundle bundle) {
        if (TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(bookId) || bundle == null) {
            return;
        }

        Pair<String, Bundle> pair = new Pair<>(chapterId, bundle);
        // Appends without trimming or replacing, so the list grows until trimCache is called.
        if (cache.get(bookId) == null) {
            CopyOnWriteArrayList<Pair<String, Bundle>> pairs = new CopyOnWriteArrayList<>();
            pairs.add(pair);
            cache.put(bookId, pairs);
        } else {
            cache.get(bookId).add(pair);
        }
    }


}
