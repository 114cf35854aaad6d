/*
 * Wraps an ad delegate and relays its results to a NativeExpressListener. Either constructor
 * validates its arguments and checks the activity with AdUtils.isActivityValid. It then asks the
 * MaterialPreloader factory for a delegate, either a plain ad or a view built from size and
 * binder, and registers an EventHandler on it. Any failure along the way is reported once through
 * onError with error 212. loadAd starts fetching only when both checks passed and the delegate is
 * a FeedController; EventHandler maps each result code to one listener method, and destroy drops
 * the listener so later results are discarded.
 */
package app.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import ad.card.MaterialPreloader;
import ad.controller.FeedController;
import ad.core.AdLog;
import ad.core.AdUtils;
import ad.model.AdChain;
import ad.model.NativeAdData2;
import ad.util.AppEnv;
import ad.util.StringUtils;

import callback.ResultCallback;
import callback.Result2;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAd extends AdChain<NativeExpressAd> {

    /**
     * True only after the activity check passed; loadAd requires it.
     */
    public boolean permitted;
    public NativeExpressListener listener;
    /**
     * True once the arguments pass the null and blank check, even if the activity check then
     * fails.
     */
    public boolean valid;

    public NativeExpressAd(Activity activity, String appid, String nativeid, final NativeExpressListener listener) {
        this.listener = listener;
        if(StringUtils.isBlank(appid) ||
                StringUtils.isBlank(nativeid) ||
                activity == null){
            notifyLoadError();
            if(AppEnv.isDebuggable()){
                AdLog.logError(String.format("NativeExpressAD Constructor params error, appid=%s,nativeId=%s,activity=%s", appid, nativeid, activity));
            }
            return;
        }
        valid = true;
        if(!AdUtils.isActivityValid(activity)){
            notifyLoadError();
            if(AppEnv.isDebuggable()){
                AdLog.logError("Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
            }
        }else{
            permitted = true;
            // Plain form: the factory builds the delegate from the activity and ids only. A null
            // result is reported as a load error and leaves loadAd without effect.
            adDelegate = MaterialPreloader.getInstance().getListener().createNativeExpressAd(activity, appid, nativeid);
            if(adDelegate == null){
                notifyLoadError();
                if(AppEnv.isDebuggable()){
                    AdLog.logError("NativeExpressView created by factory return null");
                }
            }else{
                adDelegate.setDownloadListener(new EventHandler());
            }
        }
    }

    public NativeExpressAd(Activity activity, ViewGroup container, SizeSpec size, AdBinder binder, String appid, String nativeid, final NativeExpressListener listener) {
        this.listener = listener;
        if(StringUtils.isBlank(appid) ||
                StringUtils.isBlank(nativeid) ||
                container == null ||
                activity == null ||
                size == null ||
                binder == null){
            notifyLoadError();
            if(AppEnv.isDebuggable()){
                AdLog.logError(String.format("NativeExpressAD Constructor params error, appid=%s,nativeId=%s,activity=%s", appid, nativeid, activity));
            }
            return;
        }
        valid = true;
        if(!AdUtils.isActivityValid(activity)){
            notifyLoadError();
            if(AppEnv.isDebuggable()){
                AdLog.logError("Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
            }
        }else{
            permitted = true;
            // View form: follows the same flow as the other constructor, but the factory also
            // receives the size and binder used to build the view.
            adDelegate = MaterialPreloader.getInstance().getListener().createNativeExpressView(activity, size, binder, appid, nativeid);
            if(adDelegate == null){
                notifyLoadError();
                if(AppEnv.isDebuggable()){
                    AdLog.logError("NativeExpressView created by factory return null");
                }
            }else {
                adDelegate.setDownloadListener(new EventHandler());
            }
        }
    }

    private void notifyLoadError(){
        if(listener != null){
            // Does nothing when no listener was given.
            listener.onError(AdUtils.buildError(212));
        }
    }

    /**
     * Static accessor used by EventHandler; because the field is read on each event, events after
     * destroy see null.
     */
    public static  NativeExpressListener getListener(NativeExpressAd ad) {
        return ad.listener;
    }

    @Override
    public void destroy() {
        // Clearing the listener after the delegate's own cleanup makes EventHandler drop any late
        // result, logging only in debug builds.
        super.destroy();
        if(listener != null){
            listener = null;
        }
    }

    public NativeExpressAd loadAd(){
        if(valid){
            if(permitted){
                // Delegates that are not a FeedController are never fetched here; the call still
                // returns this for chaining.
                if(adDelegate instanceof FeedController){
                    ((FeedController) adDelegate).fetchAd();
                }
            }
        }
        return this;
    }

    public class EventHandler implements ResultCallback {

        @Override
        public void onResult(Result2 result) {
            if(getListener(NativeExpressAd.this) == null){
                if(AppEnv.isDebuggable()){
                    AdLog.logError("NativeExpressADListener == null");
                }
                return;
            }
            // Codes other than the six handled here are ignored.
            switch (result.getCode()){
                case 2:
                    if(result.getData() != null){
                        // The first data element is the numeric error code; when the data is null,
                        // the error is dropped.
                        getListener(NativeExpressAd.this).onError(AdUtils.buildError((int)result.getData()[0]));
                    }
                    break;

                case 12:
                    // The listener always gets a list: empty when the data is null, otherwise each
                    // element cast to NativeAdData2, so three objects give a three-item list.
                    List<NativeAdData2> datas = new ArrayList<>();
                    Object[] objs = result.getData();
                    if(objs != null){
                        for (int index = 0; index < objs.length; index++){
                            datas.add((NativeAdData2)objs[index]);
                        }
                    }
                    getListener(NativeExpressAd.this).onAdsLoaded(datas);
                    break;

                case 13:
                    getListener(NativeExpressAd.this).onStatus((int)result.getData()[0]);
                    break;

                case 6:
                    // Unlike the load case, tags stay null when there is no data.
                    List<String> tags = null;
                    objs = result.getData();
                    if(objs != null){
                        tags = new ArrayList<>();
                        for(int index = 0; index < objs.length; index++){
                            tags.add((String)objs[index]);
                        }
                    }
                    getListener(NativeExpressAd.this).onTags(tags);
                    break;

                case 4:
                    // Labels stay null unless the status is 1 and at least one label follows: [1,
                    // "a", "b"] gives ["a", "b"], while [0, "a"] or [1] gives null.
                    List<String> labels = null;
                    // 首个元素为状态码，为1时其后为标签
                    if(result.getData() != null){
                        if((int)result.getData()[0] == 1 && result.getData().length > 1){
                            labels = new ArrayList<>();
                            for(int index = 1; index < result.getData().length; index++){
                                labels.add((String)result.getData()[index]);
                            }
                        }
                    }
                    getListener(NativeExpressAd.this).onLabels(labels);
                    break;

                case 7:
                    getListener(NativeExpressAd.this).onAdClosed();
                    break;
            }
        }
    }

    /**
     * 广告样式设计
     */
    public enum Style{

        STYLE_TWZ(1), STYLE_TW(2), STYLE_T(3);

        public int value;

        private Style(int value) {
            this.value = value;
        }

        public final int getValue(){
            return value;
        }
    }
}
