/*
 * Native ad view built on PPSNativeView that refuses touches landing outside the clickable views
 * of an attached SelfRenderContainer. A caller hands the container in through setRenderContainer,
 * and handleTouch then checks each ACTION_DOWN against that container's clickable views before
 * deciding whether the parent's touch handling runs.
 */
package com.torbedor.we.valueadded.ssp.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.openalliance.ad.views.PPSNativeView;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.Iterator;

import ad.util.AdUtil;

/**
 * Description: 华为自渲染广告视图 禁止点击空白区域
 */
public class CustomPPSNativeView extends PPSNativeView {

    //自渲染视图容器
    public SelfRenderContainer renderContainer;

    public CustomPPSNativeView(Context context) {
        super(context);
    }

    public CustomPPSNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPPSNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //对View容器的触摸事件逻辑进行处理
    public boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){

            if(this.renderContainer != null
               && this.renderContainer.getClickableViews() !=null
               && this.renderContainer.getClickableViews().size() > 0){
                //是否有View处理事件
                boolean isExistView = false;
                Iterator<View> iterator = this.renderContainer.getClickableViews().iterator();
                while (iterator.hasNext()){
                    View innerView = iterator.next();
                    if(innerView != null
                       && innerView.getVisibility() == View.VISIBLE
                       && AdUtil.isTouchInsideView(innerView,event)){
                        isExistView = true;
                        LOG.I("CustomPPSNativeView","点击了View区域");
                        break;
                    }
                }

                if(isExistView){
                    //调用父类PPSNativeView的触摸事件
                    return super.onTouchEvent(event);
                }else {
                    LOG.I("CustomPPSNativeView","点击空白区域");
                    return false;
                }

            } else {
                return super.onTouchEvent(event);
            }

        }
        return super.onTouchEvent(event);
    }

    public void setRenderContainer(SelfRenderContainer container){
        this.renderContainer = container;
    }
}
