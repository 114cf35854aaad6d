/*
 * Produces a downscaled, JPEG-recompressed bitmap from an image file. decodeSampledBitmap first
 * reads only the image bounds, then picks an integer sample size from the requested width and the
 * image's orientation. It decodes again with that size from a fresh stream and hands the result to
 * compressBitmap. compressBitmap encodes to JPEG, re-encodes at lower quality while the encoded
 * data exceeds 1500 KB, then decodes those bytes into a new bitmap. An empty path, a non-positive
 * width, a missing file or unreadable bounds yield null.
 */
package ad.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ad.util.AppEnv;

/**
 * @des bitmap compress
 */
public class BitmapUtils {

    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size is measured in whole KB, so the loop runs only from 1501*1024 bytes upward. For
        // example, 1,600,000 bytes gives 1562 and triggers another pass.
        while (baos.toByteArray().length / 1024 > 1500) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Quality falls by 10 after each pass, so successive passes inside the loop encode at
            // 100, 90, 80 and so on.
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap is a new object decoded from the compressed bytes. The input bitmap
        // is left as it was.
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
        if (AppEnv.isDebuggable()) {
            LOG.I("ssp_cache_material", "bitmap size after compress = " + (newBitmap != null ? newBitmap.getByteCount() / 1024 : 0) + "KB");
        }
        return newBitmap;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth) {
        // Rejected before the file is opened.
        if (TextUtils.isEmpty(path) || reqWidth <= 0) return null;
        InputStream inputStream = null;
        try {
            // 第一次解析将inJustDecodeBounds设置为true，获取图片大小
            inputStream = new FileInputStream(path);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeStream(inputStream, null, options);
            int picWidth = options.outWidth;
            int picHeight = options.outHeight;
            // outWidth and outHeight stay -1 when the bounds can't be read. Rejecting zero also
            // keeps the divisions below from dividing by zero.
            if (picWidth == -1 || picHeight == -1 || picWidth == 0 || picHeight == 0) return null;
            // This is the height the image would have at reqWidth. For example, 1500x3000 at
            // reqWidth 540 gives 1080.
            float scaleHeight = reqWidth * 1.0f * picHeight / picWidth;
            long picSize = picWidth * picHeight * 4;
            if (AppEnv.isDebuggable()) {
                LOG.I("ssp_cache_material", "pic width = " + picWidth + ", pic height = " + picHeight
                        + ", size = " + picSize / 1024 + "KB");
            }
            int inSampleSize = 1;
            // Landscape: 2000x1000 with reqWidth 540 gives 2000/540 = 3. Portrait: 3000/1500 = 2.
            // A square image follows the landscape rule.
            if (picWidth >= picHeight && picWidth > reqWidth) {
                inSampleSize = picWidth / reqWidth;
            } else if (picWidth < picHeight && picHeight > scaleHeight) {
                // Because scaleHeight is reqWidth*picHeight/picWidth, this ratio reduces to
                // picWidth/reqWidth, truncated. For example, 1500x3000 at 540 gives 3000/1080 =
                // 2.77, which becomes 2.
                inSampleSize = (int) (picHeight / scaleHeight);
            }
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
            // 第二次解析将inJustDecodeBounds设置为false，将inSampleSize设置为真正的缩放大小
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize; // 设置采样大小
            options2.inDither = true;
            options.inJustDecodeBounds = false;
            options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 关闭第一次解析使用的流
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            // A new stream is needed because the bounds pass has already read the first one.
            inputStream = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options2);
            if (AppEnv.isDebuggable()) {
                LOG.I("ssp_cache_material", "bitmap size before compress = " + (bitmap != null ? bitmap.getByteCount() / 1024 : 0) + "KB "
                        + "inSampleSize " + inSampleSize);
            }
            // Null when the full decode fails; otherwise the sampled bitmap goes through JPEG
            // recompression.
            return bitmap != null ? compressBitmap(bitmap) : null;
        } catch (FileNotFoundException e) {
        } finally {
            // Closes whichever stream is open: the second one, or the first if an exception came
            // before the reopen.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached after a FileNotFoundException, which is swallowed so that a missing file gives
        // null.
        return null;
    }
}
