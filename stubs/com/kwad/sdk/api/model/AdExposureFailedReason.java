/*
 * Stand-in for the Kuaishou ad SDK's AdExposureFailedReason: why an ad lost (the winner's eCPM).
 */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;
}
