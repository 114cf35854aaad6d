/*
 * Describes the app behind a download-type ad and logs it as one text block. The fixed
 * serialVersionUID keeps serialized instances readable across builds as long as the fields stay
 * compatible.
 */
package ad.config2;

import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public static final long serialVersionUID = 656313374236814556L;

    public String appName;
    public String developer;
    public String appVersion;
    public String privacyUrl;
    public String detailUrl;
    public String iconUrl;

    public void logInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("下载类广告信息\n");
        sb.append("============ 【下载应用信息】 =================");
        // Each value prints as an empty string when null or empty, since append would otherwise
        // write the text null.
        sb.append("\n").append(" iconUrl : ").append(!TextUtils.isEmpty(iconUrl) ? iconUrl : "");
        sb.append("\n").append(" appName : ").append(!TextUtils.isEmpty(appName) ? appName : "");
        sb.append("\n").append(" appVersion : ").append(!TextUtils.isEmpty(appVersion) ? appVersion : "");
        sb.append("\n").append(" developer : ").append(!TextUtils.isEmpty(developer) ? developer : "");
        sb.append("\n").append(" detail_url : ").append(!TextUtils.isEmpty(detailUrl) ? detailUrl : "");
        sb.append("\n").append(" privacy_url : ").append(!TextUtils.isEmpty(privacyUrl) ? privacyUrl : "");
        LOG.I("【应用信息】", sb.toString());
    }
}
