/*
 * Describes one preloaded file by directory, file name and type, and derives two paths from them:
 * the original file and, for webp, a copy under a rewritten name. Type checks ignore case and
 * group types into image (png, jpg, jpeg), gif, video and webp. Reads go through isFileExists,
 * which rejects every path while dir or fileName is empty, and only image types are decoded or
 * read into memory. getLocalPath is the path callers get, and it creates the webp copy on demand.
 */
package ad.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ad.core.AdLog;
import ad.core.BitmapUtils;
import ad.util.AppEnv;

public class CachedMaterial implements Serializable {
    public static final long serialVersionUID = 3864462841301270105L;
    public static final String TYPE_JPEG = "jpeg";
    public static final String TYPE_PNG = "png";
    public static final String TYPE_JPG = "jpg";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_MP4 = "mp4";
    public static final String TYPE_WEBP = "webp";

    public String dir;
    public String fileName;
    public String fileType;

    /**
     * Returns false for any path while dir or fileName is empty, even if that path exists; the
     * debug log checks existence on its own and can print true in that case.
     */
    private boolean isFileExists(String path) {
        if (AppEnv.isDebuggable()){
            AdLog.logError("ssp_preload_report isExistFile filePath " + path +" exist " + new File(path).exists());
        }
        return !isPathIncomplete() && new File(path).exists();
    }

    private boolean isPathIncomplete() {
        return TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName);
    }

    /**
     * The filePath key holds only dir, not the full path. A null field is left out, because
     * JSONObject.put with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("filePath", dir);
            json.put("fileType", fileType);
            json.put("fileName", fileName);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Produces the copy whose path getLocalPath returns; non-webp types and an already existing
     * copy return at once.
     */
    public void copyToWebp() {
        if (!isWebp()) {
            return;
        }
        //webp 副本已存在时不再复制
        if (isFileExists(getWebpPath())) {
            return;
        }
        String origin = getOriginPath();
        String target = getWebpPath();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(origin);
            fos = new FileOutputStream(target);
            // Each call allocates an 8 MB buffer, and a larger file is copied over several reads.
            byte[] bytesArray = new byte[8 * 1024 * 1024]; // 8MB buffer
            int bytesRead;
            while ((bytesRead = fis.read(bytesArray)) != -1) {
                fos.write(bytesArray, 0, bytesRead);
            }
        } catch (IOException e) {
            // A failed copy is deleted so that isFileExists does not later find a partial file and
            // take it as a finished copy.
            new File(target).delete();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Only png, jpg and jpeg are decoded. Gif, webp and mp4 entries, an incomplete path or a
     * missing file give null; sampling to the requested width is left to BitmapUtils.
     */
    public Bitmap getBitmap(int width) {
        if (isImage()) {
            if (isPathIncomplete()) {
                return null;
            }
            String filePath = getOriginPath();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_preload_report getBitmap-->> filePath " + filePath + " isExistFile "
                        + isFileExists(filePath));
            }
            if (isFileExists(filePath)) {
                return BitmapUtils.decodeSampledBitmap(filePath, width);
            }
        }
        return null;
    }

    /**
     * Reads the whole image file into memory. Non-image types, an incomplete path, a missing file
     * or any read error give null.
     */
    public byte[] getBytes() {
        if (isImage()) {
            if (isPathIncomplete()) {
                return null;
            }
            String pathName = getOriginPath();
            long startTime = System.currentTimeMillis();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_preload_report Before getBpBytesByFile-->> filePath " + pathName + " isExistFile "
                        + isFileExists(pathName));
            }
            if (isFileExists(pathName)) {
                FileInputStream fis = null;
                ByteArrayOutputStream baos = null;
                try {
                    File file = new File(pathName);
                    if (!file.exists()) {
                        return null;
                    }
                    fis = new FileInputStream(file);
                    baos = new ByteArrayOutputStream(8 * 1024 * 1024);
                    byte[] buffer = new byte[8 * 1024 * 1024];
                    int bytesRead;
                    while ((bytesRead = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    if (AppEnv.isDebuggable()) {
                        AdLog.logError("ssp_preload_report startTime " + startTime +
                                " 解析耗时： " + (System.currentTimeMillis() - startTime) + " 毫秒");
                    }
                    return baos.toByteArray();
                } catch (Exception e) {
                    return null;
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_preload_report CacheMetaMaterial -->> getFilePath  isWebp ? " + isWebp()
                    + " webpPath: " + getWebpPath() + " otherFilePath: "
                    + getOriginPath());
        }
        if (isWebp()) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_preload_report isWebpFileExist ? " + isFileExists(getWebpPath()) +
                        " isOriginFileExits " + isFileExists(getOriginPath()));
            }
            // The copy is made only if it is missing and the original exists. The webp path is
            // returned either way, so it may point at no file when the original is also missing or
            // the copy failed.
            if (!isFileExists(getWebpPath()) && isFileExists(getOriginPath())) {
                copyToWebp();
            }
            return getWebpPath();
        } else {
            return getOriginPath();
        }
    }

    public String getFileType() {
        return fileType;
    }

    public String getOriginPath() {
        // Plain concatenation: a null dir or fileName appears as the text null in the path.
        return dir + File.separator + fileName;
    }

    public String getWebpPath() {
        // Dots in the file name become underscores before the .webp suffix; for example, dir /c
        // and fileName a.png give /c/a_png.webp. The result is always longer than the original
        // name, so the two paths differ. fileName must be non-null here.
        return dir + File.separator + fileName.replaceAll("\\.", "_") + ".webp";
    }

    public boolean isGif() {
        return TYPE_GIF.equalsIgnoreCase(fileType);
    }

    public boolean isImage() {
        return TYPE_PNG.equalsIgnoreCase(fileType)
                || TYPE_JPG.equalsIgnoreCase(fileType)
                || TYPE_JPEG.equalsIgnoreCase(fileType);
    }

    public boolean isVideo() {
        return TYPE_MP4.equalsIgnoreCase(fileType);
    }

    public boolean isWebp() {
        return TYPE_WEBP.equalsIgnoreCase(fileType);
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
