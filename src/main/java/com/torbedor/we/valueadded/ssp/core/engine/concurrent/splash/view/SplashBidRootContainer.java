package com.torbedor.we.valueadded.ssp.core.engine.concurrent.splash.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;
import com.torbedor.utils.db.SPHelperTemp;
import com.zy.base_module.view.SplashAdContainer;

import ad.AdEventListener;

import ad.config2.ConfigFlags;
import ad.config2.ReadTimeCfgManager;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;
import ad.fetch.AbsSplashAd;

import app.runtime.SdkDelegate;

import java.util.ArrayList;
import java.util.Random;

import ad.util.AppEnv;
import ad.util.CommonUtils;

import plugin.zhangyue.com.ad_core.R;

/**
 * SplashAd 多个id竞价 根容器
 */
public class SplashBidRootContainer extends FrameLayout {

    public AdEventListener adListener;

    public Paint            paint;
    public Rect             rect;

    public RelativeLayout   floatLayout;
    public TextView         floatTextView;

    public int              horizontalMargin;
    public int              bottomMargin;
    /***************** 开屏ctr *****************/
    public boolean          limitScreenClick;
    public int              hotZonePercent;
    public int              triggerClickTotalNum, triggerProbability;
    public int              misTouchCount         = 0;
    public boolean          ctrPending               = false;          // 防连点忽略标志
    public long             ctrDeadline              = 0L;
    /**
     * Holds 200, so the write lock in setCTRCount lasts 200 ms.
     */
    private static final int THREE_HUNDRED_MILLISECONDS                  = 200;

    public ObjectAnimator lightAnimator;
    public ImageView    lightImageView;
    public boolean      animationStarted = false;
    public String       adSource;

    public View skipView;
    public CountDownTimer countDownTimer;

    public String adFrom;

    /**
     * ===================================================================================================================================
     *                                                              构造方法
     * ==================================================================================================================================
     */
    public SplashBidRootContainer(@NonNull Context context) {
        this(context, null);
    }

    public SplashBidRootContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashBidRootContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        // 设置背景色透明
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void init() {

    }

    private String getContainerTag(){
        // A null adSource yields "SSP{##}null".
        return "SSP{##}" + adSource;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    private boolean isEqual(String adFrom, String s) {
        return adFrom.equals(s);
    }

    /**
     * =================== 最近的点击次数  ======================================
     *
     * @param clickCount 允许最大点击次数
     */
    private boolean isHaveCTRCount(int clickCount) {
        // Kept in a field so that a hit in dispatchTouchEvent can store misTouchCount + 1.
        misTouchCount = SPHelperTemp.getInstance().getInt("user_mis_touch_count#SCREEN", 0);// 获取上次点击次数，记录连续的连击次数

        long misTouchTime = SPHelperTemp.getInstance().getLong("user_mis_touch_time#SCREEN", 0);// 获取上次点击时间
        String currFormatDate = CommonUtils.formatDate(misTouchTime);   // 上次点击时间 年月日

        Long currentTimeStamp = System.currentTimeMillis();             // 本次点击时间
        String nextFormatDate = CommonUtils.formatDate(currentTimeStamp);    // 本次点击时间 年月日

        if (AppEnv.isDebuggable()) {
            LOG.I("【开屏CTR】", "isHaveCTRCount\n================= 当前是否右点击次数 =================" +
                    "\n允许最大次数   :  " + clickCount +
                    "\n已经点击次数   :  " + misTouchCount +
                    "\n上次点击时间戳  :  " + misTouchTime +
                    "\n上次点击日期  :  " + currFormatDate +
                    "\n本次判断时间戳  :  " + currentTimeStamp +
                    "\n本次判断日期  :  " + nextFormatDate +
                    "\n===========================================");
        }

        // 如果当前时间戳 大于 上次记录的点击时间戳，并且日期已改变，重置点击次数
        if (!currFormatDate.equals(nextFormatDate) && misTouchTime > 0 && currentTimeStamp > misTouchTime) {
            if (AppEnv.isDebuggable()) {
                LOG.I("【开屏CTR】", "本次时间戳大于最后点击时间时间戳 并且 日期发生还改变，本地记录点击次数清零");
            }
            // The reset happens only in memory, and the stored count stays until the next
            // setCTRCount. For example, with a limit of 3 and three clicks stored yesterday,
            // today's first check returns true and the next hit stores 1.
            misTouchCount = 0;
        }

        // A limit of 0 or less never allows a counted click.
        return clickCount > misTouchCount;  // 每天点击次数小于允许最大点击次数
    }

    /**
     * 是否是 SSP 来源的 广告
     *
     * @param adFrom ssp、CHUANYUEBRAND
     */
    private boolean isSspForm(String adFrom) {
        return !TextUtils.isEmpty(adFrom) && ("ssp".equals(adFrom) || "CHUANYUEBRAND".equals(adFrom));
    }

    /**
     * 隐藏其他容器
     *
     * @param adContainer
     */
    private void hideOrther(SplashAdContainer adContainer) {
        // Only SplashAdContainer children are hidden; the CTR bar and other views keep their
        // visibility.
        adContainer.setWinner(true);    // 标记为胜出者

        // 隐藏其余容器
        for (int i = 0; i < getChildCount(); i++) {
            View container = getChildAt(i);

            if (container instanceof SplashAdContainer && container != adContainer) {
                container.setVisibility(GONE);
            }
        }
    }

    /**
     * 保存 CTR 开屏点击次数配置
     *
     * @param count
     */
    private void setCTRCount(int count) {

        long now = System.currentTimeMillis();

        // Writes arriving before ctrDeadline after a previous write are dropped. Once the deadline
        // has passed, the lock is released and the write proceeds.
        if (ctrPending && ctrDeadline > now) return;  // 200 ms 内忽略重复落库, 防止连点

        ctrPending = false;

        if (AppEnv.isDebuggable()) {
            LOG.I("【开屏CTR】", "setCTRCount\n================= 当前是否右点击次数 =================" +
                    "\n存入 点击CTR次数 count   :  " + count +
                    "\n存入点击时间戳  :  " + now +
                    "\n存入时间戳转化为日期  :  " + CommonUtils.formatDate(now) +
                    "\n===========================================");
        }

        // 1、点击次数
        SPHelperTemp.getInstance().setInt("user_mis_touch_count#SCREEN", count);
        // 2、点击时间
        SPHelperTemp.getInstance().setLong("user_mis_touch_time#SCREEN", System.currentTimeMillis());

        // 3、锁住 200 ms
        ctrPending = true;
        ctrDeadline = System.currentTimeMillis() + THREE_HUNDRED_MILLISECONDS;

    }

    /**
     * 限制 CRT 效果 设置
     *
     * @param adFrom
     * @param limitScreenClick
     */
    @SuppressLint("ResourceType")
    private void setFloatTextView(String adFrom, boolean limitScreenClick) {

        // SSP 广告来源不支持开屏点击热区
        if (isSspForm(adFrom)) return;

        // 控制关闭，直接返回
        if (!SdkDelegate.getInstance().isEnabled()) return;

        ReadTimeCfgManager positionCfg = SspAdManager.getStrategy("SCREEN");
        SlotCfg slotCfg;
        if (positionCfg == null) {
            slotCfg = null;
        } else {
            slotCfg = positionCfg.getPosCfg();
        }

        // Stored only after the SSP and enabled checks, so for those sources it keeps its previous
        // value.
        this.limitScreenClick = limitScreenClick;

        // Without a slot config, or when the winner does not limit clicks, no bar is built.
        // floatLayout then stays null and dispatchTouchEvent does no filtering.
        if (slotCfg == null || !limitScreenClick) return;

        // 日志：读取开屏配置
        if (AppEnv.isDebuggable()) {
            LOG.I("【开屏CTR】", "setFloatTextView\n================= 获取开屏配置信息 =================" +
                    "\nfloat_title : " + (TextUtils.isEmpty(slotCfg.labelText) ? "" : slotCfg.labelText) +
                    "\nshowClickJumpTip : " + (TextUtils.isEmpty(slotCfg.tagText) ? "" : slotCfg.tagText) +
                    "\nclickJumpText : " + (TextUtils.isEmpty(slotCfg.labelText) ? "" : slotCfg.labelText) +
                    "\nclickHotZoneCfg : " + slotCfg.delayTime +
                    "\ntriggerProbability : " + slotCfg.lastShowTime +
                    "\ntriggerClickTotalNum : " + slotCfg.minBalance +
                    "\n胜出的广告源是否限制点击区域 : " + this.limitScreenClick +
                    "\n胜出的广告源: " + adFrom +
                    "\n===========================================");
        }

        // Setup stops only when both label and tagText are empty.
        if (TextUtils.isEmpty(slotCfg.labelText) && (TextUtils.isEmpty(slotCfg.tagText) && !"YES".equals(slotCfg.tagText))) return;

        // The slot config's delayTime, lastShowTime and minBalance carry the hot-zone percent, the
        // trigger probability and the daily click limit.
        hotZonePercent = slotCfg.delayTime;
        triggerProbability = slotCfg.lastShowTime;
        triggerClickTotalNum = slotCfg.minBalance;


        horizontalMargin = CommonUtils.dipToPx(getContext(), 70);           // 距离左右边距 70
        bottomMargin = CommonUtils.dipToPx(getContext(), 20);               // 底部 20

        int innerHorizontalPadding = CommonUtils.dipToPx(getContext(), 10); // 内距 10
        int innerMinWidth = CommonUtils.dipToPx(getContext(), 310);         //内容 宽度 310

        floatLayout = new RelativeLayout(getContext());                           // 底部CTR热区
        floatLayout.setBackgroundResource(R.drawable.splash_bottom_button_bg);    // 底部点击热区背景

        LayoutParams floatParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(getContext(), 42)); // 点击热区 42
        floatParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        floatParams.rightMargin = horizontalMargin;
        floatParams.leftMargin = horizontalMargin;
        floatParams.bottomMargin = bottomMargin;
        floatParams.gravity = Gravity.BOTTOM;
        // showWinner brings the winner to front before this runs, so the bar is added on top of
        // it.
        addView(floatLayout, floatParams);

        // 最小内容区域
        FrameLayout floatSubLayout = new FrameLayout(getContext()); // 底部点击热区的 内容布局(跳转)
        floatSubLayout.setMinimumWidth(innerMinWidth);
        floatSubLayout.setPadding(innerHorizontalPadding, 0, innerHorizontalPadding, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        floatLayout.addView(floatSubLayout, layoutParams);

        floatTextView = new TextView(getContext());                 // 点击热区 文本
        floatTextView.setId(R.id.zy_union_float_tv);
        String float_title = slotCfg.labelText;
        // The bar text keeps at most 15 characters.
        if (float_title != null && float_title.length() > 15) {
            float_title = float_title.substring(0, 15);
        }
        floatTextView.setText(float_title);
        floatTextView.setTextColor(Color.WHITE);
        floatTextView.setLines(1);
        floatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        Drawable drawableRight = getContext().getResources().getDrawable(R.drawable.zy_union_double_arrow_right);
        // The arrow is drawn 5 px lower, since setCompoundDrawables uses these bounds as given.
        drawableRight.setBounds(0, 5, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight() + 5);    // 箭头
        floatTextView.setCompoundDrawables(null, null, drawableRight, null);                                         // 箭头
        floatTextView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                CommonUtils.dipToPx(getContext(), 42));
        textParams.gravity = Gravity.CENTER;
        floatSubLayout.addView(floatTextView, textParams);

        // 光
        lightImageView = new ImageView(getContext());
        lightImageView.setId(R.id.light_iv);
        lightImageView.setImageResource(R.drawable.zy_union_ic_light);
        RelativeLayout.LayoutParams lightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The light starts at the bar's left edge, and startLightAnimation sweeps it across.
        floatLayout.addView(lightImageView, lightParams);
    }

    /**
     * 处理胜出的广告 ： 控制 广告展示 和 倒计时启动 和 点击热区
     *
     * @param winner
     * @param winAdContainer
     * @param hadHidden
     */
    private void showWinner(AbsSplashAd winner, SplashAdContainer winAdContainer, boolean hadHidden) {

        winAdContainer.setWinner(true);
        // onShow is reported before handleAd, so it fires even when the delegate takes over and
        // nothing below runs. setWinSplash has already checked that adListener is set.
        adListener.onShow(winner.getAdResponse(), winner.getScreenEventStatus());

        // 已被处理，则不再展示
        if (SdkDelegate.getInstance().handleAd(winner, adListener)) return;

        if (!hadHidden) bringChildToFront(winAdContainer);          // 没有隐藏， 就需要显示 🌟

        adFrom = winner.getAdSource();                                // 胜出的广告源

        // Must follow the adFrom assignment, since touch filtering reads adFrom once the bar
        // exists.
        setFloatTextView(adFrom, winner.limitClick);                // 控制开屏 CTR

        // Splash-enabled winners get no countdown here. While countDownTimer stays null,
        // notifyClickSkip reports the skip directly.
        if (!winner.isSplashEnabled()) startCountdown(winner);

        winAdContainer.invalidate();

    }

    private void cancelCountdown() {

        // The timer is cleared, so a later call reports no second onSkip.
        if (countDownTimer != null) {

            countDownTimer.cancel();
            countDownTimer = null;

            if (adListener != null) adListener.onSkip("SSP");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lightAnimator != null) {
            lightAnimator.cancel();
            animationStarted = false;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // 开启光动画
        if (!animationStarted) {
            // Retried on every draw until onAnimationStart sets the flag. startLightAnimation
            // returns early until floatLayout is measured.
            startLightAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int mX = (int) event.getRawX();
        int mY = (int) event.getRawY();

        // Touch filtering only runs once setFloatTextView has built floatLayout, which happens
        // after showWinner assigns adFrom. The hot zone grows from floatLayout's own bounds at
        // hotZonePercent 0 to the container edges at 100. With left 210, top 1800 and percent 40,
        // left becomes 210 * 60 / 100 = 126 and top 1800 * 60 / 100 = 1080. Raw screen coordinates
        // are compared against these bounds. Only a pps ACTION_DOWN or any ACTION_UP is filtered.
        if (floatLayout != null) {

            // 控制区域比例 & 点击热区
            int leftPoint   = floatLayout.getLeft()        * (100 - hotZonePercent) / 100;
            int upPoint     = floatLayout.getTop()         * (100 - hotZonePercent) / 100;
            int rightPoint  = (PluginRely.getDisplayWidth()   - (getRight()  -  floatLayout.getRight()) * (100 - hotZonePercent) / 100);
            int bottomPoint = (floatLayout.getTop() + floatLayout.getMeasuredHeight() + (getBottom() - floatLayout.getBottom()) * hotZonePercent / 100);

            // 1、*.pps：ACTION_DOWN触发接口回调。 2、其它：ACTION_UP触发接口回调
            if ((isEqual(adFrom, "pps") && event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_UP)) {

                // 日志：获取当前热区参数
                if (AppEnv.isDebuggable()) {
                    LOG.I("【开屏CTR】", "dispatchTouchEvent" +
                            "\n================= 当前点击参数 =================" +
                            "\n点击 x 坐标 : " + mX +
                            "\n点击 y 坐标 : " + mY +
                            "\n热区 左 leftPoint : " + leftPoint +
                            "\n热区 上 topPoint : " + upPoint +
                            "\n热区 右 rightPoint : " + rightPoint +
                            "\n热区 下 bottomPoint : " + bottomPoint +
                            "\n是否落入浮层 ？ : " + CommonUtils.isPointInView(floatTextView, mX, mY) +
                            "\n是否落入跳过按钮 : " + CommonUtils.isPointInView(skipView, mX, mY) +
                            "\n===========================================");
                }

                // Both checks are computed on every filtered event, even when limitScreenClick is
                // false. isHaveCTRCount also reloads misTouchCount, which the setCTRCount call
                // below relies on.
                boolean isAllowClick = getFactorMisTouch(triggerProbability);           // 误触率点击概率
                boolean isSetAllowTouchTimes = isHaveCTRCount(triggerClickTotalNum);    // 设置一天允许点击个数

                // When all three hold, a tap outside the bar and the skip button goes through only
                // inside the hot zone, and then it is counted. Otherwise it is turned into a
                // cancel. Taps on the bar or the skip button always pass.
                if (limitScreenClick && isAllowClick && isSetAllowTouchTimes) { // 开屏限制点击区域

                    // 当前点击位置，既不是 跳过view 也不是 浮层
                    if (!CommonUtils.isPointInView(floatLayout, mX, mY) && !CommonUtils.isPointInView(skipView, mX, mY)) {

                        if (leftPoint <= mX && rightPoint >= mX && upPoint <= mY && bottomPoint >= mY) { // 命中 CTR 区域

                            if (AppEnv.isDebuggable()) {
                                LOG.I("【开屏CTR】", "命中热区内，执行跳转");
                            }

                            setCTRCount(misTouchCount + 1);  // 落地点击

                        } else {
                            if (AppEnv.isDebuggable()) {
                                LOG.I("【开屏CTR】", "未命中热区内，本次点击无反应");
                            }

                            // Rewriting the action before super.dispatchTouchEvent makes children
                            // see a cancel instead of the up, so no click fires.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                } else {  // 未满足误触条件时

                    if (AppEnv.isDebuggable()) {
                        LOG.I("【开屏CTR】", "dispatchTouchEvent" +
                                "\n================= 完全限制点击区域 =================" +
                                "\n限制点击区域 limitScreenClick :  " + limitScreenClick +
                                "\n是否命中CTR概率 : " + isAllowClick +
                                "\n是否有点击次数 : " + isSetAllowTouchTimes +
                                "\n===========================================");
                    }

                    // 当前点击位置，既不是 跳过view 也不是 浮层
                    if (!CommonUtils.isPointInView(floatLayout, mX, mY) && !CommonUtils.isPointInView(skipView, mX, mY)) {
                        if (AppEnv.isDebuggable()) {
                            LOG.I("【开屏CTR】", "限制点击区域，没有命中浮层和跳过按钮，本次点击无反应");
                        }
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取误触概率
     *
     * @param probability
     */
    public boolean getFactorMisTouch(int probability) {

        Random rand = new Random();
        int factor = rand.nextInt(100);

        if (AppEnv.isDebuggable()) {
            LOG.I("【开屏CTR】", "【开屏CTR】" +
                    "\n=============计算误触===============" +
                    "\n误触概率 ：" + probability +
                    "\n误触区间 ：[0," + probability + "]" +
                    "\n生成随机因子区间 :[0, 100]" +
                    "\n生成随机因子 seed ：" + factor +
                    "\n===================================");
        }

        // nextInt(100) yields 0..99 and 0 is excluded, so probability 30 hits on 1..30, a 30%
        // chance. A probability of 0 or less never hits, and 99 or more caps at 99%.
        if (factor <= probability && factor > 0) {
            if (AppEnv.isDebuggable()) {
                LOG.I("【开屏CTR】", "命中 此次点击为误触 点击跳过进入落地页");
            }
            return true;
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.I("【开屏CTR】", "未命中 此次点击为非误触 点击跳过进入书城页/书架页");
            }
            return false;
        }
    }

    /**
     * 广告点击事件
     *
     * @param winner
     */
    public void notifyClickAd(AbsSplashAd winner) {

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_splash_bid", " notifyClickAd ");
        }

        if (winner != null) {
            SplashAdContainer adcontainer = findViewWithTag(winner.getRequestTokenValue());
            // Clicks are reported only for a container that setWinSplash marked as winner.
            if (adcontainer != null && adcontainer.isWinner()) {
                if (adListener != null) {
                    adListener.onClick("SSP", "", "", winner.getClickUrls(), null);
                }
            }
        }
    }

    /**
     * 广告 点击跳过事件
     *
     * @param winner
     */
    public void notifyClickSkip(AbsSplashAd winner) {

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_splash_bid", " notifyClickSkip ");
        }

        // winner must not be null.
        if (winner.isSplashEnabled() && countDownTimer == null) {
            if (adListener != null) {
                adListener.onSkip("SSP"); // 通知跳过
            }
        } else {
            cancelCountdown();
        }
    }

    /**
     * 重置跳过按钮的 点击 Tag
     */
    public void resetSkipTag() {
        if (skipView != null)
            skipView.setTag(R.id.id_zy_union_skip_click, false);
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
        // The skip view stays invisible and blank until startCountdown shows it.
        if (this.skipView != null) {
            this.skipView.setVisibility(View.INVISIBLE);
        }
        if (this.skipView instanceof TextView) {
            ((TextView) this.skipView).setText("");
        }
    }

    /**
     * 展示胜出者
     *
     * @param splashADLoaders 请求的广告集合
     * @param winner          胜出者
     */
    public void setWinSplash(ArrayList<AbsSplashAd> splashADLoaders, AbsSplashAd winner , boolean isCSJ) {
        // Nothing happens unless the winner has a tag and a listener is set. The winner's
        // container is then found by that tag.
        if (winner != null && !TextUtils.isEmpty(winner.getRequestTokenValue()) && adListener != null) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", "setWinSplash\n " +
                        "=========== 胜出splash ===========\n" +
                        "adFrom : " + winner.getAdSource()  + "\n" +
                        "adTag : " + winner.getRequestTokenValue()        + "\n" +
                        "price : " + winner.getPrice()          + "\n" +
                        "cache : " + winner.isEmpty()         + "\n" +
                        "倒计时 : " + winner.getTimeoutMillis() + "ms(毫秒) \n" +
                        " =========== 胜出splash ===========");
            }

            if (getChildCount() > 0) {
                SplashAdContainer adContainer = findViewWithTag(winner.getRequestTokenValue());  // 广告容器 tag
                if (adContainer != null) {
                    adSource = adContainer.getAdSource();  // 获取 该 winner 的广告来源

                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "\n !!!! 展示胜出者，并启动倒计时 !!!! \n " +
                                "adSource " + adSource + "\n " +
                                "AdContainer 容器" + (adContainer.getVisibility() == VISIBLE ? " 可见 " : " 不可见 ") + "\n " +
                                "Winner " + adContainer.isWinner() + "\n " +
                                "倒计时 " + winner.getTimeoutMillis() + "ms(毫秒) ");

                        LOG.E("竞价缓存", "\n ====== ============= setWinSplash ============== ====\n" +
                                " 哪个广告源呐 ？ " + adSource + "\n" +
                                " 开没开缓存呐 ？ " + winner.canCache() + "\n" +
                                " 是缓存吗 ？ " + winner.isEmpty() + "\n" +
                                "=======================================================");
                    }

                    // Copied into the config flags before showWinner passes them to onShow.
                    winner.getAdResponse().codeId = winner.getCodeId();

                    // hadHidden tells showWinner whether the other containers are already GONE.
                    // Non-cacheable, non-CSJ winners are shown directly. Cacheable or CSJ winners
                    // have the others hidden and get the loader list, but they are shown only if
                    // supportsMultiple; otherwise the listener is told to close at once.
                    boolean hadHidden = false; // 是否隐藏控制

                    // 如果支持广告缓存，那么只有胜者容器可见 只留胜出的广告源
                    if (winner.canCache() || isCSJ) {   // 当前广告源 CSJ 那么 也隐藏

                        hideOrther(adContainer);

                        hadHidden = true;

                        // 将请求的广告集合交给胜出者
                        winner.attachSubAds(splashADLoaders);
                    }

                    // 不支持缓存且不是 CSJ，或者支持多广告源时展示胜出者；否则通知关闭
                    if ((!winner.canCache() && !isCSJ) || winner.supportsMultiple()){
                        showWinner(winner, adContainer, hadHidden);
                    } else {
                        if (adListener != null) adListener.onClose("SSP");
                    }
                }
            }
        }
    }

    public void startCountdown(AbsSplashAd winner) {
        long countdown_millis = winner.getTimeoutMillis();  // 拿到开屏时间长度

        // 这里就算更新 UI
        if (skipView != null) {
            final ConfigFlags flag = winner.getAdResponse();

            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(winner.getSkipClickListener());
            skipView.setOnTouchListener((v, event) -> {

            // When the flag is ready, the touch goes through the hot-zone filter and is consumed.
            // Neither the skip click listener nor setSkipTouched runs.
            if (flag.isReady) {

                    // 这里判断热区事件
                    dispatchTouchEvent(event);

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 触屏第一时间，设置值
                    if (!TextUtils.isEmpty(adSource) && adSource.contains("gdt")) {
                        // Only gdt sources mark the skip tag and cancel the countdown at touch
                        // time. Cancelling also reports onSkip.
                        skipView.setTag(R.id.id_zy_union_skip_click, true);   // 标记跳过按钮被点击
                        cancelCountdown();
                    }
                }

                // 抬起时标记
                if ( event.getAction() == MotionEvent.ACTION_UP) {
                    winner.setSkipTouched(true);
                }
                // Returning false lets the skip click listener handle the tap.
                return false;
            });
        }

        // The full duration is reported once before the first tick; later ticks come every 500 ms.
        if (this.adListener != null) {
            // 第一次
            this.adListener.onCountdown(getContainerTag(), countdown_millis);
        }

        // 开屏 倒数计时
        if (countDownTimer == null)
            countDownTimer = new CountDownTimer(countdown_millis, 500) {
                public void onTick(long millisUntilFinished) {

                    if (adListener != null) {
                        adListener.onCountdown(getContainerTag(), millisUntilFinished);
                    }
                }

                public void onFinish() {

                    if (adListener != null) {
                        adListener.onClose("SSP");  // 通知关闭
                    }

                    // Stops the endlessly repeating light sweep when the splash ends.
                    if (lightAnimator != null && lightAnimator.isRunning()) {
                        lightAnimator.cancel();
                    }
                }
            };

        // The timer is created only once, so a later call restarts the same timer with its
        // original duration.
        countDownTimer.start();
    }

    public void startLightAnimation() {
        if (floatLayout == null || floatLayout.getMeasuredWidth() == 0) {
            return;
        }

        lightImageView.setAlpha(1f);
        float startX = lightImageView.getTranslationX();

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.9f, 0.8f, 0f);
        // Each cycle moves from the current translation to the bar's width minus the light's width
        // while fading out over 1000 ms, then restarts.
        PropertyValuesHolder scanHolder = PropertyValuesHolder.ofFloat("translationX", lightImageView.getTranslationX(), floatLayout.getMeasuredWidth() - lightImageView.getMeasuredWidth());
        lightAnimator = ObjectAnimator.ofPropertyValuesHolder(lightImageView, alphaHolder, scanHolder);
        lightAnimator.setRepeatMode(ValueAnimator.RESTART); //设置动画重复模式：循环
        lightAnimator.setRepeatCount(ValueAnimator.INFINITE); //设置动画重复次数：这里-1代表无限
        lightAnimator.setDuration(1000);
        lightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        lightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lightAnimator.start();
    }
}
