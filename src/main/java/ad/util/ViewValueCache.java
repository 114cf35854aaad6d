/*
 * Maps each View to a value and an interaction listener through one lazily created shared
 * instance. Both maps hold their View keys weakly, so entries vanish once a View is otherwise
 * unreachable; removeView drops them sooner.
 */
package ad.util;

import android.view.View;

import ad.render.BaseAd;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewValueCache<T> {
    public Map<View, T> valueMap = new WeakHashMap<>();
    public Map<View, BaseAd.AdInteractionListener> styleMap = new WeakHashMap<>();
    public volatile static ViewValueCache instance;

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * threads race on first use.
     */
    public static ViewValueCache getInstance() {
        if (null == instance) {
            synchronized (ViewValueCache.class) {
                if (null == instance) {
                    instance = new ViewValueCache<>();
                }
            }
        }
        return instance;
    }

    public BaseAd.AdInteractionListener getStyle(View view) {
        return styleMap.get(view);
    }

    public T getValue(View view) {
        return valueMap.get(view);
    }

    public void putStyle(View view, BaseAd.AdInteractionListener style) {
        styleMap.put(view, style);
    }

    public void putValue(View view, T value) {
        valueMap.put(view, value);
    }

    public void removeView(View view) {
        if (valueMap.containsKey(view)) {
            valueMap.remove(view);
        }
        if (styleMap.containsKey(view)) {
            styleMap.remove(view);
        }
    }
}
