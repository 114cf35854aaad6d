/*
 * Routes a click on an ad to the matching action: a mini program, a detail activity, an APK
 * download service, a store or install handler, or an external browser. openAd tries the mini
 * program first and otherwise calls handleClickAction. That method rewrites the ad's dUrls to a
 * single macro-replaced display URL and dispatches on targetType. Type 1 may first resolve the
 * real URL over HTTP in fetchGdtClickUrl, which then rejoins the flow through handleAdClick and
 * handleCardClick. Several steps change the passed AdData (dUrls, landingUrl, isAutoClose,
 * hasAppInfo), so callers see those changes afterwards.
 */
package ad.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.ireader.zyadsdk.ads.ADActivity;
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

import ad.model.AdData;
import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpMethod;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.StringUtils;
import app.galdarix.AdInstallManager;
import callback.ResultCallback;
import oaps.OapsDownloads;

public class AdClickHandler {

	/**
	 * Only delegates to handleCardClick. fetchGdtClickUrl calls it once the click URL has been
	 * resolved.
	 */
	public static void handleAdClick(Context context, AdData ad, boolean isSdkPlay) {
		handleCardClick(context, ad, isSdkPlay);
	}

	public static void downloadApk(Context context, AdData ad) {
		if (context == null || ad == null)
			return;

		if (ad.dUrls == null || ad.dUrls.isEmpty())
			return;

		/* 未设置时生成随机的apk文件名 */
		if (TextUtils.isEmpty(ad.landingUrl)) {
			// Changes the passed ad, so a later download of the same object keeps the generated
			// name.
			ad.landingUrl = UUID.randomUUID() + ".apk";
		}

		// Any failure to start the service is swallowed, and the caller gets no signal.
		try {
			// 开启下载服务
			Intent intent = new Intent(context, ApkDownloadService.class);
			intent.putExtra("adinfo", ad);
			context.startService(intent);
		} catch (Throwable ignore) {
		}
	}

	public static void fetchGdtClickUrl(final Context context, final AdData ad, final boolean isSdkPlay, final ResultCallback callback) {
		// Returns without calling the callback when any required input is missing.
		if (context == null || ad == null || ad.dUrls == null || ad.dUrls.isEmpty()) return;

		// Requests only the first entry of dUrls, which handleClickAction has just set to the
		// macro-replaced display URL.
		HttpRequest request = new HttpRequest(ad.dUrls.get(0), HttpMethod.RequestMethod.GET, null);
		HttpClient.enqueue(request, new HttpCallback2() {
			@Override
			public void onError(HttpMethod pmethod, Exception pex) {
				if (callback != null) {
					callback.onResult(AdUtils.createResult(2, new Object[]{215}));
				}
			}

			@Override
			public void onContentLength(HttpMethod pmethod, long pcount) {
				AdReporter.reportVideoLength(ad, pcount);
			}

			@Override
			public void onResponse(HttpMethod pmethod, HttpResponse2 presponse) {
				if(presponse.getCode() != 200) {
					if (AppEnv.isDebuggable()) {
						AdLog.logError("Ad fetch gdt click url fetch error : " + presponse.getCode());
					}

					if (callback != null) {
						// A non-200 reply reports result code 2 with 214. Network errors report
						// 215 and an empty dstlink reports 216.
						callback.onResult(AdUtils.createResult(2, new Object[]{214}));
					}

					return;
				}

				try {
					String result = presponse.getBody();
					JSONObject obj = new JSONObject(result);
					JSONObject dataObj = obj.optJSONObject("data");
					// A reply without a "data" object makes dataObj null and throws here, and the
					// catch reports it as 213.
					String clickId = dataObj.optString("clickid");
					if (AppEnv.isDebuggable()) {
						AdLog.logError(clickId + "");
					}

					String[] res = new String[] {dataObj.optString("dstlink")};
					if (!TextUtils.isEmpty(res[0])) {
						StringBuilder sb = new StringBuilder(res[0]);
						// For dstlink "d?a=1" and clickid "abc" the URL becomes
						// "d?a=1&clickId=abc". A dstlink without a query string still gets "&"
						// appended.
						sb.append("&").append("clickId").append("=").append(clickId);
						res[0] = sb.toString();

						ad.dUrls.clear();
						ad.dUrls.addAll(Arrays.asList(res));

						// The success path does not call the callback. The click continues through
						// handleCardClick with the resolved URL.
						handleAdClick(context, ad, isSdkPlay);
					} else {
						if (callback != null) {
							callback.onResult(AdUtils.createResult(2, new Object[]{216}));
						}
					}
				} catch (Exception e) {
					if (AppEnv.isDebuggable()) {
						AdLog.logError("Ad fetch gdt click url parse exception ");
					}

					if (callback != null) {
						callback.onResult(AdUtils.createResult(2, new Object[]{213}));
					}
				}
			}
		});
	}

	/**
	 * 打开广告
	 */
	public static void openAd(Context baseContext, AdData ad, ResultCallback callback) {

		// Only when launchMiniProgram returns false does the regular click action run. In that
		// case an ad with a deep link also gets a deep-link report with false.
		if (!AdRuntime.getHost().getAdConfig().launchMiniProgram(baseContext, ad.miniProgram)) {
			handleClickAction(baseContext, ad, true, callback);
			if (!TextUtils.isEmpty(ad.deepLink)) {
				AdReporter.reportDeepLink(false, ad);
			}
		}
	}

	public static void handleClickAction(Context context, AdData ad,
	                                      boolean isSdkPlay, ResultCallback callback) {

		if (ad == null) {
			return;
		}

		// A null context falls back to the runtime context, so the steps below get a context
		// whenever AdRuntime has one.
		context = null == context ? AdRuntime.getContext() : context;


		ad.hasAppInfo = false;
		int targetType = 0;
		try {
			// A missing or non-numeric targetType stays 0 and takes the 0/4/5 branch.
			targetType = Integer.parseInt(ad.targetType);
		} catch (NumberFormatException e) {
		}

		if (ad.displayUrls == null || ad.displayUrls.isEmpty()) return;

		String[] res = new String[]{ad.displayUrls.get(0)};
		if (StringUtils.isNullString(res[0])) return;

		/** 将联盟宏替换 */
		res[0] = AdReporter.replaceMacros(ad, res[0], "");

		// dUrls is replaced by the single macro-replaced URL before dispatch, so every branch
		// works from it. For a targetType outside the cases below, this change is the only effect.
		ad.dUrls.clear();
		ad.dUrls.addAll(Arrays.asList(res));

		switch (targetType) {
			case 1:
				if (AdUtils.isEmptyCode(ad.from)) {
					fetchGdtClickUrl(context, ad, isSdkPlay, callback);
				} else {
					handleCardClick(context, ad, isSdkPlay);
				}
				break;
			case 3:
				if (AdUtils.isVivoCpd(ad.from)) {
					AdInstallManager.getInstance().launchOrJumpToStore(context, ad);
				} else {
					OapsDownloads.handleOaps(context, ad);
				}
				break;
			case 0:
			case 4:
			case 5:
				if (ad.hasCySdk()) {
					openDetailActivity(context, ad);
				} else {
					AdRuntime.getHost().getAdConfig().openUrlByOutWeb(ad.dUrls);
				}
				break;
		}
	}

	public static void openDetailActivity(Context context, AdData cardItem) {
		if (null == context || cardItem == null) {
			return;
		}

		// Below API level 21 no detail page is opened and nothing else is done.
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, ADActivity.class);
		intent.putExtra("zyAdDetail", true);
		intent.putExtra("adinfo", cardItem);
		// Needed because the context may be an application or service context rather than an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// Only after the detail page has been started does the ad get marked for auto close.
		if (cardItem.isType2() && !cardItem.isAutoClose) {
			cardItem.isAutoClose = true;
		}
	}

	/**
	 * 处理广告点击：打开详情页或下载广告apk。
	 */
	public static void handleCardClick(Context context, AdData card, boolean isSdkPlay) {
		if (context == null || card == null
				|| card.dUrls == null || card.dUrls.isEmpty()) {
			return;
		}

		// The detail page needs both an SDK-played ad and page style 2. In every other case of
		// this type, auto close is cleared and the APK download starts.
		if (card.isType2()) {
			/**
			 * 页面跳转样式时打开详情页
			 */
			if (isSdkPlay && card.isPageStyle2()) {
				openDetailActivity(context, card);
			} else {
				card.isAutoClose = false;
				downloadApk(context, card);
			}
		} else {
			downloadApk(context, card);
		}
	}
}
