/*
 * Plain data pairing a slot value with its name.
 */
package ad.config2;

public class AdSlotInfo {
    public String value;
    public String name;
}
