/*
 * Stand-in for the Tencent GDT ad SDK's DownloadConfirmListener: asks the app to confirm an app
 * download. The stand-in ads download nothing, so it is only held.
 */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
