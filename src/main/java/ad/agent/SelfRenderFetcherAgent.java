/*
 * Creates self-render fetchers and decides whether a position may send another request.
 * createFetcher uses the built-in SelfRenderFetcher for "ssp" placements when the host supports
 * it, and otherwise asks the SdkDelegate. checkPosition applies the shared-cache rule only when
 * isShareCacheEnabled is true, and falls back to the parent rule when it is false. Under the
 * shared-cache rule, loadCache takes a single snapshot of the PosShareCachePool for this posId and
 * groups it by ad price. The method then allows or refuses the request based on the size of that
 * snapshot and the age of the matching group.
 */
package ad.agent;

import android.os.SystemClock;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ad.cache.PosShareCachePool;
import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.core2.SspAdManager;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch2.SelfRenderFetcher;
import ad.render.BaseAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;

/**
 * 自渲染
 */
public class SelfRenderFetcherAgent extends ConcurrentFetcherAgent {

    /**
     * 300000 ms is five minutes. checkPosition compares each cached ad's adjusted time against it.
     */
    public static final long FREQ_LIMIT_MS = 300000L;
    public final String agentName = "ssp_SelfRenderFetcherAgent";
    /**
     * Only these four posIds may use the shared cache pool, as checked in isShareCacheEnabled.
     */
    public final HashSet<String> sharedPosIds = new HashSet<>(Arrays.asList("PAGES", "PAGES_GROUP", "READ_END", "READ_ENDGROUP"));
    /**
     * Snapshot of the whole shared pool, built once by loadCache.
     */
    public ArrayList<BaseAd> cacheList;
    /**
     * The same snapshot grouped by getAdPrice(), looked up by closestKey in checkPosition.
     */
    public HashMap<String, List<BaseAd>> cacheByPosId;
    /**
     * Null until isShareCacheEnabled first runs, then holds the result it computed.
     */
    public Boolean canUseCache;

    public SelfRenderFetcherAgent(String placementKey, ReadTimeCfgManager config) {
        super(placementKey, config);
    }

    @Override
    public SelfRenderAdFetcher createFetcher(String id, PlacementCfg placementCfg) {
        if (AppEnv.isDebuggable()) {
            LOG.E(agentName, " ruleData " + (placementCfg != null ? " 包含Fetcher规则 " : " 规则为空 "));
        }
        SelfRenderAdFetcher selfRenderAdFetcher = null;
        if (placementCfg != null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(agentName, "=========== ruleData ============ \n source " + placementCfg.adSource
                        + "\n isSupportGDT :" + SspAdManager.getAdConfig().isSupportGDT()
                        + "\n isSupportCSJ :" + SspAdManager.getAdConfig().isSupportCSJ()
                        + "\n isSupportZyAd : " + SspAdManager.getAdConfig().isSupportZyAd()
                        + "\n isSupportBdAd :" + SspAdManager.getAdConfig().isSupportBaiduAd()
                        + "\n isSupportHwAd :" + SspAdManager.getAdConfig().isSupportHwAd()
                        + "\n isSupportKuaiShouAd :" + SspAdManager.getAdConfig().isSupportKuaiShouAd()
                        + "\n isSupportSLAd :" + SspAdManager.getAdConfig().isSupportSLAd()
                        + "\n isSupportQTTAd :" + SspAdManager.getAdConfig().isSupportQuTouTiaoAd()
                        + "\n=================================== ");
            }

            // An "ssp" source gets the built-in SelfRenderFetcher only when the host config
            // supports it. Every other case goes through the SdkDelegate, which may return null.
            if ("ssp".equals(placementCfg.adSource)) {
                if (AdRuntime.getHost().getAdConfig().isSupportZyAd()) {
                    selfRenderAdFetcher = new SelfRenderFetcher(id, placementCfg);
                } else {
                    selfRenderAdFetcher = SdkDelegate.getInstance().createSelfRenderFetcher(id, placementCfg);
                }
            } else {
                selfRenderAdFetcher = SdkDelegate.getInstance().createSelfRenderFetcher(id, placementCfg);
            }
            if (selfRenderAdFetcher != null) {
                selfRenderAdFetcher.setBidMonitor(placementCfg.ssp);
            }
        }
        return selfRenderAdFetcher;
    }

    @Override
    public boolean checkPosition(String posKey, String adSource, String closestKey) {
        if (isShareCacheEnabled()) {
            if (AppEnv.isDebuggable())
                LOG.I("ReqFreqCfg-PosShareCachePool", "开关-->开启");
            // Uses the agent's own posId, not posKey, so the snapshot always belongs to this
            // agent's position.
            loadCache(posId);
            // Ads from the "ssp" source skip the cache checks and may always be requested.
            if ("ssp".equals(adSource)) {
                if (AppEnv.isDebuggable())
                    LOG.I("ReqFreqCfg-PosShareCachePool", "传阅广告无需判断，可以请求");
                return true;
            }
            // This is the whole-pool snapshot; the local variable below hides this field.
            if (cacheList.size() < 3) {
                if (AppEnv.isDebuggable())
                    LOG.I("ReqFreqCfg-PosShareCachePool", "缓存池大小不够3条，可以请求");
                return true;
            }

            // Only the group whose price key equals closestKey is checked for age.
            List<BaseAd> cacheList = cacheByPosId.get(closestKey);
            if (cacheList == null || cacheList.isEmpty()) { //当前无缓存，可以请求
                if (AppEnv.isDebuggable())
                    LOG.I("ReqFreqCfg-PosShareCachePool", "当前代码位id: " + closestKey + "无缓存，可以请求");
                return true;
            }

            long now = SystemClock.elapsedRealtime();
            boolean hasPass5mAds = false;
            for (BaseAd baseAd : cacheList) {
                // The cached ad's load time plus one minute per ad index, minus the current time.
                // For example, an ad loaded 10 000 ms ago with index 6 gives -10 000 + 360 000 =
                // 350 000, which reaches FREQ_LIMIT_MS.
                long t = baseAd.getLoadTime() + baseAd.getAdIndex() * 60000L - now;
                // One such ad is enough to refuse the request, so the loop stops at the first one.
                if (t >= FREQ_LIMIT_MS) {
                    hasPass5mAds = true;
                    break;
                }
            }
            if (!hasPass5mAds) {
                if (AppEnv.isDebuggable())
                    LOG.I("ReqFreqCfg-PosShareCachePool", "当前代码位id: " + closestKey + "的缓存全部小于5分钟，可以请求");
                return true;
            } else {
                if (AppEnv.isDebuggable())
                    LOG.I("ReqFreqCfg-PosShareCachePool", "当前代码位id: " + closestKey + "的缓存有大于5分钟的，不能请求");
                return false;
            }

        } else {
            if (AppEnv.isDebuggable()) {
                LOG.I("ReqFreqCfg-PosShareCachePool", "开关-->关闭，可以请求");
            }
            return super.checkPosition(posKey, adSource, closestKey);
        }
    }

    private boolean isShareCacheEnabled() {
        // Computed on the first call only. A config whose shareCache later changes does not change
        // the cached answer.
        if (canUseCache == null) {
            this.canUseCache = SdkDelegate.getInstance().isSharedCacheEnabled()
                    && sharedPosIds.contains(posId) && config != null
                    && config.getPosCfg() != null && config.getPosCfg().shareCache != null
                    && config.getPosCfg().shareCache.isOn();
        }
        return this.canUseCache;
    }

    /**
     * Built only once. Later calls keep the first snapshot even if the pool changes or a different
     * placementId is passed. Ads are grouped by getAdPrice(), and checkPosition looks these groups up
     * by closestKey.
     */
    public void loadCache(String placementId) {
        if (this.cacheByPosId == null || this.cacheList == null) {
            cacheByPosId = new HashMap<>();
            cacheList = new ArrayList<>(PosShareCachePool.getInstance().getPool(placementId));
            // Ads with equal getAdPrice() values end up in the same list, kept in pool order.
            for (BaseAd baseAd : cacheList) {
                List<BaseAd> adcacheList = cacheByPosId.get(baseAd.getAdPrice());
                if (adcacheList == null) {
                    adcacheList = new ArrayList<>();
                    cacheByPosId.put(baseAd.getAdPrice(), adcacheList);
                }
                adcacheList.add(baseAd);
            }
        }
    }
}
