/*
 * Exposes the fully qualified class names of the ad activity and the APK download service as
 * constants, built with Class.getName() so they follow a rename or move of those classes.
 */
package ad.constants;

import com.torbedor.ireader.zyadsdk.ads.ADActivity;
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService;

public class AdComponentNames {
    public static final String apkDownloadServiceName = ApkDownloadService.class.getName();

    public static final String adActivityName = ADActivity.class.getName();

    public static String getAdActivityName() {
        return adActivityName;
    }

    public static String getApkDownloadServiceName() {
        return apkDownloadServiceName;
    }
}
