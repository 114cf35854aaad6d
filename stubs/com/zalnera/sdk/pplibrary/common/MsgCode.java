package com.zalnera.sdk.pplibrary.common;

/**
 * Stand-in for the PP login SDK's MsgCode: the message codes of the session; NULL means no
 * message.
 */
public enum MsgCode {
    NULL
}
