/*
 * Holds the shake and slide interaction settings of an ad as plain string fields. It is
 * serializable and is read through case-insensitive predicates, each of which returns false when
 * its field is null or holds an unlisted value.
 */
package ad.model;

import java.io.Serializable;

/**
 * 屏幕震动的详细数据
 */
public class ScreenShake implements Serializable {

    public static final long serialVersionUID = -2154415290156630905L;
    /**
     * 是否存在震动组件
     */
    public String hasShake;
    /**
     * 震动灵敏度：LIGHT/NORMAL/WEIGHT
     */
    public String sensitiveness;

    public boolean isLight() {
        // Case-insensitive, so "light" also matches; a null sensitiveness gives false.
        return "LIGHT".equalsIgnoreCase(this.sensitiveness);
    }

    public boolean isNormal() {
        return "NORMAL".equalsIgnoreCase(this.sensitiveness);
    }

    public boolean isShake() {
        // && binds tighter than ||, so hasShake "YES" alone is enough. Otherwise isClickAction
        // must be "YES" and actionOptions "SHAKE"; for example hasShake "NO", isClickAction "yes",
        // actionOptions "shake" gives true.
        return "YES".equalsIgnoreCase(hasShake) || "YES".equalsIgnoreCase(isClickAction) && "SHAKE".equalsIgnoreCase(this.actionOptions);
    }

    public boolean isUpSlide() {
        // Both conditions must hold; hasShake is not consulted.
        return "YES".equalsIgnoreCase(this.isClickAction) && "UP_SLIDE".equalsIgnoreCase(this.actionOptions);
    }

    public boolean isWeight() {
        return "WEIGHT".equalsIgnoreCase(this.sensitiveness);
    }

    /**
     * 文案
     */
    public String text;

    /**
     * 是否为点击事件
     */
    public String isClickAction;

    /**
     * 点击事件的动作类型：SHAKE/UP_SLIDE
     */
    public String actionOptions;

    @Override
    public String toString() {
        return "ScreenShake{" +
                "hasShake='" + hasShake + '\'' +
                ", sensitiveness='" + sensitiveness + '\'' +
                ", text='" + text + '\'' +
                ", isClickAction='" + isClickAction + '\'' +
                ", actionOptions='" + actionOptions + '\'' +
                '}';
    }
}
