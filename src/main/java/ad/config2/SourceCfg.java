/*
 * Describes one ad source: ids, package, url and version, its AdConfig items, and ReadConfig lists
 * and a slot config that may be null. The two-argument constructor sets only pkg and items.
 */
package ad.config2;

import androidx.annotation.Nullable;

import java.util.List;

public class SourceCfg {

    public String id;

    public String pkg;

    public String url;

    public String version;
    public String name;

    public List<AdConfig> items;

    public String appKey;
    public String slot;

    public List<String> tags;
    @Nullable
    public List<ReadConfig> rangeA;
    @Nullable
    public List<ReadConfig> rangeB;
    @Nullable
    public SlotCfg posCfg;

    public SourceCfg() {
    }

    public SourceCfg(String pkg, List<AdConfig> source_items) {
        this.pkg = pkg;
        this.items = source_items;
    }
}
