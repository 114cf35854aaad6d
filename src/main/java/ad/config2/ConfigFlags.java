package ad.config2;

/**
 * A plain flag holder. Booleans start false and ratio starts at 0.0 until assigned.
 */
public class ConfigFlags {

    public boolean isReady;
    public boolean isHidden;
    public String linkUrl;
    public boolean isMuted;
    public String iconUrl;
    public String caption;
    public String description;
    public double ratio;
    public boolean isVisible;
    public boolean isLocked;
    public String tagline;
    public String label;
    /** Code id of the winning splash source, set before the flags go to onShow. */
    public String codeId;
}
