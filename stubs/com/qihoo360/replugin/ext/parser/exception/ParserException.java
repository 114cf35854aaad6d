// Stand-in for RePlugin's bundled apk-parser exception (the RePlugin host library is not served by any registry):
// an unchecked error for input that is not a readable binary manifest.
package com.qihoo360.replugin.ext.parser.exception;

public class ParserException extends RuntimeException {
    public ParserException(String msg) {
        super(msg);
    }
}
