/*
 * Wraps a banner view from the ad SDK so it can be handled as a BaseAd. The constructor builds the
 * view, starts loading it right away and marks the ad enabled. Load results go to the LoadListener
 * given at construction. Exposure, click, close and leave-app callbacks go to the BannerListener
 * field, which stays null until bindContainer sets it, so any of these that arrive before binding
 * are dropped. The banner view itself is the displayed content, so the image and text getters
 * return empty values and release destroys the view.
 */
package ad.csj;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.List;

import ad.render.BaseAd;
import ad.util.AdResIds;

public class GdtBannerAd extends BaseAd {

	/**
	 * Created once in the constructor, returned by getOverlayView for display and destroyed in
	 * release.
	 */
	public UnifiedBannerView bannerView;

	/**
	 * Null until bindContainer runs; each SDK display callback checks it before forwarding.
	 */
	public BannerListener listener;
	public LoadListener loadListener;

	public GdtBannerAd(Activity activity, String adAppid, String adCodeId, LoadListener listener) {
		this.loadListener = listener;
		// The SDK listener splits events by stage: receive and no-ad go to loadListener, while
		// exposure, click, close and leave-app go to whatever listener is bound at that moment.
		bannerView = new UnifiedBannerView(activity, adCodeId, new UnifiedBannerADListener() {
			@Override
			public void onADReceive() {
				if (loadListener != null) {
					loadListener.onADReceived(GdtBannerAd.this);
				}
			}

			@Override
			public void onNoAD(AdError ad) {
				if (loadListener != null) {
					loadListener.onNoAD(ad);
				}
			}

			@Override
			public void onADExposure() {
				if (GdtBannerAd.this.listener != null) {
					GdtBannerAd.this.listener.onADExposure();
				}
			}

			@Override
			public void onADClosed() {
				if (GdtBannerAd.this.listener != null) {
					GdtBannerAd.this.listener.onADClosed();
				}
			}

			@Override
			public void onADLeftApplication() {
				if (GdtBannerAd.this.listener != null) {
					GdtBannerAd.this.listener.onADLeftApplication();
				}
			}

			@Override
			public void onADClicked() {
				if (GdtBannerAd.this.listener != null) {
					GdtBannerAd.this.listener.onADClicked();
				}

			}
		});
		// Loading starts inside the constructor, so onADReceive can reach loadListener only
		// because loadListener is assigned before the view is built.
		bannerView.loadAD();
		bannerView.setRefresh(0);

		setEnabled(true);
	}

	/**
	 * These static accessors only read the public fields and do no null checks on the ad.
	 */
	public static BannerListener getBannerListener(GdtBannerAd ad) {
		return ad.listener;
	}

	public static LoadListener getLoadListener(GdtBannerAd ad) {
		return ad.loadListener;
	}

	public static UnifiedBannerView getBannerView(GdtBannerAd ad) {
		return ad.bannerView;
	}

	@Override
	public int getAdIconRes() {
		return AdResIds.getGdtLogoResId();
	}

	@Override
	public View getOverlayView() {
		// The banner view is the whole ad, so no separate ad view is built and the material
		// getters below return empty or null.
		return bannerView;
	}

	@Override
	public String getAdDescription() {
		return "";
	}

	@Override
	public String getAdTitle() {
		return "";
	}

	@Override
	public View createAdView(Activity activity) {
		return null;
	}

	@Override
	public List<String> getImageUrls() {
		return null;
	}

	@Override
	public int getImageMode() {
		return 0;
	}

	@Override
	public boolean isDownloadApp() {
		return false;
	}

	@Override
	public String getImageUrl() {
		return "";
	}

	@Override
	public void bindContainer(Activity activity, @NonNull SelfRenderContainer contentView,
							  @NonNull List<View> clickView, @Nullable List<View> creativeView,
							  final AdInteractionListener listener
	) {
		// Each call replaces the previous listener, so only the latest binding gets callbacks.
		// Exposure forwards to onAdShow and then reportExpose; a click passes bannerView as the
		// clicked view and then calls reportClick.
		this.listener = new BannerListener() {
			@Override
			public void onADExposure() {
				if (listener != null) {
					listener.onAdShow(GdtBannerAd.this);
				}
				reportExpose();
			}

			@Override
			public void onADClosed() {

			}

			@Override
			public void onADClicked() {
				if (listener != null) {
					listener.onAdClicked(bannerView, GdtBannerAd.this);
				}
				reportClick();
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADOpened() {
			}

			@Override
			public void onADStarted() {
			}
		};
	}

	@Override
	public void release() {
		super.release();
		// Base cleanup runs first; the SDK view is destroyed afterward.
		bannerView.destroy();
	}

	public interface LoadListener {

		void onADReceived(GdtBannerAd ad);

		void onNoAD(AdError error);
	}

	public interface BannerListener {
		void onADOpened();

		/**
		 * 广告曝光即广告展示时的回调
		 *
		 */
		void onADExposure();

		/**
		 * 广告点击时的回调
		 */
		void onADClicked();

		/**
		 * 广告被用户关闭时的回调
		 */
		void onADClosed();

		/**
		 * 由于广告点击离开 APP 时的回调
		 */
		void onADLeftApplication();

		void onADStarted();
	}
}
