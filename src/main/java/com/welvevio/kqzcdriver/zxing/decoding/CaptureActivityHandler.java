/*
 * Runs the scan loop across two threads. The main-thread handler starts the preview and asks
 * CameraManager for one frame, addressed to DecodeHandler on its own "decode" HandlerThread.
 * DecodeHandler decodes that frame and replies with DECODE_SUCCEEDED (result plus a thumbnail) or
 * DECODE_FAILED. A failure asks for the next frame; a success hands the result to the screen and
 * asks for no more. CameraManager must already be set up with an open camera, or startPreview and
 * the frame request do nothing and the loop never starts.
 */
package com.welvevio.kqzcdriver.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welvevio.kqzcdriver.activity.MipcaActivityCapture;
import com.welvevio.kqzcdriver.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the live scan of the scan screen: starts the preview, has each preview frame decoded on its
 * own thread, asks for the next frame while nothing is found, and hands a found code to the screen
 * on the main thread.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE and QUIT go to the decode thread; DECODE_SUCCEEDED and DECODE_FAILED come back to
     * this handler.
     */
    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;
    static final int QUIT = 4;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * SUCCESS means no frame is pending and a restart is allowed; PREVIEW means a frame request is
     * out; DONE follows quitSynchronously.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaActivityCapture activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The main looper keeps handleMessage, and so the screen's callbacks, on the UI thread
        // whatever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        // No formats given: the reader tries every format it knows.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
        // Set to SUCCESS so the guard in restartPreviewAndDecode lets the first frame request
        // through.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                // The thumbnail is optional; a missing bundle gives handleDecode a null bitmap.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Nothing found in this frame: decode the next one.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
        }
    }

    /** Stops the preview and the decode thread; no result reaches the screen afterwards. */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        // Messages run in order, so a frame already queued is decoded before QUIT stops the
        // looper.
        decodeHandler.obtainMessage(QUIT).sendToTarget();
        try {
            // The wait is capped at 500 ms; a decode still running may post afterwards, and the
            // removals below only clear results queued so far.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Go on with the shutdown.
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }

    /** Decodes the frames on the decode thread. */
    private static final class DecodeHandler extends Handler {
        private final CaptureActivityHandler resultHandler;
        /**
         * Used only on the decode thread, so the reader is never shared across threads.
         */
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(Looper looper, CaptureActivityHandler resultHandler, Map<DecodeHintType, Object> hints) {
            super(looper);
            this.resultHandler = resultHandler;
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case DECODE:
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case QUIT:
                    // Ending the looper lets the HandlerThread finish, which is what join waits
                    // for.
                    Looper.myLooper().quit();
                    break;
            }
        }

        /** The frame's first width x height bytes are its grey levels (NV21's Y plane). */
        private void decode(byte[] data, int width, int height) {
            Result result = null;
            PlanarYUVLuminanceSource source = null;
            // For 640x480 the frame needs at least 307200 bytes (NV21 gives 460800). Null data or
            // a short frame counts as no code, so a new frame is requested.
            if (data != null && width > 0 && height > 0 && data.length >= width * height) {
                source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // No code in this frame.
                } finally {
                    // Reset after every attempt so no state from one frame carries into the next.
                    reader.reset();
                }
            }
            if (result != null) {
                Message message = Message.obtain(resultHandler, DECODE_SUCCEEDED, result);
                Bundle bundle = new Bundle();
                // Source is non-null here because a result is only set inside the guard. The
                // thumbnail is a half-size grey image, e.g. 320x240 for a 640x480 frame.
                int[] pixels = source.renderThumbnail();
                bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
