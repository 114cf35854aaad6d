package com.torbedor.tv.init

/**
 * Paths on the app's server (EVA host, see http().getHostPath()): its API and its H5 pages.
 */
object URL {
    const val URL_PATH_GET_VISITOR = "/eva/api/account/visitor"
    const val URL_NEW_USER_TASK = "/eva/api/task/newUser"

    const val URL_PRIVACY_AGREEMENT = "/h5/agreement/privacy.html"
    const val URL_USE_PROTOCOL = "/h5/agreement/user.html"
    const val URL_PRIVACY_AGREEMENT_SUMMARY = "/h5/agreement/privacySummary.html"
    const val URL_INFO_LIST = "/h5/agreement/infoList.html"
    const val URL_INFO_SDK = "/h5/agreement/sdkList.html"
    const val URL_PRIVACY_AGREEMENT_TEENAGERS = "/h5/agreement/children.html"
    const val URL_COIN_TASK = "/h5/task/coin.html"
}
