package app.util;

import java.io.File;

/**
 * File helpers of the download records: size, existence, delete and rename of a path.
 */
public class FileUtils {

    /**
     * Size in bytes of the file at path, 0 when it does not exist or is not a plain file.
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Moves from to to, replacing a file already at to.
     */
    public static boolean renameFile(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = new File(to);
        if (dst.exists()) {
            dst.delete();
        }
        return src.renameTo(dst);
    }
}
