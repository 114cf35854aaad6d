/*
 * Mutable holder that pairs one ad with its rendered views. SplashLayouts binds adData, appends
 * title and root views to viewList, and fills container.
 */
package app.splash;

import android.view.View;

import com.zy.base_module.render.SelfRenderContainer;

import ad.render.BaseAd;

import java.util.ArrayList;
import java.util.List;

public class SplashItem {
    public BaseAd adData;//广告数据
    public View primaryView;//主视图
    public View secondaryView;//次级视图
    public BaseAd.AdInteractionListener adMaterial;
    public SelfRenderContainer container;
    public List<View> viewList = new ArrayList<>();//视图列表
    public boolean isHighlighted;//是否高亮
}
