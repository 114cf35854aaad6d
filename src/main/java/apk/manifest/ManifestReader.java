/*
 * Lazily turns a binary-encoded AndroidManifest.xml into XML text. On its first call, getXml gets
 * the bytes through the subclass's readFile and runs them through a BinaryXmlParser with a
 * ManifestCollector visitor. It then caches the resulting string in xml.
 */
package apk.manifest;

import parser.BinaryXmlParser;
import parser.ManifestCollector;
import parser.XmlEventVisitor;

import com.qihoo360.replugin.ext.parser.exception.ParserException;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class ManifestReader implements Closeable {
    public static final String MANIFEST_FILE_NAME = "AndroidManifest.xml";

    public String xml;

    /**
     * Subclasses return the raw bytes of the named entry, or null when it is absent, which
     * parseManifest turns into a ParserException.
     */
    public abstract byte[] readFile(String fileName) throws IOException;

    private void parseManifest() throws IOException {
        ManifestCollector collector = new ManifestCollector();
        byte[] manifestData = this.readFile("AndroidManifest.xml");
        if (manifestData == null) {
            throw new ParserException("Manifest file not found");
        } else {
            this.decodeManifest(manifestData, collector);
            this.xml = collector.getXml();
        }
    }

    private void decodeManifest(byte[] data, XmlEventVisitor visitor) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        BinaryXmlParser binaryXmlParser = new BinaryXmlParser(byteBuffer);
        binaryXmlParser.setVisitor(visitor);
        binaryXmlParser.parse();
    }

    /**
     * Parsing runs whenever the cached xml is still null, so a parse that failed is tried again on
     * the next call.
     */
    public String getXml() throws IOException {
        if (this.xml == null) {
            this.parseManifest();
        }

        return this.xml;
    }

    @Override
    public void close() throws IOException {
    }
}
