package ad.config2;

/**
 * Small beans of the reading config that have no home of their own.
 */
public class AdBeans {

    /** The reading config's extra settings block; the server sends it, nothing reads its members. */
    public static class ConfigBean {
    }
}
