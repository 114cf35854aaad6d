/*
 * Builds grouped bid-monitor report payloads from nested lists of ad fetchers and passes them to
 * AdReporter.reportGUrls. Each non-empty inner list becomes one ReportGroup. Its code is the
 * priority of the list's first fetcher parsed as an int, or 0 when that priority is empty. Its
 * items are the fetchers' bid-monitor ReportItems, filtered differently by each report variant.
 * Groups left without items are dropped, and nothing is sent when none remain. A given
 * ReportScreenEventStatus gets markers appended to its sequence string on entry and just before
 * sending. prepareRecords separately seeds config.sources with one ReportItem per reward
 * placement.
 */
package stats.report;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zy.base_module.model.ReportScreenEventStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.config2.AdConfig;
import ad.config2.PlacementCfg;
import ad.fetch.BaseAdFetcher;
import ad.report.ReportGroup;
import ad.report.ReportItem;
import sdk.report.AdReporter;

public class ReportHelper {

    /**
     * Does nothing unless the config has rewards. Each reward placement gets a fresh ReportItem
     * with its position id, its price factor truncated to int, its rate and its ad format. The
     * same object is stored on the placement and appended to sources, so a second call appends a
     * second set. An exception stops the loop silently and keeps the items already added.
     */
    public static void prepareRecords(AdConfig config) {
        if(!config.hasRewards()) return;
        if(config.sources == null){
            config.sources = new ArrayList<ReportItem>();
        }
        try {
            for (PlacementCfg pos : config.rewardList) {
                pos.ssp = new ReportItem();
                pos.ssp.setPosId(pos.posId);
                pos.ssp.setPriceFactor((int)pos.priceFactor);
                pos.ssp.setRate(pos.getRate());
                pos.ssp.setAdFormat(pos.adFormat);
                config.sources.add(pos.ssp);
            }
        }catch (Exception e){}
    }

    /**
     * Returns the inner list itself, or null for a null or empty outer list or an index outside 0
     * to size minus one.
     */
    public static<T> ArrayList<T> getListAt(int index,ArrayList<ArrayList<T>> lists){
        if(isNullOrEmpty(lists)){
            return null;
        }
        if(index>=0 && index<lists.size()){
            return lists.get(index);
        }
        return null;
    }

    /**
     * Does not check lists for null, so callers test isNullOrEmpty first. Elements of the inner
     * lists must be BaseAdFetcher instances, because the first one is read as such to take its
     * priority string.
     */
    public static<T> String getCodeAt(int index,ArrayList<ArrayList<T>> lists){
        if(index>=0 && index<lists.size()){
            ArrayList<BaseAdFetcher> ls = (ArrayList<BaseAdFetcher>) getListAt(index,lists);
            if(ls!=null && !ls.isEmpty()) {
                return ls.get(0).getPriority();
            }
        }
        return null;
    }
    public static <T> boolean isNullOrEmpty(ArrayList<ArrayList<T>> lists)
    {
        return lists == null || lists.isEmpty();
    }

    /**
     * This variant drops a fetcher's item when the map already holds it under the matching code,
     * then merges every map entry into the groups before sending.
     */
    public static <T> void reportGUrls(String plannumInStr, String orderId, String spCodeToReport,
                                       ArrayList<ArrayList<T>> lists,
                                       HashMap<Integer,List<ReportItem>> map,
                                       ReportScreenEventStatus screenEventStatus) {
        if(screenEventStatus!=null)screenEventStatus.sequence +="reportGUrls00, ";
        if (!isNullOrEmpty(lists)) {
            List<ReportGroup> ads = new ArrayList<>();
            for (int i=0;i<lists.size();i++){
                ArrayList<BaseAdFetcher> ls = (ArrayList<BaseAdFetcher>) getListAt(i, lists);
                if(ls != null && !ls.isEmpty()){
                    ReportGroup ss = new ReportGroup();
                    // A priority of "3" gives code 3, and an empty or null priority gives 0. A
                    // non-numeric priority throws NumberFormatException out of the method.
                    int code = TextUtils.isEmpty(getCodeAt(i, lists)) ? 0 : Integer.parseInt(getCodeAt(i, lists));
                    ss.setCode(code);
                    for(int j=0;j<ls.size();j++){
                        ReportItem a = ls.get(j).getBidMonitor();
                        int searchCode = code;
                        // A render-enabled fetcher with priority "0" in a group whose code is
                        // nonzero is looked up under map key 0. For example, group code 3 with
                        // such a fetcher searches map.get(0) instead of map.get(3).
                        if(ls.get(j).isRenderEnabled() && code!=0 && "0".equals(ls.get(j).getPriority())){
                            searchCode = 0;
                        }
                        // skip items that the map already holds for this code
                        boolean find = false;
                        if(map!=null && map.get(searchCode)!=null) {
                            List<ReportItem> lis = map.get(searchCode);
                            if(lis!=null){
                                for (ReportItem si : lis) {
                                    // A match needs both items non-null, equal ids and a map item
                                    // count of at most 1. A map item with count 2 or more never
                                    // suppresses anything.
                                    if(a!=null && si!=null && si.count <=1 && a.id==si.id){
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!find)
                            ss.addItem(a);
                    }
                    if(ss.getItems()!=null && !ss.getItems().isEmpty()){
                        ads.add(ss);
                    }
                }
            }
            if(map!=null){
                // merge each map entry into the group with the same code, or add a new group
                for (Map.Entry<Integer,List<ReportItem>> stringListEntry:map.entrySet()) {
                    boolean done = false;
                    int code = stringListEntry.getKey();
                    List<ReportItem> list = stringListEntry.getValue();
                    // Each entry goes only into the first group with an equal code, so other
                    // groups sharing that code get nothing. An entry with no matching group
                    // becomes a new group after the list groups. HashMap iteration order is
                    // unspecified, so the order of these new groups can vary.
                    for(int i=0;i<ads.size()&&!done;i++){
                        ReportGroup rg = ads.get(i);
                        if(rg==null){
                            continue;
                        }
                        if(rg.getCode()==code){
                            rg.addItems(list);
                            done = true;
                        }
                    }
                    if(!done){
                        ReportGroup rg = new ReportGroup();
                        rg.setCode(code);
                        rg.addItems(list);
                        ads.add(rg);
                    }
                }
            }
            if(ads.size()>0) {
                if(screenEventStatus!=null)screenEventStatus.sequence +="reportGUrls01, ";
                // This variant serialises the group list with JSON.toJSONString, while the other
                // variants send JSONArray.toString.
                AdReporter.reportGUrls(plannumInStr, orderId, JSON.toJSONString(ads),spCodeToReport,screenEventStatus);
            }
        }
    }

    /**
     * Delegates with no appended items, no target code and no status, so only the ordinary item
     * filter applies.
     */
    public static <T> void reportUrls(String plannumInStr, String orderId, ArrayList<ArrayList<T>> lists,String spCodeToReport){
        reportUrls(plannumInStr,orderId,lists,null,null,spCodeToReport,null);
    }

    /**
     * Keeps only items that are non-null with both a nonzero value and a nonzero status, and
     * merges no map.
     */
    public static <T> void reportGUrls(String plannumInStr, String orderId, ArrayList<ArrayList<T>> lists,
                                               String spCodeToReport,ReportScreenEventStatus screenEventStatus) {
        if(screenEventStatus!=null)screenEventStatus.sequence +="reportGUrls00, ";
        if (!isNullOrEmpty(lists)) {
            JSONArray ads = new JSONArray();
            for (int i=0;i<lists.size();i++){
                ArrayList<BaseAdFetcher> ls = (ArrayList<BaseAdFetcher>) getListAt(i, lists);
                if(ls != null && !ls.isEmpty()) {
                    ReportGroup ss = new ReportGroup();
                    ss.setCode(TextUtils.isEmpty(getCodeAt(i, lists)) ? 0 : Integer.valueOf(getCodeAt(i, lists)));
                    for (int j = 0; j < ls.size(); j++) {
                        ReportItem pre = ls.get(j).getBidMonitor();
                        if(pre!=null && pre.getValue()!=0 && pre.getStatus()!=0)
                            ss.addItem(pre);
                    }
                    if(ss.getItems()!=null && !ss.getItems().isEmpty()){
                        ads.add(ss);
                    }
                }
            }

            if(ads.size()>0) {
                if(screenEventStatus!=null)screenEventStatus.sequence +="reportGUrls01, ";
                AdReporter.reportGUrls(plannumInStr, orderId, ads.toString(), spCodeToReport,screenEventStatus);
            }
        }
    }

    /**
     * Delegates without a status object.
     */
    public static <T> void reportUrlsWithList(String plannumInStr, String orderId, ArrayList<ArrayList<T>> lists,
                                              List<ReportItem> appended,String targetCode,
                                              String spCodeToReport){
        reportUrls(plannumInStr,orderId,lists,appended,targetCode,spCodeToReport,null);
    }

    /**
     * Every kept item needs a nonzero status. In a group whose code matches targetCode while
     * appendedItems is non-empty, all such items are kept and appendedItems follow them. In any
     * other group an item also needs a nonzero value or a required or force-report flag. For
     * example, an item with value 0 and status 1 and no flags is kept in a matching group with
     * code 3 but dropped from a group with code 5.
     */
    public static <T> void reportUrls(String plannumInStr, String orderId, ArrayList<ArrayList<T>> lists,
                                      List<ReportItem> appendedItems,String targetCode,
                                      String spCodeToReport,ReportScreenEventStatus screenEventStatus) {
        if(screenEventStatus!=null)screenEventStatus.sequence +="reportGUrls00, ";
        if (!isNullOrEmpty(lists)) {
            JSONArray ads = new JSONArray();
            for (int i=0;i<lists.size();i++){
                ArrayList<BaseAdFetcher> ls = (ArrayList<BaseAdFetcher>) getListAt(i, lists);
                if(ls!=null && !ls.isEmpty()) {
                    ReportGroup ss = new ReportGroup();
                    ss.setCode(TextUtils.isEmpty(getCodeAt(i, lists)) ? 0 : Integer.valueOf(getCodeAt(i, lists)));
                    // appended items go only into the group whose code matches targetCode
                    boolean expectAppend = false;
                    try{
                        // The int code is turned back into a string, so a targetCode such as "03"
                        // or null never matches.
                        if(String.valueOf(ss.getCode()).equals(targetCode) && appendedItems!=null && appendedItems.size()>0){
                            expectAppend = true;
                        }
                    }catch (Exception e){}
                    for (int j = 0; j < ls.size(); j++) {
                        ReportItem pre = ls.get(j).getBidMonitor();
                        if(pre!=null && pre.getStatus()!=0){
                            if(!expectAppend){
                                if(pre.getValue()!=0 || pre.isReportRequired() || pre.isForceReport()){
                                    ss.addItem(pre);
                                }
                            }else{
                                ss.addItem(pre);
                            }
                        }
                    }
                    // When several inner lists share the target code, each of their groups
                    // receives its own copy of the appended items.
                    if(expectAppend) {
                        for (ReportItem pre : appendedItems) {
                            ss.addItem(pre);
                        }
                    }
                    if(ss.getItems()!=null && !ss.getItems().isEmpty()){
                        ads.add(ss);
                    }
                }
            }
            if(ads.size()>0) {
                if(screenEventStatus!=null)screenEventStatus.sequence +="reportGUrls01, ";
                AdReporter.reportGUrls(plannumInStr, orderId, ads.toString(), spCodeToReport,screenEventStatus);
            }

        }
    }
}
