/*
 * Drives CameraActivity under Robolectric on an xxhdpi screen (density 3) with native graphics,
 * checking styling from the options extra and its defaults, the back and refused-permission
 * results, how drags resize and move the crop frame, and what a capture returns. Photos reach the
 * page through the camera.photo system property: cameraSees writes a JPEG and names it there, the
 * ImageCapture in this build reads it when a capture runs, and forgetPhoto clears it after each
 * test. Work that other threads post back is waited for with await, which idles the main looper
 * between short sleeps.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import uni.dcloud.io.uniplugin_module.R;

/**
 * The camera page as CameraModule starts it, on a 1080x2400 phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class CameraActivityTest {

    @After
    public void forgetPhoto() {
        // Clearing it means the next test's capture finds no camera.photo and fails unless that
        // test sets its own.
        System.clearProperty("camera.photo");
    }

    /**
     * Opens the page with the intent CameraModule builds, the camera permission granted or not,
     * and runs the main looper until layout and camera setup are done.
     */
    static CameraActivity open(Intent intent, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // The grant or denial is set before the activity is built, so the page's own
            // permission check during setup sees it.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper, so views are laid out and camera work has
        // run before the caller reads anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CameraActivity open(JSONObject options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        // A null options leaves the intent with no options extra at all, which the defaults test
        // contrasts with an empty object.
        if (options != null) {
            intent.putExtra("options", options);
        }
        return open(intent, true);
    }

    /**
     * Runs the main looper, for five seconds at most, until work on other threads has posted
     * back what makes done true.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; the condition is checked first, so a
        // state that is already done returns at once.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails with the given message.
        assertTrue(what, done.getAsBoolean());
    }

    static void awaitFinish(Activity activity) throws InterruptedException {
        await("the page did not close", activity::isFinishing);
    }

    /**
     * Saves the photo as a JPEG for the stand-in camera to capture.
     */
    private static void cameraSees(Bitmap photo) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so colour checks on the result use thresholds rather
            // than exact values.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The ImageCapture reads this property only when its capture task runs, not when the
        // property is set.
        System.setProperty("camera.photo", file.getPath());
    }

    private static int pixel(View view, int x, int y) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void optionsStyleThePage() throws Exception {
        File picture = File.createTempFile("arrow", ".png");
        Bitmap arrow = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        arrow.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            arrow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject options = new JSONObject();
        options.put("backTitle", "Cancel");
        options.put("sureTitle", "Shoot");
        options.put("backButtonbackColor", "#000000");
        options.put("sureButtonbackColor", "#00FF00");
        options.put("backButtonTitleColor", "#FF0000");
        options.put("sureButtontitleColor", "#0000FF");
        options.put("Circle", 20);
        options.put("SelectedTop", 300);
        options.put("Selectedhieght", 500);
        options.put("SelectedLeft", 90);
        options.put("alpha", 0.8f);
        options.put("lineColor", "#FF00FF");
        options.put("hornColor", "#00FFFF");
        options.put("imageURL", picture.getPath());
        CameraActivity activity = open(options);

        Button back = activity.findViewById(R.id.backButton);
        Button take = activity.findViewById(R.id.takePhotoButton);
        assertEquals("Cancel", back.getText().toString());
        assertEquals("Shoot", take.getText().toString());
        assertEquals(Color.RED, back.getCurrentTextColor());
        assertEquals(Color.BLUE, take.getCurrentTextColor());
        GradientDrawable backBg = (GradientDrawable) back.getBackground();
        assertEquals(Color.BLACK, backBg.getColor().getDefaultColor());
        assertEquals(20f, backBg.getCornerRadius(), 0f);
        assertEquals(Color.GREEN, ((GradientDrawable) take.getBackground()).getColor().getDefaultColor());

        View crop = activity.findViewById(R.id.cropView);
        // SelectedLeft is a margin on both sides: 1080 - 2*90 = 900.
        assertEquals(1080 - 2 * 90, crop.getWidth());
        assertEquals(500, crop.getHeight());
        // The frame's top and height take the option values as pixels, unchanged.
        assertEquals(300, crop.getTop());
        // alpha goes to each of the four shading views around the frame.
        for (int id : new int[] {R.id.startShadowView, R.id.topShadowView, R.id.endShadowView, R.id.bottomShadowView}) {
            assertEquals(0.8f, activity.findViewById(id).getAlpha(), 0f);
        }
        // The thirds grid is drawn in the line colour, the corner marks in the horn colour.
        assertEquals(Color.MAGENTA, pixel(crop, 900 / 3, 250));
        assertEquals(Color.CYAN, pixel(crop, 2, 2));
        // The centre lies between the grid lines at 300 and 600 and away from the corners, so
        // nothing is drawn there.
        assertEquals(Color.TRANSPARENT, pixel(crop, 450, 250));

        ImageView arrowIv = activity.findViewById(R.id.arrowIv);
        // The loader decodes on its own thread and posts the bitmap back, so the drawable appears
        // only once await idles the looper.
        await("imageURL was not shown", () -> arrowIv.getDrawable() != null);
    }

    @Test
    public void emptyOrMissingOptionsKeepTheDefaults() {
        JSONObject options = new JSONObject();
        // Empty strings count as absent, as the defaults asserted below show.
        options.put("backTitle", "");
        options.put("sureButtontitleColor", "");
        CameraActivity activity = open(options);
        Button back = activity.findViewById(R.id.backButton);
        Button take = activity.findViewById(R.id.takePhotoButton);
        assertEquals("Back", back.getText().toString());
        assertEquals(Color.WHITE, take.getCurrentTextColor());
        GradientDrawable backBg = (GradientDrawable) back.getBackground();
        // An options object gives the buttons a GradientDrawable; missing colours and radius fall
        // back to #228AFD and 8 dp, which is 24 px at this density.
        assertEquals(Color.parseColor("#228AFD"), backBg.getColor().getDefaultColor());
        assertEquals(ViewUtils.dpToPx(activity, 8), backBg.getCornerRadius(), 0f);
        assertEquals(1000, activity.findViewById(R.id.cropView).getWidth());

        activity = open((JSONObject) null);
        back = activity.findViewById(R.id.backButton);
        assertEquals("Back", back.getText().toString());
        // With no options extra, the button keeps a background that is not a GradientDrawable.
        assertFalse(back.getBackground() instanceof GradientDrawable);
        View crop = activity.findViewById(R.id.cropView);
        // The default frame is 1000x400 px with its top at 200 dp (600 px), the shading fully
        // opaque, and no arrow picture.
        assertEquals(1000, crop.getWidth());
        assertEquals(400, crop.getHeight());
        assertEquals(ViewUtils.dpToPx(activity, 200), crop.getTop());
        assertEquals(1f, activity.findViewById(R.id.topShadowView).getAlpha(), 0f);
        assertNull(((ImageView) activity.findViewById(R.id.arrowIv)).getDrawable());
    }

    @Test
    public void backButtonCancelsThePage() {
        CameraActivity activity = open(new JSONObject());
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedCameraPermissionClosesThePage() {
        // With the permission denied, the page asks for it itself, and getLastRequestedPermission
        // records that request.
        CameraActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class), false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Answers as the system would after a refusal; the page then closes with
        // RESULT_CODE_NO_PERMISSION instead of RESULT_CANCELED.
        activity.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(CameraActivity.RESULT_CODE_NO_PERMISSION, shadowOf(activity).getResultCode());
    }

    @Test
    public void takePhotoReturnsTheFramedPartScaled() throws Exception {
        CameraActivity activity = open(new JSONObject());
        View preview = activity.findViewById(R.id.previewView);
        Rect frame = ((CropView) activity.findViewById(R.id.cropView)).getCropRect();
        // The camera sees twice the preview's pixels: blue under the frame, red elsewhere.
        Bitmap photo = Bitmap.createBitmap(preview.getWidth() * 2, preview.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The frame's rect doubled, so the blue area in the photo is exactly what the frame covers
        // on screen.
        canvas.drawRect(frame.left * 2, frame.top * 2, frame.right * 2, frame.bottom * 2, blue);
        cameraSees(photo);
        // Cleared first, so a result left by an earlier test cannot pass the checks below.
        CameraModule.result = "";

        activity.findViewById(R.id.takePhotoButton).performClick();
        // The capture result arrives through posted work, so awaitFinish pumps the looper until
        // the page finishes.
        awaitFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The page leaves the photo in the static CameraModule.result as Base64 JPEG text.
        byte[] jpeg = Base64.decode(CameraModule.result, Base64.DEFAULT);
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 2000x800 is 1.53 MP, so both sides are divided by its square root, 1.235.
        double ratio = Math.sqrt(2000 * 800 / (1024.0 * 1024.0));
        // 2000/1.2353 and 800/1.2353 truncate to 1619 and 647.
        assertEquals((int) (2000 / ratio), result.getWidth());
        assertEquals((int) (800 / ratio), result.getHeight());
        // These are four points 4 px inside the corners, plus the centre. A misplaced or unscaled
        // crop would put red at one of them, while the inset keeps edge blending out.
        int[][] spots = {{4, 4}, {result.getWidth() - 5, 4}, {4, result.getHeight() - 5},
                {result.getWidth() - 5, result.getHeight() - 5}, {result.getWidth() / 2, result.getHeight() / 2}};
        for (int[] spot : spots) {
            int color = result.getPixel(spot[0], spot[1]);
            // The check is blue high and red low rather than an exact colour, because JPEG loses
            // detail.
            assertTrue("not the framed part at " + spot[0] + "," + spot[1],
                    Color.blue(color) > 200 && Color.red(color) < 60);
        }
    }

    @Test
    public void aFrameWiderThanTheScreenIsCutAtItsEdges() throws Exception {
        CameraActivity activity = open(new JSONObject());
        // A left-edge drag widens the frame on both sides: 1000 + 2*100 = 1200.
        drag(activity.findViewById(R.id.cropView), 0, 200, -100, 0);   // 1200 px on a 1080 px screen
        // The photo matches the 1080x2400 screen, so the frame runs past both of its sides; the
        // test asks only that capture still succeeds.
        cameraSees(Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888));

        activity.findViewById(R.id.takePhotoButton).performClick();
        awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void tapBeforeTheCameraIsBoundKeepsThePageOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only create runs for now, so the tap below can be queued ahead of the rest of setup.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
        CameraActivity activity = controller.get();
        // Queued behind the page's camera setup, the tap comes once the button is set up and
        // before the provider has bound the camera.
        activity.findViewById(R.id.arrowIv).post(() -> activity.findViewById(R.id.takePhotoButton).performClick());
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture is asked for before binding, so it fails, and the page stays open rather
        // than returning a result.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dragsResizeAndMoveTheFrame() {
        CameraActivity activity = open(new JSONObject());
        CropView crop = activity.findViewById(R.id.cropView);
        int top = crop.getTop();

        drag(crop, 0, 200, -30, 0);         // left edge 30 px outwards
        // The left edge moves both sides: 1000 + 2*30 = 1060.
        assertEquals(1060, crop.getWidth());
        drag(crop, 1060, 0, -20, -25);      // top right corner
        // The corner moved 20 px in and 25 px up. Width shrinks on both sides, 1060 - 2*20 = 1020,
        // while height grows on one side only, 400 + 25 = 425.
        assertEquals(1020, crop.getWidth());
        assertEquals(425, crop.getHeight());
        drag(crop, 500, 212, 40, 100);      // inside: moves down only
        assertEquals(1020, crop.getWidth());
        // A move sets topMargin, and the 40 px sideways is ignored.
        assertEquals(top + 100, ((ViewGroup.MarginLayoutParams) crop.getLayoutParams()).topMargin);
        // getTop matches only after the layout that drag's final idle runs.
        assertEquals(top + 100, crop.getTop());
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Events are dispatched straight to the view, so x and y are in its own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets the layout the drag requested happen before the caller reads sizes and positions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
