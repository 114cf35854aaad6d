package model;

import ad.model.AdEventListener;

/**
 * Request parameters of one own-SSP (API) ad request: the app id, the device/user identifiers and
 * the placement's scene tag, floor price (as text) and type code. The fields are those of
 * ad.model.AdEventListener, which the video ad controller takes.
 */
public class AdRequestParams extends AdEventListener {
}
