/*
 * Maps a rate to valueText's integer when the rate lies in [min, max), with a max of -1 meaning
 * unbounded, and returns -1 otherwise; e.g. min 10 and max 20 match 19.5 but not 20.
 */
package ad.config2;

import ad.util.CommonUtils;

public class RateRange {

    public String valueText;

    public String minText;
    public String maxText;

    public int matchRate(double rate) {
        int min = CommonUtils.parseIntSafe(minText);
        int max = CommonUtils.parseIntSafe(maxText);

        if (rate >= min && (max == -1 || rate < max)) {
            return CommonUtils.parseIntSafe(valueText);
        } else {
            return -1;
        }
    }
}
