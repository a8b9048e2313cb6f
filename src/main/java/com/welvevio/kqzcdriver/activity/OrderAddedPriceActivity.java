/*
 * Lets the driver edit the extra fees and the remark on app.pendingOrder, the order object held by
 * the application. initFields copies the order's current fee items into three numeric fields by
 * matching each item's name. submit parses the fields back into a new list, which replaces the
 * order's feeItems before the screen closes. Nothing is sent over the network here, so whichever
 * screen reads app.pendingOrder afterwards sees the edited values.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.model.FeeItem;

import java.util.ArrayList;

public class OrderAddedPriceActivity extends SuperActivity {
    private EditText editHighway;
    private EditText editParking;
    private EditText editOther;
    private EditText editRemark;
    private Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_added_price);
        initViews();
    }

    @Override
    public void initViews() {
        initTitle();
        initFields();
        initButton();
    }

    private void initTitle() {
        initBackButton();
        showTitle("额外费用");
    }

    private void initFields() {
        editHighway = (EditText) findViewById(R.id.editText0);
        editParking = (EditText) findViewById(R.id.editText1);
        editOther = (EditText) findViewById(R.id.editText2);
        editRemark = (EditText) findViewById(R.id.editText3);

        // Only items whose name equals one of the three labels are shown. If two items share a
        // label, the later amount wins because it overwrites the field text.
        for (int i = 0; i < app.pendingOrder.feeItems.size(); i++) {
            FeeItem item = app.pendingOrder.feeItems.get(i);

            if (item.name.equals("高速费用")) {
                editHighway.setText("" + item.amount);
            } else if (item.name.equals("停车费用")) {
                editParking.setText("" + item.amount);
            } else if (item.name.equals("其它费用")) {
                editOther.setText("" + item.amount);
            }
        }

        editRemark.setText(app.pendingOrder.remark);
    }

    private void initButton() {
        buttonSubmit = (Button) findViewById(R.id.buttonOk);
        buttonSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == buttonSubmit) {
            submit();
        }
    }

    private void submit() {
        // A new list is built rather than editing the old one. A field left blank drops its item,
        // and items with any other name are discarded when this list is assigned.
        ArrayList<FeeItem> items = new ArrayList<FeeItem>();

        String valueHighway = editHighway.getText().toString().trim();

        // Blank input skips the item instead of storing zero.
        if (valueHighway.length() > 0) {
            try {
                int highway = Integer.parseInt(valueHighway);
                FeeItem item = new FeeItem();

                item.name = "高速费用";
                item.amount = highway;

                items.add(item);
            } catch (Exception e) {
                showToast("高速费用格式非法");
                return;
            }
        }

        String valueParking = editParking.getText().toString().trim();

        if (valueParking.length() > 0) {
            try {
                int parking = Integer.parseInt(valueParking);
                FeeItem item = new FeeItem();

                item.name = "停车费用";
                item.amount = parking;

                items.add(item);
            } catch (Exception e) {
                showToast("停车费用格式非法");
                return;
            }
        }

        String valueOther = editOther.getText().toString().trim();

        if (valueOther.length() > 0) {
            try {
                int other = Integer.parseInt(valueOther);
                FeeItem item = new FeeItem();

                item.name = "其它费用";
                item.amount = other;

                items.add(item);
            } catch (Exception e) {
                showToast("其它费用格式非法");
                return;
            }
        }

        // Reached only after every non-blank field has parsed.
        app.pendingOrder.feeItems = items;
        app.pendingOrder.remark = editRemark.getText().toString().trim();

        finish();
    }
}
