/*
 * Shrinks an image file on disk and writes it back out as a JPEG. saveImage asks getSmallBitmap
 * for a bitmap decoded at reduced size. That method reads only the dimensions first, then lets
 * calculateInSampleSize pick a sampling factor and decodes again. The result is written under the
 * source's last path segment in the output directory, and any failure inside saveImage surfaces as
 * a RuntimeException carrying the cause's message.
 */
package com.cmcm.android_plugins.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 原始图片的宽、高
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A factor of 1 means full size and is kept when both sides already fit the target.
        int inSampleSize = 1;

        // 如果任一宽、高大于目标值，则调整采样率
        if (height > reqHeight || width > reqWidth) {
            // 计算水平、竖直采样率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Example with an 800x600 target: a 4000x3000 source gives round(5.0)=5 for both
            // ratios, so 5. A 1000x3000 source gives a height ratio of 5 and a width ratio of
            // round(1.25)=1, so the smaller ratio, 1, is chosen.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // 取两者中较小的采样率
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String pathName, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        // 调用decodeFile只读取图片大小，不加载图片内容
        BitmapFactory.decodeFile(pathName, options);

        // 取合适的压缩率
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // Must be reset, otherwise the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel with no alpha, halving memory compared with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // 根据采样率执行图片压缩
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static String getFileName(String pathName) {
        // An empty path yields "temp" plus the current millis plus "jpg", with no dot before the
        // extension.
        if (pathName.isEmpty()) {
            return "temp" + System.currentTimeMillis() + "jpg";
        }
        // String.split drops trailing empty strings, so "a/b/" yields "b", while a path with no
        // "/" is returned whole.
        String[] strs = pathName.split("/");
        return strs[strs.length - 1];
    }

    public static String saveImage(String filePath, String outDir, int reqWidth, int reqHeight) {
        // An undecodable file gives a null bitmap, which fails at compress and is rethrown as the
        // RuntimeException below.
        final Bitmap bitmap = getSmallBitmap(filePath, reqWidth, reqHeight);
        final String fileName = getFileName(filePath);
        FileOutputStream out = null;
        try {
            File dir = new File(outDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(outDir + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // An existing file of the same name is overwritten, since the stream is opened without
            // append, at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getPath();
        } catch (final Exception e) {
            throw new RuntimeException(" save image fail " + e.getMessage());
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

}
