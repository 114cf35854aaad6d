/*
 * Loads a splash ad through the SSP SDK and either shows it at once in the ad container or caches
 * it and hands over to the base class default path, depending on shouldCacheOrNotify. loadAd fails
 * with NO_AD_CODE when there is no SDK client. Otherwise it sets client info, builds a splash slot
 * with the brand logo and a 10000 timeout, and registers a listener that stores the loaded splash
 * in the splash field. attachSubAdsInternal later reads that field to add the splash view. The
 * interaction listener sends clicks to reporting and handleClick, a show to exposure start, and a
 * skip or time-over to onSkip.
 */
package ads.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQySplash;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QyClientInfo;
import com.mcto.sspsdk.QySdk;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import sdk.report.AdReporter;

public class SplashAdFetcher extends AbsSplashAd {

	public IQySplash splash;
	/**
	 * Used for a missing client, a null splash, a timeout and an exception thrown while starting
	 * the request.
	 */
	public static final int NO_AD_CODE=100;
	public static final String NO_AD_MESSAGE ="请求成功，但没有广告填充";
	public SplashAdFetcher(String adPos, PlacementCfg adPosCfg) {
		super(adPos, adPosCfg);
	}

	@Override
	public void loadAd(Activity activity, ViewGroup parentContainer) {

		if(AppEnv.isDebuggable()){
			// the summary is built but not logged
			String loadInfo = "[爱奇艺]调用 doLoadAd......... "+
					"\ncodeId "+ getSourceId()
					+"\nisOpenCache "+ canCache()
					+"\nisSerialBusiness "+isBusinessFlag()
					+"\ncontainerWidth pixel "+adTypeIndex
					+"\ncontainerHeight pixel  "+priorityIndex
					+"\ncontainerWidth dip"+CommonUtils.halfValue(activity, adTypeIndex)
					+"\ncontainerHeight dip"+CommonUtils.halfValue(activity, priorityIndex)
					+"\nslogan height dip"+CommonUtils.halfValue(activity, extras == null ? 0 : extras.getInt("PARAM_SLOGEN_HEIGHT"))
					+"\n拉取超时 "+ skipTime;
		}

		QyClient qyclient = QySdk.getAdClient();
		if(qyclient == null){
			failWithCode(NO_AD_CODE, NO_AD_MESSAGE);
			return ;
		}

		// Client info is set from a default builder on every load, before the loader is created.
		qyclient.setClientInfo(QyClientInfo.newQyAdsClientInfo().build());

		IQYNative iqyn =  qyclient.createAdNative(activity);

		QyAdSlot qyadSlot = QyAdSlot.newQySplashAdSlot()
				.supportPreRequest(false)
				.codeId(getSourceId())      // 位置ID
				.splashLogo(AdRuntime.getInstance().getAdConfig().getBrandLogo())
				.timeout(10000)
				.build();

		// Only an exception thrown while starting the request is caught here and reported as no
		// fill.
		try {
			iqyn.loadSplashAd(qyadSlot, new IQYNative.SplashAdListener() {
				@Override
				public void onError(int i) {
					if(AppEnv.isDebuggable()) LOG.D("ssp_splash_bid", "广告源 ： 爱奇艺  调用超时 " +
							"onError() "+i);
					// The SDK's own error code is forwarded as the failure code, with the cache
					// flag.
					failWithCodeAndZone(i, "爱奇艺开屏请求失败", getFromCacheFlag());
				}

				@Override
				public void onSplashAdLoad(IQySplash iQySplash) {
					if(AppEnv.isDebuggable()) LOG.D("ssp_splash_bid", "广告源 ： 爱奇艺  调用超时 " +
							"onAdShow() "+adRequest.maxFloor);
					if(iQySplash != null){
						splash = iQySplash;
						// Without caching, the no-argument base loadAd runs, then the splash is
						// shown through attachSubAdsInternal if the fetcher is still valid. With
						// caching, the ad is cached, a bid monitor event is reported and the base
						// default load continues, again only while valid.
						if(!shouldCacheOrNotify()){
							loadAd();
							if(isInvalid()){
								return;
							}
							attachSubAdsInternal(null);
						}else{
							tryToCache();
							if(isInvalid()){
								return;
							}
							SplashAdFetcher.this.reportBidMonitor("2","0", getFromCacheFlag());
							SplashAdFetcher.super.loadAdWithDefault();
						}
					}else {
						failWithCode(NO_AD_CODE, NO_AD_MESSAGE);
					}
				}

				@Override
				public void onTimeout() {
					if(AppEnv.isDebuggable()) LOG.D("ssp_splash_bid", "广告源 ： 爱奇艺  调用超时 " +
							"onTimeout "+adRequest.maxFloor);
					// Unlike onError, a timeout goes through handleFailure with its own monitor
					// arguments and the fixed no-fill code.
					handleFailure(NO_AD_CODE, NO_AD_MESSAGE, "3", "2", getFromCacheFlag());
				}
			});
		}catch (Exception e){
			failWithCode(NO_AD_CODE, NO_AD_MESSAGE);
		}
	}

	/**
	 * Forwards to handleClick with a null third argument; onAdClick calls it with null filter
	 * words and empty feedback.
	 */
	public void requestAd(List<String> filterWords, String feedback) {
		handleClick(filterWords,feedback,null);
	}

	@Override
	public void attachSubAdsInternal(ArrayList<AbsSplashAd> sub_ads) {
		AppEnv.isDebuggable();
		if(shouldCacheOrNotify()) SplashAdFetcher.this.reportBidMonitor("2","1", getFromCacheFlag());
		showSplash(splash, adContainer);
	}

	/**
	 * 显示开屏广告
	 */
	private void showSplash(IQySplash splash,ViewGroup container) {
		// A missing splash, container or splash view returns silently: nothing is shown and no
		// failure is reported.
		if(splash == null || container == null || splash.getSplashView() == null)
			return ;
		View splashView = splash.getSplashView();
		// Clearing the container leaves the splash view as its only child.
		container.removeAllViews();
		container.addView(splashView);
		// 注册广告显示交互回调接口
		splash.setSplashInteractionListener(new IQySplash.IAdInteractionListener() {
			@Override
			public void onAdClick() {
				AppEnv.isDebuggable();
				AdReporter.reportClickUrlWithTag(positionId,requestToken, getTrackUrls(),"aiqiyi",
						bidId, buildCacheBundle());
				requestAd(null, "");
			}

			@Override
			public void onAdShow() {
				AppEnv.isDebuggable();
				View countDow = null;
				if(splashView != null){
					// The countdown view is looked up by resource name at run time. If found, it
					// is hidden both by zero alpha and by INVISIBLE before exposure starts.
					countDow = splashView.findViewById(activity.getResources().getIdentifier("qy_splash_countdown", "id", activity.getPackageName()));
				}
				if(countDow != null){
					countDow.setAlpha(0);
					countDow.setVisibility(View.INVISIBLE);
				}
				startExposeDefault();
			}

			@Override
			public void onAdSkip() {
				AppEnv.isDebuggable();
				// A user skip and the natural time-over both end through finishLoad.
				finishLoad();
			}

			@Override
			public void onAdTimeOver() {
				AppEnv.isDebuggable();
				finishLoad();
			}
		});
	}

	/**
	 * Only delegates to onSkip.
	 */
	private void finishLoad() {
		onSkip();
	}
}
