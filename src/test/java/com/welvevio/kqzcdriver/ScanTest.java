/*
 * Exercises the QR scan screen through both of its inputs: a preview frame handed to the camera's
 * preview callback, and a PNG returned as the result of the album picker. Both build their codes
 * with ZXing's QRCodeWriter, so the screen's decoder reads real codes. The camera path writes the
 * code into the luminance plane of an NV21 frame sized to the camera's preview size. Each scan
 * ends with the screen finishing, after which the test reads either the page it started or the
 * latest toast.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.activity.MipcaActivityCapture;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The QR scan screen: a code seen by the camera or picked from the album. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** The device plays the screen's beep sound (a fifth of a second). */
    @Before
    public void mediaPlays() {
        // Gives every data source a length of 200 ms and no preparation delay, so the screen's
        // beep can be prepared and played by the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void idle() {
        // Runs whatever the screens left queued on the main looper, so nothing posted leaks into
        // the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDriverCodeSeenByTheCameraOpensTheMemberPage() throws Exception {
        // Loads the global data; the URL expected below is built from its join_member_page.
        ApiSession.loadGlobalData();
        Activity screen = new AppHost().start(MipcaActivityCapture.class);
        // The device makes the preview surface; the screen then opens the camera on it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Every callback registered on the fake holder is told the surface exists, by hand, with
        // that same holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        // CameraManager keeps the opened camera in a private field; reflection reads it so the
        // frame can go through that camera's shadow at the preview size it reports.
        Field open = CameraManager.class.getDeclaredField("camera");
        open.setAccessible(true);
        Camera camera = (Camera) open.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(nv21("https://carhail.example/share?type=Driver&no=A123", size.width, size.height));

        // Waits up to 5 s for the screen to finish after the frame is handed over.
        assertTrue(ApiSession.until(screen::isFinishing, 5000));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        // The driver code opens an HtmlActivity at join_member_page with the code's no value
        // appended as recommendNo; for no=A123 that is the page followed by &recommendNo=A123.
        assertEquals(AppCacheManager.getInstance().getGlobalData(false).join_member_page + "&recommendNo=A123",
                page.getStringExtra("url"));
    }

    @Test
    public void onlyADriverRecommendationCodeIsOpened() throws Exception {
        // Two refusals with different toasts: the first code differs from the accepted one only in
        // its host, the second only in its no value.
        assertEquals("无效二维码", pickFromAlbum("https://other.example/share?type=Driver&no=A123"));
        assertEquals("请扫描司机端二维码", pickFromAlbum("https://carhail.example/share?type=Driver&no=B77"));
    }

    /** Picks a picture of a code from the album on a new scan screen; the toast it shows. */
    private static String pickFromAlbum(String text) throws Exception {
        Activity screen = new AppHost().start(MipcaActivityCapture.class);
        // The title's complete button starts the album picker for a result; its intent is kept so
        // the result is delivered for that same request.
        screen.findViewById(R.id.title_complete).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        // A 300×300 matrix is drawn pixel by pixel, set modules opaque black and the rest opaque
        // white, then saved as a lossless PNG in the cache directory.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick comes back as RESULT_OK with a file Uri to the PNG as its data.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(ApiSession.until(screen::isFinishing, 5000));
        // Read after the screen has finished, so it is the toast of this pick.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A preview frame (NV21) showing the code: its Y plane black on white, the colour planes neutral. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        // The code is square, sized to the shorter side and centred; for example 640×480 gives a
        // 480 code at left 80, top 0.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full Y plane of width*height bytes followed by interleaved chroma at a
        // quarter resolution, so 1.5 bytes a pixel; 640×480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Y 255 is white; the chroma bytes from width*height on are set to 128, the neutral value,
        // so the frame has no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only dark modules are written, as Y 0, at row top+y and column left+x of the
                // luminance plane.
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
