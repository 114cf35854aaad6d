package ad.report;

/**
 * One record of a bid/monitor report: a placement's bid monitor (PlacementCfg.ssp, filled in as
 * its request and bid go on), a winner or cache result, or a reward-pool entry. Serialized with
 * fastjson inside a {@link ReportGroup}; the five monitor values read as sid/req/bid/price/cache.
 */
public class ReportItem {

    public int id;
    public int count;
    public int monitorId;
    public int state;
    public int levelType;
    public int bidNum;
    public int cacheFlag;
    public int price;
    public String bidId;
    public int fid;
    public String strategyId;
    public String groupId;
    public int kind;
    public int category;
    public int bidFlag;
    public int order;
    public int adType;
    public String placementId;
    public int typeCode;
    public int type;
    public int event;
    public int extraValue;

    public int bidStatus;
    private int sid;
    private int requestState;
    private int bidState;
    public int original;
    public boolean renderEnabled;
    public boolean preload;
    public boolean fullScreen;
    public boolean priceHidden;
    public int optAlgo;
    public int flag;
    public int scheduleId;
    public String posId;
    public int priceFactor;
    public int rate;
    public String adFormat;

    /** The request status (the monitor's req). */
    public int getStatus() {
        return requestState;
    }

    public void setStatus(int status) {
        this.requestState = status;
    }

    public void setBidStatus(int bidStatus) {
        this.bidStatus = bidStatus;
    }

    /** The bid value this record carries: its price. */
    public int getValue() {
        return price;
    }

    /** A request was made for this source (request state recorded, -1 included). */
    public boolean isReportRequired() {
        return requestState != 0;
    }

    /** Preloaded ads are reported whatever their value. */
    public boolean isForceReport() {
        return preload;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getReq() {
        return requestState;
    }

    public int getRequestState() {
        return requestState;
    }

    public void setRequestState(int requestState) {
        this.requestState = requestState;
    }

    public int getBid() {
        return bidState;
    }

    public int getBidState() {
        return bidState;
    }

    public void setBidState(int bidState) {
        this.bidState = bidState;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCache() {
        return cacheFlag;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public void setRenderEnabled(boolean renderEnabled) {
        this.renderEnabled = renderEnabled;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setPriceHidden(boolean priceHidden) {
        this.priceHidden = priceHidden;
    }

    public void setOptAlgo(int optAlgo) {
        this.optAlgo = optAlgo;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setPriceFactor(int priceFactor) {
        this.priceFactor = priceFactor;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }
}
