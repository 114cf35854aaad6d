package com.mcto.sspsdk;

/**
 * Stand-in for the iQiyi SSP ad SDK's QyVideoPlayOption: when a native video starts playing.
 */
public enum QyVideoPlayOption {
    MANUAL
}
