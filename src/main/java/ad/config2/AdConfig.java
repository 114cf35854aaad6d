/*
 * Plain data for one ad entry, with a slot config, placement entries in rewardList and report
 * items in sources; hasRewards treats null and empty lists alike as none.
 */
package ad.config2;

import ad.report.ReportItem;

import java.util.List;

public class AdConfig {

    public String desc;
    public int priority;
    public String name;
    public int weight;
    public List<String> tags;
    public String remark;
    public int status;

    public String icon;
    public String url;
    public String extra;
    public SlotCfg posCfg;
    public List<PlacementCfg> rewardList;
    public List<ReportItem> sources;

    public boolean hasRewards() {
        return rewardList != null && rewardList.size() > 0;
    }
}
