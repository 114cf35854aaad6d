/*
 * Turns a list of AdConfig entries into ordered groups of presenters for a subclass to load. Each
 * config with weight 1 or more and rewards adds one presenter per allowed placement rule. The
 * presenter is built by the subclass's createFetcher, wired with this agent as ad and load
 * listener, and stored in a TreeMap keyed by weight. setConfigs then copies those buckets in
 * ascending weight into resultGroups, appends header and footer groups from the overridable hooks,
 * and clears the map.
 */
package ad.agent;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ad.AdController;
import ad.AdPresenter;
import ad.cache.AdConfigManager;
import ad.config2.AdConfig;
import ad.config2.SlotCfg;
import ad.config2.PlacementCfg;
import ad.listener.AdLifecycleListener;
import ad.util.AdUtil;
import ad.util.AppEnv;
import stats.report.ReportHelper;

/**
 * 按优先级对广告资源进行分组的基类
 */
public abstract class FetcherAgent<T extends AdPresenter> implements AdController<T>, AdLifecycleListener<T> {

    /**
     * Cap per priority group: with 40 fetchers at one weight, only the first 35 reach resultGroups
     * and the rest are dropped.
     */
    public static final int MAX_GROUP_SIZE = 35;
    /**
     * pos
     */
    public String posId;
    /**
     * 日志标签
     */
    public final String simpleName;
    /**
     * 优先级 - 不同优先级的广告资源集合
     */
    public TreeMap<Integer, ArrayList<T>> groupsByPriority = new TreeMap<>();
    /**
     * 最终要返回的结果集合
     */
    public ArrayList<ArrayList<T>> resultGroups = new ArrayList<>();
    /**
     * Held for subclasses; ConcurrentFetcherAgent reads the book price and book id from it, and a
     * null value there turns off price filtering.
     */
    public Bundle extras;

    /**
     * 会话标识
     */
    public String sessionId;


    public FetcherAgent(String pos) {
        this.posId = pos;
        this.simpleName = this.getClass().getSimpleName();
        // One session id per agent; every presenter built here receives it through setPosId.
        this.sessionId = AdUtil.generateUuid();
    }

    /**
     * Repeated calls add to resultGroups, since only groupsByPriority is cleared at the end; an
     * empty or null list returns before anything changes.
     */
    @Override
    public void setConfigs(List<AdConfig> configs) {
        if (configs == null || configs.isEmpty()) {
            return;
        }
        boolean hasConfig = false;
        for (AdConfig config : configs) {
            preprocessRule(config);
            // preprocessRule runs for every config, and |= keeps hasConfig true once any config
            // had an allowed rule, even when createFetcher returned null for all of them.
            hasConfig |= collectFetchers(posId, config);
        }
        Set<Map.Entry<Integer, ArrayList<T>>> entrySet = groupsByPriority.entrySet();
        for (Map.Entry<Integer, ArrayList<T>> entry : entrySet) {
            ArrayList<T> fetcherList = entry.getValue();
            if (fetcherList == null || fetcherList.isEmpty()) {
                continue;
            }
            // TreeMap iteration goes by ascending weight, so weights 1 and 3 become groups 0 and
            // 1; each copy stops at MAX_GROUP_SIZE.
            ArrayList<T> trimmedList = new ArrayList<>();
            for (T ad : fetcherList) {
                trimmedList.add(ad);
                if (trimmedList.size() >= MAX_GROUP_SIZE) {
                    break;
                }
            }
            resultGroups.add(trimmedList);
        }

        // The hook and the header and footer groups are added only when some rule was allowed;
        // header groups land after the priority groups and footers after those.
        if (hasConfig) {
            onGroupsReady(resultGroups);

            ArrayList<T> headers = new ArrayList<>();
            appendHeader(posId, headers);
            if (!headers.isEmpty()) {
                resultGroups.add(headers);
            }
            ArrayList<T> footers = new ArrayList<>();
            appendFooter(posId, footers);
            if (!footers.isEmpty()) {
                resultGroups.add(footers);
            }
        }

        this.groupsByPriority.clear();
        if (AppEnv.isDebuggable()) {
            LOG.D(simpleName, "mPos: " + posId + "::::::" + resultGroups.toString());
        }
    }

    /**
     * 规则分组预处理
     */
    public void preprocessRule(AdConfig group) {
        ReportHelper.prepareRecords(group);
    }

    /**
     * 获取会话标识
     */
    public String getSessionId() {
        return sessionId;
    }


    /**
     * 获取分组结果
     */
    public ArrayList<ArrayList<T>> getResultGroups() {
        return resultGroups;
    }


    public boolean isBlankOrTwo(String startPage) {
        return TextUtils.isEmpty(startPage) || "2".equals(startPage);
    }


    private boolean collectFetchers(String pos, AdConfig mediaGroup) {
        // A weight below 1 or a config without rewards contributes nothing and does not count
        // toward hasConfig.
        if (mediaGroup.weight < 1 || !mediaGroup.hasRewards()) {
            return false;
        }
        boolean hasConfig = false;
        for (PlacementCfg ruleData : mediaGroup.rewardList) {
            if (AdConfigManager.getInstance().isAdSourceAllowed(ruleData, pos)) {
                // The bucket is created before createFetcher runs, so a rule whose fetcher is null
                // can leave an empty bucket, which setConfigs then skips.
                ArrayList<T> fetchers = groupsByPriority.get(mediaGroup.weight);
                if (fetchers == null) {
                    fetchers = new ArrayList<>();
                    groupsByPriority.put(mediaGroup.weight, fetchers);
                }
                T adFetcher = createFetcher(pos, ruleData);
                if (adFetcher != null) {
                    AdPresenter adPresenter = adFetcher;
                    adPresenter.setAdListener(this);
                    adPresenter.setLoadListener(this);
                    adPresenter.setTitle(String.valueOf(mediaGroup.weight));
                    adPresenter.setCoverUrl(mediaGroup.url);
                    adPresenter.setButtonText(mediaGroup.extra);
                    adPresenter.setPosId(sessionId);
                    adPresenter.setSkipText(mediaGroup.remark);
                    SlotCfg posCfg = mediaGroup.posCfg;
                    // Clickable needs a posCfg with a non-empty subLabel and a tag list that names
                    // this rule's adSource.
                    boolean clickable = posCfg != null
                            && !TextUtils.isEmpty(posCfg.subLabel)
                            && posCfg.tags != null
                            && posCfg.tags.size() > 0
                            && posCfg.tags.contains(ruleData.adSource);
                    adPresenter.setClickable(clickable);
                    adPresenter.setVisible(ruleData.isEnabled());
                    adPresenter.setCountdown(ruleData.cfgA);
                    SlotCfg posConfig = AdConfigManager.getInstance().getV2Config(pos);
                    // Both values fall back to -1 when the position has no v2 config.
                    adPresenter.setOrientation2(posConfig != null ? posConfig.cacheNumber : -1);
                    adPresenter.setProgress(posConfig != null ? posConfig.minCacheNumber : -1);
                    adPresenter.setTag(ruleData.slotName);
                    fetchers.add(adFetcher);

                }
                hasConfig = true;
            }
        }
        return hasConfig;
    }


    @Override
    public void setAdView(T adView) {
    }

    @Override
    public void onPosIdChanged(String posId) {

    }

    @Override
    public boolean checkPosition(String pos, String tp, String event) {
        return true;
    }

    public void appendHeader(String pos, ArrayList<T> headers) {

    }

    public void appendFooter(String pos, ArrayList<T> footers) {

    }

    public void onGroupsReady(ArrayList<ArrayList<T>> groups) {

    }

    public abstract T createFetcher(String pos, PlacementCfg ruleData);

}
