package com.zalnera.dac.logclient;

/**
 * Stand-in for the log client's DataLogSource: one log destination, named by name() (an enum
 * constant's name), with the key bytes its payloads are shifted by and the base URL they go to.
 */
public interface DataLogSource {

    String name();

    byte[] getKeyBytes();

    String getBaseUrl();
}
