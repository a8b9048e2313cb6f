/*
 * Shows a dialog with an order's start, end and formatted distance, and hands that order to a
 * Callback when the service button is tapped. The order comes in through the constructor and the
 * callback through setCallback, which has to be set before the tap for the button to do anything.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.utils.OrderUtils;

public class SystemOrderSuccessDialog extends Dialog {

    private OrderDetails orderDetails;
    private Callback callback;

    public SystemOrderSuccessDialog(@NonNull Context context, OrderDetails orderDetails) {
        super(context, R.style.myDialogStyle);
        this.orderDetails = orderDetails;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhipai_success);
        TextView tvQidian = (TextView) findViewById(R.id.tv_qidian);
        TextView tvZhongdian = (TextView) findViewById(R.id.tv_zhongdian);
        TextView tvDist = (TextView) findViewById(R.id.tv_dist);
        tvQidian.setText(orderDetails.order.source);
        tvZhongdian.setText(orderDetails.order.target);
        tvDist.setText(OrderUtils.formatDistanceKm((float) orderDetails.order.dist) + "");

        findViewById(R.id.gotoService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the tap does nothing, and because the dialog cannot be
                // cancelled it stays open; with one, the dialog closes before the callback runs.
                if (callback != null) {
                    dismiss();
                    callback.onGotoService(orderDetails);
                }
            }
        });
        // Back presses and outside touches no longer close it, which leaves the service button as
        // its own way out.
        setCancelable(false);
    }


    public interface Callback {
        void onGotoService(OrderDetails orderDetails);
    }
}
