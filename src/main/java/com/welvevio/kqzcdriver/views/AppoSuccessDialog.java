/*
 * Confirms a booked ride. It shows the start point, destination, distance and scheduled day and
 * time, all read from details.order. The dialog cannot be cancelled, so the gotoService button is
 * its only way out.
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

public class AppoSuccessDialog extends Dialog {

    private OrderDetails orderDetails;
    public AppoSuccessDialog(@NonNull Context context, OrderDetails details) {
        super(context, R.style.myDialogStyle);
        this.orderDetails = details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appo_success);
        TextView tv_qidian = (TextView) findViewById(R.id.tv_qidian);
        TextView tv_zhongdian = (TextView) findViewById(R.id.tv_zhongdian);
        TextView tvDist = (TextView) findViewById(R.id.tv_dist);
        TextView tvAppoInfo = (TextView) findViewById(R.id.tv_appoInfo);
        tv_qidian.setText(orderDetails.order.source);
        tv_zhongdian.setText(orderDetails.order.target);
        // The distance is cast to float for formatting. The empty-string prefix turns the result
        // into a String for setText.
        tvDist.setText(""+ OrderUtils.formatDistanceKm((float) orderDetails.order.dist));
        // A fixed prefix is followed by the day label and then the time, both taken from the same
        // pre_time value.
        tvAppoInfo.setText("预约用车 "+ OrderUtils.formatDayLabel(orderDetails.order.pre_time)+ OrderUtils.formatTime(orderDetails.order.pre_time));
        findViewById(R.id.gotoService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Blocks both the back key and outside touches, so only the button's dismiss closes the
        // dialog.
        setCancelable(false);
    }
}
