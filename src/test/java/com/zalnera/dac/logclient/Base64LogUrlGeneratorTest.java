/*
 * Tests Base64LogUrlGenerator against a DataLogSource enum. GET URLs append an encoded query to
 * the source's base URL, with the user info filled into its %s. POST results name the source's key
 * and gzip the data only on request. decode reverses the encoding so the tests can compare plain
 * query strings, and params builds the ordered key-value pairs the generator takes.
 */
package com.zalnera.dac.logclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Base64LogUrlGeneratorTest {

    /**
     * READ's base has a %s slot for the user info, while PLAIN's base holds a bare "100%" that
     * must pass through unchanged when no user info is given. Both sources return the same key
     * bytes.
     */
    enum Source implements DataLogSource {
        READ("https://log.example/%s/read?"), PLAIN("https://log.example/100%/plain?");

        final String baseUrl;

        Source(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public byte[] getKeyBytes() {
            return new byte[]{0x7f, 3, -5};
        }

        @Override
        public String getBaseUrl() {
            return baseUrl;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map.Entry<String, String>[] params(String... kv) {
        // Strings are paired two at a time; integer division drops an odd trailing key, so 3
        // strings give 1 entry.
        Map.Entry<String, String>[] out = new Map.Entry[kv.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = new AbstractMap.SimpleEntry<>(kv[2 * i], kv[2 * i + 1]);
        }
        return out;
    }

    /** Reverses the encoding: Base64, minus the key bytes, then gunzip when compressed. */
    private static String decode(String data, boolean gzipped) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(data);
        byte[] key = Source.READ.getKeyBytes();
        for (int i = 0; i < bytes.length; i++) {
            // Subtracts the key bytes in a cycle, with byte wraparound; with 3 key bytes, index 4
            // uses key[1]. Both sources share the key, so READ's key also decodes PLAIN's output.
            bytes[i] -= key[i % key.length];
        }
        if (gzipped) {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // read returns -1 at end of stream, and the loop stops on any count of 0 or less.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void logUrlCarriesTheShiftedBase64QueryAfterTheFormattedBase() throws Exception {
        Base64LogUrlGenerator gen = new Base64LogUrlGenerator(Source.READ);
        String url = gen.getLogUrl(params("uid", "42", "ev", "open book"), params("page", "7"), "u42");
        String base = "https://log.example/u42/read?";
        assertTrue(url, url.startsWith(base));
        // The two parameter arrays are joined in order into one query, and the space in "open
        // book" appears as "+".
        assertEquals("uid=42&ev=open+book&page=7", decode(url.substring(base.length()), false));
    }

    @Test
    public void postBodyNamesTheSourceAndGzipsOnlyWhenAsked() throws Exception {
        Base64LogUrlGenerator gen = new Base64LogUrlGenerator(Source.READ);
        PostResult gz = gen.getPostResult(params("uid", "42"), params("msg", "\u4e2d"), true, "u42");
        // With user info, the %s is filled and the trailing "?" is left out of the POST URL.
        // "c=gzip" appears only when gzip is requested, and the Chinese character is sent
        // percent-encoded as its UTF-8 bytes.
        assertEquals("https://log.example/u42/read", gz.url);
        String prefix = "key=READ&c=gzip&data=";
        assertTrue(gz.body, gz.body.startsWith(prefix));
        assertEquals("uid=42&msg=%E4%B8%AD", decode(gz.body.substring(prefix.length()), true));

        PostResult plain = gen.getPostResult(params("uid", "42"), null, false);
        // Without user info, the %s stays literal in the URL.
        assertEquals("https://log.example/%s/read", plain.url);
        assertTrue(plain.body, plain.body.startsWith("key=READ&data="));
        assertEquals("uid=42", decode(plain.body.substring("key=READ&data=".length()), false));
    }

    @Test
    public void withoutUserInfoTheBaseIsTakenAsIsAndNoParamsGiveEmptyData() {
        Base64LogUrlGenerator gen = new Base64LogUrlGenerator(Source.PLAIN);
        assertEquals("https://log.example/100%/plain?", gen.getLogUrl(null, null));
        // Null parameters give an empty value after "data=".
        assertEquals("key=PLAIN&data=", gen.getPostResult(null, null, false).body);
    }
}
