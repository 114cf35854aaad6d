/*
 * Reads a file's whole content into a string and replaces a file's content with a string, both in
 * the charset the caller gives, closing the stream whether or not the read or write throws.
 */
package fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Whole-file text reads and writes. A missing file is an IOException (FileNotFoundException).
 */
public class FileIO {

    public static String readText(File file, Charset charset) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file's length at this moment; the loop stops at end of
            // stream, so a file that shrank gives only the bytes read, and growth after this point
            // is not read.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, charset);
        } finally {
            in.close();
        }
    }

    /** Replaces the file's content; a null text writes an empty file. */
    public static void writeText(File file, String text, Charset charset) throws IOException {
        // Opening for output creates a missing file and empties an existing one before anything is
        // written.
        OutputStream out = new FileOutputStream(file);
        try {
            if (text != null) {
                out.write(text.getBytes(charset));
            }
        } finally {
            out.close();
        }
    }
}
