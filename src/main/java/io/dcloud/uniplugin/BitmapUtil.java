/*
 * Static, stateless image helpers used in CameraActivity's capture path, in this order: decode a
 * camera frame's first plane into a Bitmap, rotate it upright, shrink it to about one megapixel,
 * and encode it as JPEG bytes.
 */
package io.dcloud.uniplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class BitmapUtil {

    /**
     * Encodes at JPEG quality 100, so the size is limited only by the dimensions. Returns null if
     * compressing throws.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();

            // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
            // the close above.
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        // 获取原始图片的宽度和高度
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算图片的总像素（百万像素）
        double totalPixels = (width * height) / (1024.0 * 1024.0);

        // 计算缩放比例
        double scaleRatio = 1.0;
        if (totalPixels > 1) {
            scaleRatio = Math.sqrt(totalPixels);
        } else {
            // Images at or below one such unit are returned as the same object, not copied.
            return bitmap;
        }

        // 根据缩放比例计算新的宽度和高度
        int newWidth = (int) (width / scaleRatio);
        int newHeight = (int) (height / scaleRatio);

        // 缩放图片
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     *                        按给定角度旋转图片
     * @param bitmap    原图
     * @param rotate    旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, bitmap.getHeight() / 2f, bitmap.getWidth() / 2f);

        // createBitmap sizes the output to the transformed bounds, so a 90-degree turn of a
        // 4000x3000 bitmap yields 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    public static Bitmap convertImageProxy(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // Rewinding makes the read start at position 0 even if the buffer was read before.
        buffer.rewind();
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);
        // The plane's bytes are decoded as an encoded image; decodeByteArray returns null if they
        // cannot be decoded.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
