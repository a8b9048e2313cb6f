/*
 * Scans QR codes in two ways: live through the camera preview, or by decoding a picture chosen
 * from the album. The camera path starts in onResume or surfaceCreated, whichever finds the
 * surface ready, opens the camera through CameraManager and creates a CaptureActivityHandler. A
 * live result comes back through handleDecode, which beeps, vibrates and passes the text on. The
 * album path resolves the picked image to a file path, decodes it on a worker thread and posts the
 * outcome to resultHandler. Both paths end in processResult, which acts only on recommendation
 * links.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.utils.ImageUtils;
import com.welvevio.kqzcdriver.zxing.camera.CameraManager;
import com.welvevio.kqzcdriver.zxing.decoding.CaptureActivityHandler;
import com.welvevio.kqzcdriver.zxing.decoding.InactivityTimer;
import com.welvevio.kqzcdriver.zxing.decoding.RGBLuminanceSource;
import com.welvevio.kqzcdriver.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描二维码：支持相机实时扫描和从相册选择图片解码。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

	public static final String TAG = MipcaActivityCapture.class.getSimpleName();
	/**
	 * Non-null only between a successful initCamera and onPause; getHandler returns it, so callers
	 * can receive null.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * True while the preview surface exists; decides whether onResume opens the camera directly or
	 * waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private ViewfinderView viewfinderView;
	/**
	 * Written by the decode worker thread before it posts its message, and read by resultHandler
	 * afterwards.
	 */
	private Bitmap scanBitmap;
	private static final int MSG_PREVIEW_READY = 100;
	/**
	 * For the album decode, msg.obj carries the decoded text on success and the toast text on
	 * failure.
	 */
	private static final int MSG_DECODE_SUCCEED = 300;
	private static final int MSG_DECODE_FAILED = 303;
	private String photoPath;

	// 处理相册图片的解码结果
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The wait dialog is hidden for every message, so it closes whether decoding succeeded
			// or failed.
			hideWaitDialog();
			switch (msg.what) {
				case MSG_DECODE_SUCCEED :
					processResult((String) msg.obj, scanBitmap);
					break;
				case MSG_DECODE_FAILED :
					Toast.makeText(MipcaActivityCapture.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_capture;
	}

	@Override
	protected void initTitle() {
		setTitleText("扫一扫");
		showBackButton();
		setCompleteText("相册");
		showCompleteButton();
	}

	// 选择相册图片
	@Override
	public void complete(View view) {
		super.complete(view);
		ImageUtils.openAlbum(this);
	}

	@Override
	protected void initViews() {
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void reload() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 16 with RESULT_OK is handled; any other result does nothing here.
		if (requestCode == 16 && resultCode == RESULT_OK) {
			if (data.getData() == null) {
				showLongToast("选择照片失败");
				return;
			}
			// Three ImageUtils lookups are tried in turn, each only if the previous one returned
			// null. If all three fail, a read-failure toast is shown and no decoding starts.
			photoPath = ImageUtils.getImagePath(data.getData());

			if (photoPath == null) {
				photoPath = ImageUtils.queryImagePath(this, data.getData());
			}

			if (photoPath == null) {
				photoPath = ImageUtils.resolveImagePath(data.getData(), MipcaActivityCapture.this);
			}
			if (photoPath == null) {
				showLongToast("读取照片失败");
				return;
			}
			// The dialog cannot be cancelled, so it stays up until resultHandler hides it when the
			// worker's message arrives.
			showWaitDialog("正在扫描...").setCancelable(false);
			// Decoding runs off the UI thread. resultHandler was created with the activity on its
			// main thread, so the posted results are handled there.
			new Thread(new Runnable() {
				@Override
				public void run() {

					Result result = decodeQrCode(photoPath);
					if (result != null) {
						Message m = resultHandler.obtainMessage();
						m.what = MSG_DECODE_SUCCEED;
						m.obj = result.getText();
						resultHandler.sendMessage(m);
					} else {
						Message m = resultHandler.obtainMessage();
						m.what = MSG_DECODE_FAILED;
						m.obj = "扫描失败";
						resultHandler.sendMessage(m);
					}
				}
			}).start();
		}
	}

	/**
	 * Returns null for an empty path, or when the reader throws a NotFound, Checksum or Format
	 * exception, which is printed and swallowed; scanBitmap is set either way once a path is
	 * given.
	 */
	public Result decodeQrCode(String photoPath) {
		Result result = null;
		if (!TextUtils.isEmpty(photoPath)) {
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			hints.put(DecodeHintType.CHARACTER_SET, "UTF8");

			scanBitmap = ImageUtils.loadBitmap(photoPath);
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			// HybridBinarizer turns the luminance data into the black-and-white matrix that
			// QRCodeReader decodes; only the QR format is tried.
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();

			try {
				result = reader.decode(bitmap1, hints);

			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived from an earlier resume, the camera opens now; otherwise
		// surfaceCreated opens it once the callback fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Both are passed as null to the CaptureActivityHandler that initCamera creates.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer mode turns the beep off for this resume; vibration stays on
		// regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and nulled before the camera closes, so the next initCamera
		// creates a fresh one.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Entry point for a live camera result. It resets the inactivity timer, gives feedback, then
	 * hands the text on; album results reach processResult without beep or vibration.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		processResult(rawResult.getText(), barcode);
	}

	private void processResult(String result, Bitmap barcode) {
		// An empty result only shows a toast and keeps the scanner open. Any non-empty text
		// finishes the activity after either opening the page or showing the invalid-code toast.
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
		} else {
			// Both substrings must be present: text with carhail.example and ...&no=A12 qualifies,
			// while a link without &no= gets the invalid-code toast.
			if (result.contains("carhail.example") && result.contains("&no=")) {// 推荐链接
				openRecommendPage(result);
			} else {

				showLongToast("无效二维码");

			}

			finish();
		}
	}

	// 打开推荐会员页面
	private void openRecommendPage(String result) {
		// Takes everything after the last '=' in the whole text, so ...&no=A12 gives A12. A text
		// ending in '=' gives an empty number, which the check below also accepts.
		String recommendNo = result.substring(result.lastIndexOf("=") + 1);
		// Only numbers starting with A or a, or empty ones, open the page; any other number shows
		// the driver-code toast. The page opens only when global data is available, and the
		// activity finishes either way.
		if (recommendNo.startsWith("A") || recommendNo.startsWith("a") || TextUtils.isEmpty(recommendNo)) {
			// 扫描推荐会员网址
			if (AppCacheManager.getInstance().getGlobalData(true) != null) {
				startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).join_member_page + "&recommendNo=" + recommendNo));
			}
		} else {
			showShortToast("请扫描司机端二维码");
		}
	}

	/**
	 * If opening the camera throws, the method returns without creating a handler, so no live
	 * decoding runs until the next successful call.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Reset so the next onResume registers the callback again instead of opening the camera on
		// a surface that is gone.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	private void initBeepSound() {
		// The player is built once and reused. If loading the beep fails it stays null, and
		// playBeepAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Volume keys adjust the music stream, which the beep plays on at 0.10 of full volume
			// on both channels.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION_MS = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms on each live scan result.
			vibrator.vibrate(VIBRATE_DURATION_MS);
		}
	}

	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each beep so the next start plays it from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
