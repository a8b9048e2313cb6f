/*
 * Base activity that the app's screens extend. onCreate caches the resources and the
 * KQDriverApplication instance and registers the activity with ActivityTracker; subclasses then
 * build their views and call the title-bar helpers. It is also the HttpCallback for the request
 * stored in httpRequest: each success, HTTP error or failure dismisses the progress dialog,
 * cancels that request and quits its looper, and errors are reported by setting errorMessage and
 * posting message 100 to errorHandler. Opening a file either starts an existing copy under
 * /KQDriver/ on external storage or downloads it on a DownloadThread. onDestroy clears pending
 * error messages, flags any download as cancelled and dismisses both dialogs.
 */
package com.welvevio.kqzcdriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.model.Options;
import com.lyuzhuo.net.http.HttpCallback;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.ActivityTracker;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;
import com.lyuzhuo.util.IntentUtils;
import com.stats.agent.PageStatistics;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class SuperActivity extends Activity implements View.OnClickListener, HttpCallback {
    protected LinearLayout layoutBack;
    protected ImageView imageViewBack, imageViewSearch;
    protected PopupWindow takePhotoPopup;
    protected Button buttonTakePhoto, buttonPhotoAlbum;
    /**
     * The request that the callbacks below cancel, so subclasses assign each new request here for
     * those callbacks to reach it.
     */
    protected HttpRequest httpRequest;
    protected boolean loading;

    /**
     * Starts empty, so showErrorOrDefault falls back to the generic data-error text until setError
     * or onHttpError fills it.
     */
    protected String errorMessage = "";
    ErrorHandler errorHandler = new ErrorHandler(this);
    protected Handler uiHandler = new UiHandler(this);
    private Handler downloadHandler = new DownloadHandler(this);

    /**
     * msg.arg1 carries the percentage shown in the dialog. Updates that arrive after the dialog is
     * dismissed do nothing, because the field is null by then.
     */
    private void updateDownloadProgress(Message msg) {
        if (downloadDialog != null) {
            downloadDialog.setMessage("已下载" + msg.arg1 + "%");
        }
    }

    /**
     * Static package-private entry points, like the others below, let other classes in this
     * package that hold an activity reference reach its private callbacks.
     */
    static void notifyDownloadFailed(SuperActivity activity) {
        activity.onDownloadFailed();
    }

    static void notifyDownloadProgress(SuperActivity activity, Message msg) {
        activity.updateDownloadProgress(msg);
    }

    public KQDriverApplication app;
    public Resources resources;
    public SpeechSynthesizer speechSynthesizer;
    public Dialog progressDialog;
    private ProgressDialog downloadDialog;

    /**
     * Stores the display size in KQDriverApplication's static fields. It runs on every onResume,
     * so the values follow the current orientation, and showImagePopup scales to the current
     * width.
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        KQDriverApplication.screenWidth = width;
        KQDriverApplication.screenHeight = height;
        KQDriverApplication.screenDensity = metrics.density;
    }

    private void onDownloadFinished(Message msg) {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }

        // msg.obj carries the bare file name. The renamed file is then opened with whichever app
        // handles it, and if no app can, a toast is shown instead of crashing.
        String fileName = msg.obj.toString();

        renameTempFile(fileName);

        Intent intent = IntentUtils.createOpenFileIntent(Environment.getExternalStorageDirectory() + "/KQDriver/" + msg.obj.toString());

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            showToast("无法打开文件");
        }
    }

    static void notifyShowError(SuperActivity activity) {
        activity.showErrorOrDefault();
    }

    static void notifyDownloadFinished(SuperActivity activity, Message msg) {
        activity.onDownloadFinished(msg);
    }

    static void notifyHideKeyboard(SuperActivity activity) {
        activity.hideKeyboard();
    }

    private void downloadFile(String url) {
        String fileName = FileUtils.getFileName(url);

        if (fileName.length() > 0) {
            // Reset before the thread starts, so a cancel from an earlier download does not stop
            // this one; onDestroy sets it back to true.
            downloadCancelled = false;
            // The dialog is indeterminate and cancelable, and its cancel listener is given this
            // activity.
            downloadDialog = ProgressDialog.show(this, "正在下载", "已下载0%", true, true);
            downloadDialog.show();
            downloadDialog.setOnCancelListener(new DownloadCancelListener(this));

            new DownloadThread(this, url, fileName).start();
        } else {
            showToast("文件名无效");
        }
    }

    private void renameTempFile(String fileName) {
        // The download is expected at the name plus ".tmp" next to the final path. Renaming it to
        // the bare name is what later lets openFile find it with FileUtils.exists and open it
        // directly.
        String filePath = Environment.getExternalStorageDirectory() + "/KQDriver/" + fileName;
        File tempFile = new File(filePath + ".tmp");
        tempFile.renameTo(new File(filePath));
    }

    private void onDownloadFailed() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }

        showToast("下载失败");
    }

    private void showErrorOrDefault() {
        // Null and empty both count as no message.
        if (errorMessage != null && errorMessage.length() > 0) {
            this.showToast(this.errorMessage);
        } else {
            this.showToastRes(R.string.dataError);
        }
    }

    private void hideKeyboard() {
        try {
            // With no focused view there is no window token to hide the keyboard from, so nothing
            // happens; any exception is swallowed.
            View view = getCurrentFocus();

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * speak calls speechSynthesizer directly, so this must run before the first speak.
     */
    public void initSpeech(Context context) {
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);

        speechSynthesizer.setParameter("voice_name", "xiaoyan");
        speechSynthesizer.setParameter("speed", "50");
        speechSynthesizer.setParameter("volume", "80");
        speechSynthesizer.setParameter("pitch", "50");
    }

    /**
     * Builds an empty-state view for a list. Types 0 to 5 pick a picture, 6 hides the picture, and
     * any other value keeps the layout's default image; message fills the text.
     */
    public void showEmptyView(ListView listvView, String message, int type) {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 从布局文件中获取结果显示布局
        View view = mInflater.inflate(R.layout.item_listview_empty, null, true);
        TextView textViewEmpty = (TextView) view.findViewById(R.id.textViewEmpty);
        ImageView imageViewEmpty = (ImageView) view.findViewById(R.id.imageViewEmpty);

        if (type == 0) {
            imageViewEmpty.setImageResource(R.mipmap.closed_car);
        } else if (type == 3) {
            imageViewEmpty.setImageResource(R.mipmap.img_record);
        } else if (type == 1) {
            imageViewEmpty.setImageResource(R.mipmap.empty);
        } else if (type == 2) {
            imageViewEmpty.setImageResource(R.mipmap.empty1);
        } else if (type == 4) {
            imageViewEmpty.setImageResource(R.mipmap.img_order);
        } else if (type == 5) {
            imageViewEmpty.setImageResource(R.mipmap.img_money1);
        } else if (type == 6) {
            imageViewEmpty.setVisibility(View.GONE);
        }

        textViewEmpty.setText(message);
        // The view fills the width. The list's previous empty view is removed before the new one
        // is added, so calling this again replaces it instead of stacking another view in the
        // list's parent, which must be a ViewGroup.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) listvView.getParent()).removeView(listvView.getEmptyView());
        ((ViewGroup) listvView.getParent()).addView(view);
        // Starts hidden; setEmptyView then lets the ListView show it only while its adapter is
        // empty.
        view.setVisibility(View.GONE);
        listvView.setEmptyView(view);
    }

    protected void initViews() {
    }

    /**
     * These open helpers start the target with no extra, with an int under "type", or with a
     * string under "no".
     */
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityWithType(Class<?> cls, int type) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("type", type);

        startActivity(intent);
    }

    public void openActivityWithNo(Class<?> cls, String no) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("no", no);

        startActivity(intent);
    }

    /**
     * Reuses an existing dialog, and the text is set only when the dialog is built. A later call
     * with different content therefore shows the earlier text until dismissProgress clears the
     * field. Exceptions from building or showing the dialog are swallowed.
     */
    public void showProgress(String content) {
        try {
            if (progressDialog == null) {
                progressDialog = new Dialog(this, R.style.customDialog);

                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.item_progress_dialog, null);
                ((TextView) view.findViewById(R.id.textViewContent)).setText(content);

                progressDialog.setContentView(view);
                progressDialog.show();
                progressDialog.setOnCancelListener(new DialogCancelListener(this));
            } else {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void speak(String text, SynthesizerListener listener) {
        speechSynthesizer.startSpeaking(text, listener);
    }

    /**
     * Passes the page through app.options rather than intent extras, so WebContentActivity sees
     * whatever values were set last.
     */
    public void openWebContent(String title, String content, String url) {
        app.options = new Options();
        app.options.title = title;
        app.options.content = content;
        app.options.url = url;
        startActivity(new Intent(this, WebContentActivity.class));
    }

    /**
     * The confirm screen's answer comes back to onActivityResult under requestCode.
     */
    public void openConfirmActivity(String leftStr, String rightStr, String info, int requestCode) {
        Intent intent = new Intent(this, CommonConfirmActivity.class);

        intent.putExtra("leftStr", leftStr);
        intent.putExtra("rightStr", rightStr);
        intent.putExtra("info", info);

        startActivityForResult(intent, requestCode);
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * errorMessage is set before message 100 is posted, so whatever errorHandler does with that
     * message sees the new text.
     */
    public void setError(String error) {
        this.errorMessage = error;
        this.errorHandler.sendEmptyMessage(100);
    }

    public void showNetworkWaiting() {
        this.showProgress("正在联网中，请耐心等待...");
    }

    public void showTitleRes(int resId) {
        showTitle(this.resources.getString(resId));
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Clearing the field makes the next showProgress build a fresh dialog with its own text.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The right title button is optional; if the layout lacks it, nothing happens. Its clicks go
     * to onClick.
     */
    protected void initRightButton(String text) {
        buttonTitleRight = (Button) this.findViewById(R.id.buttonTitleRight);

        if (buttonTitleRight != null) {
            buttonTitleRight.setText(text);
            buttonTitleRight.setVisibility(View.VISIBLE);
            buttonTitleRight.setOnClickListener(this);
        }
    }

    /**
     * The back listener is attached only when the back image exists in the layout; onClick then
     * finishes the activity for that view.
     */
    protected void initBackButton() {
        layoutBack = (LinearLayout) this.findViewById(R.id.layoutBack);
        imageViewBack = (ImageView) this.findViewById(R.id.imageViewBack);

        if (imageViewBack != null) {
            imageViewBack.setVisibility(View.VISIBLE);
            this.layoutBack.setOnClickListener(this);
        }
    }

    public void showTitle(String title) {
        TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);

        if (textViewTitle != null) {
            textViewTitle.setText(title);
        }
    }

    protected void initSearchButton() {
        imageViewSearch = (ImageView) this.findViewById(R.id.imageViewSearch);
        imageViewSearch.setVisibility(View.VISIBLE);
        imageViewSearch.setOnClickListener(this);
    }

    protected void initData() {
    }

    protected Button buttonTitleRight;

    /**
     * Subclasses call this before parsing. Marking the request cancelled and quitting its looper
     * ends that looper's message loop once a reply has arrived.
     */
    @Override
    public void onSuccess(byte type, String data) {
        dismissProgress();

        if (httpRequest != null) {
            httpRequest.cancelled = true;

            if (httpRequest.looper != null) {
                httpRequest.looper.quit();
            }
        }
    }

    protected void openFile(String url) {
        try {
            if (FileUtils.isSdCardMounted()) {
                String fileName = FileUtils.getFileName(url);

                if (FileUtils.exists("/KQDriver/", fileName)) {
                    Intent intent = IntentUtils.createOpenFileIntent(Environment.getExternalStorageDirectory() + "/KQDriver/" + fileName);

                    startActivity(intent);
                } else {
                    downloadFile(url);
                }
            } else {
                FileUtils.openCachedFile(this, url);
            }
        } catch (Exception ex) {
            showToast("无法打开文件");
        }
    }

    /**
     * The take-photo and album buttons report to this activity's onClick. The cancel button and
     * taps on the popup view use listener objects that are given this activity.
     */
    protected void showTakePhotoPopup() {
        View view = getLayoutInflater().inflate(R.layout.popup_take_photo, null);

        takePhotoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        takePhotoPopup.setBackgroundDrawable(new BitmapDrawable());
        takePhotoPopup.setFocusable(true);
        takePhotoPopup.setOutsideTouchable(true);

        buttonTakePhoto = (Button) view.findViewById(R.id.buttonTakePhoto);
        buttonPhotoAlbum = (Button) view.findViewById(R.id.buttonPhotoAlbum);

        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

        buttonTakePhoto.setOnClickListener(this);
        buttonPhotoAlbum.setOnClickListener(this);
        buttonCancel.setOnClickListener(new TakePhotoCancelListener(this));

        view.setOnClickListener(new PopupDismissListener(this));

        takePhotoPopup.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onHttpError(int errorCode) {
        dismissProgress();

        if (httpRequest != null) {
            httpRequest.cancelled = true;

            if (httpRequest.looper != null) {
                httpRequest.looper.quit();
            }
        }

        // Only 401, 404 and 501 set a text here. Any other code leaves errorMessage as it was,
        // which may be empty.
        switch (errorCode) {
            case 401:
                errorMessage = "验证失败";
                break;
            case 404:
                errorMessage = "验证失败";
                break;
            case 501:
                errorMessage = "服务器内部错";
                break;
            default:
                break;
        }

        this.errorHandler.sendEmptyMessage(100);
    }

    @Override
    public void onFailure(String content) {
        dismissProgress();
        showToast(content);

        if (httpRequest != null) {
            httpRequest.cancelled = true;

            if (httpRequest.looper != null) {
                httpRequest.looper.quit();
            }
        }
    }

    /**
     * loading is cleared before LoadingThread starts with this activity.
     */
    protected void startLoading() {
        loading = false;

        new LoadingThread(this).start();
    }

    protected void showImagePopup(String url) {
        // The default bitmap is used when url is null or empty, or when loadBitmap returns nothing
        // right away. It is also handed to ImageClickListener.
        Bitmap bmp = BitmapFactory.decodeResource(resources, R.mipmap.defaultheader);
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 从布局文件中获取结果显示布局
        View view = mLayoutInflater.inflate(R.layout.popup_image, null, true);
        RelativeLayout layoutPopup = (RelativeLayout) view.findViewById(R.id.layoutPopup);
        PhotoView photoView = new PhotoView(this);

        layoutPopup.addView(photoView, -1, -1);

        Bitmap image = null;

        // The cache key comes from FileUtils.getCacheName(url), and the ImageLoadListener is given
        // the PhotoView.
        if (url != null && url.length() > 0) {
            String key = FileUtils.getCacheName(url);
            image = KQDriverApplication.imageLoader.loadBitmap(key, new ImageLoadListener(this, photoView));
        }

        if (image != null) {
            // Either bitmap is scaled with BitmapUtils.scaleBitmap to the screen width recorded in
            // initScreenMetrics.
            photoView.setImageBitmap(BitmapUtils.scaleBitmap(image, KQDriverApplication.screenWidth));
        } else {
            photoView.setImageBitmap(BitmapUtils.scaleBitmap(bmp, KQDriverApplication.screenWidth));
        }

        imagePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imagePopup.setFocusable(true);
        imagePopup.setBackgroundDrawable(new BitmapDrawable());
        imagePopup.showAtLocation((View) findViewById(R.id.title), Gravity.TOP, 0, 0);

        view.setOnClickListener(new ImageClickListener(this, bmp));
    }

    PopupWindow imagePopup;

    /**
     * Called when a request starts: the waiting dialog appears first, then the loading thread
     * starts.
     */
    @Override
    public void onLoadStart() {
        this.showNetworkWaiting();
        this.startLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled here; subclasses call super.onClick first and then test
        // their own views.
        if (v == layoutBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // app and resources are assigned here, so subclasses can use them only after calling
        // super.onCreate.
        app = (KQDriverApplication) getApplication();
        ActivityTracker.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 100 so that no error is shown for a destroyed activity.
        errorHandler.removeCallbacksAndMessages(null);
        downloadCancelled = true;
        dismissProgress();
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        ActivityTracker.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page statistics are recorded on both pause and resume.
        PageStatistics.track(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.initScreenMetrics();
        PageStatistics.track(this);
    }

    /**
     * Package-private, so other classes in this package that hold the activity can read it.
     */
    boolean downloadCancelled;
}
