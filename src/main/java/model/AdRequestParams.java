package model;

/**
 * Request parameters of one own-SSP (API) ad request: the app id, the device/user identifiers and
 * the placement's scene tag, floor price (as text) and type code.
 */
public class AdRequestParams {
    public String appId;
    public String oaid;
    public String usr;
    public String userTag;
    public String sceneTag;
    public String maxFloor;
    public String typeCode;
}
