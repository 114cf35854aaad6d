/*
 * Plain data holder for one creative report: a header of three ids and a list of ReportItem
 * entries, each describing one creative's material, price and tag. The house-ad reporter fills
 * positionId and exactly one item. Any field it leaves unset keeps the Java default: 0 for ints,
 * and null for strings and lists.
 */
package ad.creative;

import java.util.List;

/**
 * A creative report for the ad server (crimp/crclk): platform, position and package ids with one
 * item per creative. Serialized with fastjson through its getters.
 */
public class CreativeReport {

    /**
     * Stays 0 in the reports AdReporter builds, since it never sets this field or packageId.
     */
    private int platformId;
    /**
     * Parsed from the ad's pid; a pid that is not an integer, such as "p12", arrives here as 0
     * rather than failing the report.
     */
    private int positionId;
    private int packageId;
    /**
     * Holds the given list without copying it; AdReporter passes a fresh list with exactly one
     * item.
     */
    private List<ReportItem> items;

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public List<ReportItem> getItems() {
        return items;
    }

    public void setItems(List<ReportItem> items) {
        this.items = items;
    }

    public static class ReportItem {

        private int slotRank;
        private String md5;
        /**
         * AdReporter sets this to the ad's source URL list by reference.
         */
        private List<String> imageUrls;
        /**
         * A string, unlike creativeType below; AdReporter stores the ad's creativeType value here
         * and leaves the int creativeType at 0.
         */
        private String materialType;
        private String creativeId;
        private String sdkType;
        private int creativeType;
        /**
         * Carries the caller's tag in AdReporter's reports, and is an empty string when the caller
         * gave none.
         */
        private String extraParams;
        private String creativeDesc;
        private String prefix;
        /**
         * Whole units only: AdReporter casts the ad's double price to int, so 12.9 becomes 12.
         */
        private int price;
        private int reportType;

        public int getSlotRank() {
            return slotRank;
        }

        public void setSlotRank(int slotRank) {
            this.slotRank = slotRank;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public List<String> getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        public String getMaterialType() {
            return materialType;
        }

        public void setMaterialType(String materialType) {
            this.materialType = materialType;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        public String getSdkType() {
            return sdkType;
        }

        public void setSdkType(String sdkType) {
            this.sdkType = sdkType;
        }

        public int getCreativeType() {
            return creativeType;
        }

        public void setCreativeType(int creativeType) {
            this.creativeType = creativeType;
        }

        public String getExtraParams() {
            return extraParams;
        }

        public void setExtraParams(String extraParams) {
            this.extraParams = extraParams;
        }

        public String getCreativeDesc() {
            return creativeDesc;
        }

        public void setCreativeDesc(String creativeDesc) {
            this.creativeDesc = creativeDesc;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getReportType() {
            return reportType;
        }

        public void setReportType(int reportType) {
            this.reportType = reportType;
        }
    }
}
