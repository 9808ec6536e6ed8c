/*
 * Checks BitmapUtil's downscaling and its clockwise rotation on real pixel data, which native
 * graphics mode provides.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void compressScalesDownToAboutOneMegapixel() {
        // 4000x3000 is 11.44 times 1024*1024 pixels, so both sides are divided by its square root,
        // 3.383, and truncated to 1182 and 886.
        Bitmap large = BitmapUtil.compressBitmap(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888));
        assertEquals(1182, large.getWidth());
        assertEquals(886, large.getHeight());

        Bitmap small = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        // Exactly 1024*1024 pixels is not over the limit, so the very same object comes back.
        assertSame(small, BitmapUtil.compressBitmap(small));
    }

    @Test
    public void rotateTurnsClockwise() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(10, 10, Color.RED);

        Bitmap rotated = BitmapUtil.rotateBitmap(bitmap, 90);
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
        // The top left corner goes to the top right.
        assertEquals(Color.RED, rotated.getPixel(89, 10));
        // The result's (10,10) comes from the source's (10,89), which stayed blue.
        assertEquals(Color.BLUE, rotated.getPixel(10, 10));
    }
}
