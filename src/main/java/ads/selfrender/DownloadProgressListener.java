package ads.selfrender;

import android.content.Context;
import android.widget.TextView;

import com.torbedor.utils.LOG;

import ad.config2.SelfRenderDownloadInfo;
import ad.listener.AdClickListener;
import ad.model.AdData;
import ad.render.BaseAd;
import ad.util.AppEnv;

/**
 * Follows the download/install state of one self-render ad's app: keeps the latest state on the
 * ad (AdData.cacheInfo, which the click handling reads) and shows it on the ad's button.
 */
public class DownloadProgressListener implements AdClickListener {

    public final Context context;
    public final TextView buttonView;
    public final BaseAd.AdInteractionListener interactionListener;
    public AdData info;
    /**
     * The ad source the listener was made for; used in the log only.
     */
    public String url;

    public DownloadProgressListener(Context context, TextView buttonView, BaseAd.AdInteractionListener interactionListener) {
        this.context = context;
        this.buttonView = buttonView;
        this.interactionListener = interactionListener;
    }

    public void setInfo(AdData info) {
        this.info = info;
    }

    public AdData getInfo() {
        return info;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onDownloadStateChanged(SelfRenderDownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        if (info != null) {
            info.cacheInfo = downloadInfo;
        }
        if (AppEnv.isDebuggable()) {
            LOG.D("应用分发广告源", url + " 应用 ： " + downloadInfo.getPkgName() + " 状态 " + downloadInfo.getStatus());
        }
        if (buttonView == null) {
            return;
        }
        switch (downloadInfo.getStatus()) {
            case SelfRenderDownloadInfo.STATUS_INSTALLED:
                buttonView.setText("打开");
                break;
            case SelfRenderDownloadInfo.STATUS_FINISHED:
            case SelfRenderDownloadInfo.STATUS_INSTALLING:
                buttonView.setText("安装中");
                break;
            case SelfRenderDownloadInfo.STATUS_STARTED:
            case SelfRenderDownloadInfo.STATUS_PREPARE:
                buttonView.setText("下载中");
                break;
            case SelfRenderDownloadInfo.STATUS_PAUSED:
                buttonView.setText("下载");
                break;
            case SelfRenderDownloadInfo.STATUS_FAILED:
            case SelfRenderDownloadInfo.STATUS_NONE:
                buttonView.setText("安装");
                break;
            default:
                break;
        }
    }
}
