/*
 * Checks ZipManifestReader and BinaryXmlParser against the APK at target/app.apk and against small
 * archives written into a temporary folder. The first test decodes the whole manifest to text and
 * looks for its root, package, a permission, an activity, an intent action and the closing tag.
 * The second parses the raw manifest bytes with a visitor and reads typed attribute values from
 * the elements it collects. The third shows that a missing entry, a text manifest and a malformed
 * chunk each end in ParserException.
 */
package apk.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.qihoo360.replugin.ext.parser.exception.ParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parser.BinaryXmlParser;
import parser.ManifestCollector;
import xml.Element;

/** Reads the binary manifest of the APK that the build's aapt step makes from src/main. */
public class ZipManifestReaderTest {
    /**
     * The path is relative to the working directory, so the APK must be at that path before these
     * tests run.
     */
    private static final String APK = "target/app.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decodesPackagePermissionsAndComponents() throws Exception {
        try (ZipManifestReader reader = new ZipManifestReader(APK)) {
            String xml = reader.getXml();
            assertTrue(xml, xml.contains("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""));
            assertTrue(xml, xml.contains("package=\"com.torbedor.tv\""));
            assertTrue(xml, xml.contains("<uses-permission android:name=\"android.permission.INTERNET\">"));
            assertTrue(xml, xml.contains("<activity android:name=\"com.torbedor.tv.MainActivity\""));
            assertTrue(xml, xml.contains("<action android:name=\"android.intent.action.MAIN\">"));
            assertTrue(xml, xml.trim().endsWith("</manifest>"));
            // assertSame and not assertEquals: the second call must return the very String of the
            // first, so a reader decodes its XML once.
            assertSame(xml, reader.getXml());
        }
    }

    @Test
    public void typedAttributeValuesAreResolved() throws Exception {
        byte[] manifest;
        try (ZipManifestReader reader = new ZipManifestReader(APK)) {
            // The bytes are copied into manifest inside the try, so they stay usable after the
            // reader is closed.
            manifest = reader.readFile(ManifestReader.MANIFEST_FILE_NAME);
        }
        Map<String, Element> elements = new HashMap<>();
        BinaryXmlParser parser = new BinaryXmlParser(ByteBuffer.wrap(manifest));
        parser.setVisitor(new ManifestCollector() {
            @Override
            public void onStartTag(Element element) {
                // putIfAbsent keeps the first element of each local name in document order, so a
                // later activity never replaces the first one.
                elements.putIfAbsent(element.getLocalName(), element);
            }
        });
        parser.parse();
        // getIntegerAttribute gives a boxed Integer, so the expected value is boxed too.
        assertEquals(Integer.valueOf(21), elements.get("uses-sdk").getAttributes().getIntegerAttribute("minSdkVersion"));
        assertTrue(elements.get("activity").getAttributes().getBooleanAttribute("exported", false));
        // The theme is a resource reference, written as a hex resource id in the app's own package
        // and not as a resource name.
        assertTrue(elements.get("application").getAttributes().getAttributeValue("theme").startsWith("@0x7f"));
        // An attribute the element lacks gives null, not an empty string.
        assertNull(elements.get("manifest").getAttributes().getAttributeValue("missing"));
    }

    /**
     * The timeout turns a parse that never ends into a failed test instead of a hung run.
     */
    @Test(timeout = 10000)
    public void missingOrTextManifestIsAParserError() throws Exception {
        // This archive holds only a one-byte classes.dex entry and no manifest.
        File noManifest = tmp.newFile("empty.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noManifest))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
        }
        try (ZipManifestReader reader = new ZipManifestReader(noManifest)) {
            // A missing entry is null from readFile, yet getXml throws ParserException instead of
            // returning null.
            assertNull(reader.readFile(ManifestReader.MANIFEST_FILE_NAME));
            assertThrows(ParserException.class, reader::getXml);
        }

        File textManifest = tmp.newFile("text.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(textManifest))) {
            zip.putNextEntry(new ZipEntry(ManifestReader.MANIFEST_FILE_NAME));
            // The manifest entry here is plain text XML, not the binary form the parser reads.
            zip.write("<manifest package=\"x\"/>".getBytes(StandardCharsets.UTF_8));
        }
        try (ZipManifestReader reader = new ZipManifestReader(textManifest)) {
            assertThrows(ParserException.class, reader::getXml);
            // After the failed decode the cached xml field is still null, so a failure leaves
            // nothing cached.
            assertNull(reader.xml);
        }

        byte[] zeroSizedChunk = {3, 0, 8, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // These bytes must end in ParserException; a parser that kept looping on them would fail
        // through the method's timeout instead.
        assertThrows(ParserException.class, new BinaryXmlParser(ByteBuffer.wrap(zeroSizedChunk))::parse);
    }
}
