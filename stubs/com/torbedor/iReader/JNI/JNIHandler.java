package com.torbedor.iReader.JNI;

/**
 * Stand-in for the native reader engine's JNIHandler: the host side the engine calls back into.
 * The stand-in engine makes no calls back, so it declares none.
 */
public interface JNIHandler {
}
