/*
 * Supplies ManifestReader with entry bytes read from an APK opened as a ZipFile, which stays open
 * until close.
 */
package apk.manifest;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipManifestReader extends ManifestReader implements Closeable {
    public final ZipFile zipFile;

    public ZipManifestReader(String apkPath) throws IOException {
        this(new File(apkPath));
    }

    /**
     * Opens the archive at once, so a missing or non-zip file fails here with an IOException
     * rather than later in getXml.
     */
    public ZipManifestReader(File apkFile) throws IOException {
        this.zipFile = new ZipFile(apkFile);
    }

    /**
     * Reads up to 8192 bytes at a time until read returns -1, then returns the collected bytes; a
     * 20000-byte entry may arrive as 8192, 8192 and 3616. Both streams are closed in finally
     * blocks, even on failure.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        byte[] arrayBuf;
        try {
            ByteArrayOutputStream bos = null;

            try {
                arrayBuf = new byte[8192];
                bos = new ByteArrayOutputStream();

                while (true) {
                    int len = inputStream.read(arrayBuf);
                    if (len == -1) {
                        arrayBuf = bos.toByteArray();
                        return arrayBuf;
                    }

                    bos.write(arrayBuf, 0, len);
                }
            } finally {
                if (bos != null) {
                    bos.close();
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public byte[] readFile(String fileName) throws IOException {
        // getEntry gives null for a missing name, and that null is returned as is rather than
        // raised as an exception.
        ZipEntry zipEntry = this.zipFile.getEntry(fileName);
        if (zipEntry == null) {
            return null;
        } else {
            InputStream inputStream = this.zipFile.getInputStream(zipEntry);
            return readAllBytes(inputStream);
        }
    }

    @Override
    public void close() throws IOException {
        // Calls the no-op base close first, then releases the zip; readFile cannot be used after
        // this.
        super.close();
        this.zipFile.close();
    }
}
