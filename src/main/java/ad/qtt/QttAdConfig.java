package ad.qtt;

/**
 * Qutoutiao request mode: in bid mode the fetchers ask for ad type 10, else for type 3.
 */
public class QttAdConfig {
    public static volatile boolean bidMode;

    public static boolean isBidMode() {
        return bidMode;
    }
}
