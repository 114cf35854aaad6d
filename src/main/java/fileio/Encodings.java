/*
 * One shared text charset, UTF-8, for encoding and decoding.
 */
package fileio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Encodings {

    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
