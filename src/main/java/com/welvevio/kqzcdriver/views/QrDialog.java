/*
 * Shows a QR image and a message. The image comes from raw bytes or from a Base64 string decoded
 * in the constructor, and Glide loads it with a 500 ms cross-fade. Outside touches are ignored,
 * and the back key does not dismiss but calls the CloseListener instead, so closing depends on the
 * caller.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;

public class QrDialog extends Dialog {
    private Context context;
    private byte[] qrBytes;
    private String message;

    public QrDialog(Context context, byte[] qrBytes, @NonNull String message) {
        super(context,R.style.myDialogStyle);
        this.context = context;
        this.qrBytes = qrBytes;
        this.message = message;
    }

    public QrDialog(Context context, String qrBase64, @NonNull String message) {
        super(context,R.style.myDialogStyle);
        this.context = context;
        // Decodes with Base64.DEFAULT. Malformed input makes Base64.decode throw
        // IllegalArgumentException from this constructor.
        this.qrBytes = Base64.decode(qrBase64, Base64.DEFAULT);
        this.message = message;
    }

    public interface CloseListener {
        void onClose();
    }
    /**
     * Optional. While it is null, the back key does nothing.
     */
    private CloseListener closeListener;

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_dialog);
        ImageView imageView = (ImageView) findViewById(R.id.qr);
        TextView alertContent = (TextView) findViewById(R.id.alertContent);
        alertContent.setText(message);
        Glide.with(context).load(qrBytes).crossFade(500).into(imageView);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
