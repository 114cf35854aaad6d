/*
 * Wraps a list of AdSlotInfo entries and has no logic.
 */
package ad.config2;

import java.util.List;

public class AdListHolder {
    public List<AdSlotInfo> list;
}
