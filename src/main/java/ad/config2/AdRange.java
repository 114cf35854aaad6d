/*
 * Plain data for an hour span with a label, a value and an enabled flag.
 */
package ad.config2;

public class AdRange {

    public int startHour;
    public int endHour;

    public String label;
    public String value;
    public boolean enabled;
}
