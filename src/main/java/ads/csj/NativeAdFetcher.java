/*
 * Requests one native ad from the SSP SDK for the configured source id and turns the SDK's ad
 * objects into BaseAd adapters for the fetch callback. loadAd builds the slot, gets the SDK
 * client, creates a native loader, marks the request start and registers a listener. Errors and
 * empty results end in fail with a code. A non-empty result reports the duration, then switches to
 * the main thread, where the fetcher state is checked again before the ads are wrapped, priced and
 * delivered.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyNativeAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.mcto.sspsdk.QyVideoPlayOption;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.csj.QyNativeAd;
import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.render.BaseAd;
import ad.util.AppEnv;

public class NativeAdFetcher extends SelfRenderAdFetcher {

	public final String logTag8="ssp_Aqy1401341RenderFetcher";
	/**
	 * Loader created by the latest loadAd call; each call replaces it.
	 */
	public IQYNative nativeAd;
	
	public NativeAdFetcher(String adPos, PlacementCfg adPosCfg) {
		super(adPos, adPosCfg);
		
	}

	/**
	 * Unconditionally false; nothing here depends on its result.
	 */
	public boolean isFeatureEnabled() {
		return false;
	}

	@Override
	public void loadAd(Activity activity, ViewGroup parentContainer) {

		// The slot asks for a single ad, muted, with manual video playback and no automatic
		// download on the landing page.
		QyAdSlot adSlot = QyAdSlot.newQyNativeAdSlot()
				.codeId(getSourceId())
				.adType(2)//广告类型
				.adCount(1)//获取广告的个数
				.mute(true)
				.videoPlayOption(QyVideoPlayOption.MANUAL)
				.autoDownloadInLandingPage(false)
				.build();
		QyClient qyclient = QySdk.getAdClient();
		// With no SDK client it fails before markRequestStart.
		if(qyclient == null) {
			fail(4000, "sdk 初始化未完成");
			return ;
		}
		nativeAd = qyclient.createAdNative(activity);

		markRequestStart();
		nativeAd.loadNativeAd(adSlot, new IQYNative.QYNativeAdListener() {
			@Override
			public void onError(int code) {
				if(AppEnv.isDebuggable()){
					LOG.E(logTag8+" IQyNativeAd: onError ", "curThread "+Thread.currentThread().getId()+" mainThread "+
							Looper.getMainLooper().getThread().getId()+
							code+" === "+code+" reqId "+requestToken);
				}
				fail(code,"爱奇艺广告加载是吧");
			}
			@Override
			public void onNativeAdLoad(List<IQyNativeAd> ad) {
				// A null or empty list fails with 205 before any success duration is reported.
				if(ad == null || ad.isEmpty()){
					if(AppEnv.isDebuggable()){
						LOG.E(logTag8+"IQyNativeAd: onNativeAdLoad", " ad is null!  reqId "+requestToken);
					}
					fail(205,"原生模板广告渲染失败");
					return;
				}
				// The duration is reported on the listener's thread; every later check and the
				// delivery run inside runOnMain.
				reportSuccessDuration();
				runOnMain(new Runnable() {
					@Override
					public void run() {
						if(AppEnv.isDebuggable()){
							LOG.D(logTag8,"请求成功");
							StringBuilder sb = new StringBuilder();
							sb.append("\nreqId: ").append(requestToken);
							for (IQyNativeAd qyNativeAd : ad) {
								sb.append("\ngetClickThroughType: ").append(qyNativeAd.getClickThroughType()).append("; \n");
								sb.append("templateType: ").append(qyNativeAd.getTemplateType()).append("; \n");
								sb.append(qyNativeAd.getTitle()).append("; \n");
								sb.append(" ===========next \n");
							}
							LOG.D(logTag8+" onNativeAdLoad ", sb.toString()+
									"curThread "+Thread.currentThread().getId()+" mainThread "+
									Looper.getMainLooper().getThread().getId()+" isDestroy "+destroyed);
						}
						// Checked when the main-thread task runs, so a fetcher destroyed or left
						// without container or callback while the request was pending fails with
						// 203 instead of delivering.
						if(adContainer == null || destroyed || loadCallback == null ){
							fail(203,"资源缺失");
							return;
						}
						// Only the first ad's cover image is checked; later ads without a cover
						// are still wrapped.
						if(ad.get(0).getCoverImage() == null){
							fail(202,"资源错误");
							return;
						}

						List<BaseAd> results = new ArrayList<>(ad.size());
						for (IQyNativeAd qyNativeAd : ad) {
							BaseAd nativeAdapter = new QyNativeAd(qyNativeAd);
							// The app pop is shown only when a request exists and its weight is
							// exactly 1.
							nativeAdapter.setShowAppPop(adRequest!=null && adRequest.weight == 1);
							results.add(nativeAdapter);
						}

						// The bid price is set before the callback receives the list.
						NativeAdFetcher.this.setBidPrice(adPrice);
						if(loadCallback != null ){
							((AdFetchCallback) loadCallback).onAdFetched(results);
						}
							
					}
				});

			}

		});
	}
}
