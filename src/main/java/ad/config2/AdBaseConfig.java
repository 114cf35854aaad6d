package ad.config2;

/**
 * The schedule's root block: the app id of each ad source, stored by AdStrategyStore.saveSchedule.
 */
public class AdBaseConfig {
    public String csj;
    public String gdt;
    public String zyad;
    public String baidu;
    public String oppoUnion;
    public String oppoBrand;
    public String vivoBrand;
    public String vivoBrandAlt;
    public String vivoUnionBanner;
    public String fl;
    public String appic;
    public Sigmob sigmob;

    public static class Sigmob {
        public String appId;
        public String appKey;
    }
}
