/*
 * Contract for a controller that drives one ad placement. It is bound to a presenter of type T and
 * loads ads for a position into a container. It tracks showing, timeout, cache and serial state,
 * takes its configs and countdown through setters, and is torn down through onDestroy. load is the
 * grouped entry point, while the deprecated fetch shows a single ad of a group.
 */
package ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ad.config2.AdConfig;
import ad.listener.AdDisplayListener;
import ad.callback.AdFetchCallback;

/**
 * 广告控制器接口
 */
public interface AdController<T extends AdPresenter>
{

    void setAdView(T t);

    /**
     * 广告对应的展示位id
     */
    String getPosId();

    /**
     * 单独展示分组内某个广告
     */
    @Deprecated
    void fetch(Activity context, AdDisplayListener adDisplayListener, ViewGroup adContainer,
                boolean loadEnd);

    /**
     * 分组展示入口
     *
     * @param orientation   方向
     */
    void load(Activity act, AdFetchCallback fetchCallback, ViewGroup viewGroup, int orientation);

    /**
     * 恢复现场
     */
    void setExtras(Bundle savedInstanceState);

    void onDestroy();

    /**
     * Ties a view to an ad label; the same kind of label is the first argument of checkPosition.
     */
    void putView(String adLabel, View view);

    /**
     * 广告是否在展示
     */
    boolean isShowing();

    /**
     * 是否已经超时
     */

    boolean isTimeout();

    /**
     * 是否缓存模式
     */
    boolean isCached();

    boolean checkPosition(String adLabel, String srcId, String whatSource);

    /**
     * 倒计时
     */
    void setDuration(long countdown);

    void setConfigs(List<AdConfig> adBeans);

    /**
     * 是否显示关闭按钮
     */
    void setTimedOut(boolean timedOut);

    boolean isSerial();


    void onTimeout();
}
