package com.zy.base_module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of one splash ad source during splash bidding. The bid root marks the container of
 * the winning ad with setWinner.
 */
public class SplashAdContainer extends FrameLayout {

    private boolean winner;
    /**
     * The ad source this container is for; set by the per-source containers.
     */
    protected String adSource;

    public SplashAdContainer(Context context) {
        this(context, null);
    }

    public SplashAdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the container's own child views; runs during construction.
     */
    public void initView(Context context) {
        init(context);
    }

    public void init(Context context) {
    }

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    public boolean isWinner() {
        return winner;
    }

    public String getAdSource() {
        return adSource;
    }
}
