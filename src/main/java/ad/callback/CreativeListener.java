package ad.callback;

import ad.creative.CreativeReport;

/**
 * Receives the creative report built for an ad's material.
 */
public interface CreativeListener
{
    void onCreativeReport(CreativeReport report);
}
