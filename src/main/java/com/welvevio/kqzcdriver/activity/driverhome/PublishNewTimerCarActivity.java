/*
 * Collects a scheduled ride's date, time, route, price and note, then publishes it. Tapping the
 * date row clears any chosen time and opens a wheel of the next seven days; confirming a date
 * chains straight into the hour and minute popup, and the time row refuses to open until a date
 * exists. submit validates the fields in order, stopping at the first missing one with a toast,
 * fills timerSettings and sends it; a successful reply goes through onSuccess and the handler to
 * onPublishSuccess, which opens the history list and closes this screen. A non-zero type extra
 * prefills the text fields from app.settings, but date and time are not prefilled.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.model.Settings;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.view.ArrayWheelAdapter;
import com.lyuzhuo.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PublishNewTimerCarActivity extends SuperActivity {
    
    TextView textViewDate;
    TextView textViewTime;
    
    PopupWindow datePopup;
    PopupWindow timePopup;
    
    WheelView dateWheel;
    WheelView hourWheel;
    WheelView minuteWheel;
    
    private EditText editFrom;
    private EditText editEnd;
    private EditText editPassLine;
    private EditText editPrice;
    private EditText editComment;
    private Button buttonOk;
    
    private SimpleResult result;
    
    /**
     * Holds the values being edited, separate from app.settings, which is only read for
     * prefilling.
     */
    Settings timerSettings = new Settings();
    
    /**
     * Read from the intent's "type" extra in onCreate; 0 leaves the form blank.
     */
    private int type = 0;
    
    private MyInfoHandler handler = new MyInfoHandler(this);
    
    private void initTitleBar() {
        initBackButton();
        showTitle("发布定时专车");
        initRightButton("历史记录");
    }
    
    private void initFormViews() {
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDate.setOnClickListener(this);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewTime.setOnClickListener(this);
        editFrom = (EditText) findViewById(R.id.editTextFrom);
        editEnd = (EditText) findViewById(R.id.editTextEnd);
        editPassLine = (EditText) findViewById(R.id.editTextPassLine);
        editPrice = (EditText) findViewById(R.id.editTextPrice);
        editComment = (EditText) findViewById(R.id.editTextComment);
        
        // Only the text fields are prefilled, so submit still demands a date and a time; the int
        // price becomes text by concatenation with an empty string.
        if(type != 0) {
            editFrom.setText(app.settings.from);
            editEnd.setText(app.settings.end);
            editPassLine.setText(app.settings.passLine);
            editPrice.setText("" + app.settings.price);
            editComment.setText(app.settings.comment);
        }
    }
    
    private void initOkButton() {
        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
    }
    
    /**
     * Checks run in on-screen order and the first failure returns after its toast, so nothing is
     * sent with a blank field; date and time come first because they are set by the popups, not
     * the edit texts.
     */
    private void submit() {
        if(timerSettings.date.equals("")) {
            showToast("请选择日期");
            return;
        }
        if(timerSettings.time.equals("")) {
            showToast("请选择时间");
            return;
        }
        timerSettings.from = editFrom.getText().toString().trim();
        if(timerSettings.from.length() == 0) {
            showToast("请输入上车地点");
            return;
        }
        timerSettings.end = editEnd.getText().toString().trim();
        if(timerSettings.end.length() == 0) {
            showToast("请输入下车地点");
            return;
        }
        timerSettings.passLine = editPassLine.getText().toString().trim();
        if(timerSettings.passLine.length() == 0) {
            showToast("请输入途径线路");
            return;
        }
        String sPrice = editPrice.getText().toString().trim();
        if(sPrice.length() == 0) {
            showToast("请输入价格");
            return;
        }
        // Only a whole number parses: "12.5", "12元" or a value beyond the int range shows the
        // invalid-price toast.
        try {
            timerSettings.price = Integer.parseInt(sPrice);
        } catch(Exception ex) {
            showToast("价格非法");
            return;
        }
        timerSettings.comment = editComment.getText().toString().trim();
        
        // The response returns to onSuccess under protocol 50.
        httpRequest = new HttpRequest((byte) 50, 
                "http://app.service.example/jeecg/kqCarInfoController.do?launchTimeCar", RequestParams.buildTimerCarParams(app.userInfo, timerSettings),
                this);
    }
    
    /**
     * Reached through the handler after protocol 50 succeeds; finishing here keeps back from
     * returning to the filled form.
     */
    final void onPublishSuccess() {
        showToast("发布成功");
        openActivity(MyPublishedTimerCarHistoryListActivity.class);
        finish();
    }

    private void showDatePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_date, null);
        datePopup = new PopupWindow(popupView, 
                LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusable and outside-touchable so a touch
        // outside the popup dismisses it.
        datePopup.setBackgroundDrawable(new BitmapDrawable());
        datePopup.setFocusable(true);
        datePopup.setOutsideTouchable(true);
        
        Button ok = (Button) popupView.findViewById(R.id.buttonOk);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same index picks the yyyy-MM-dd value to store and the MM-dd text to show,
                // which works because initDateWheel fills both arrays in step.
                int index = dateWheel.getCurrentItem();
                timerSettings.date = dates[index];
                textViewDate.setText(shortDates[index]);
                datePopup.dismiss();
                // Confirming a date opens the time picker at once, since tapping the date row has
                // already cleared the old time.
                showTimePopup();
            }
        });
        Button cancel = (Button) popupView.findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        
        // Taps on the popup's root view, outside its child controls, also close it.
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
            
        });
        
        dateWheel = (WheelView) popupView.findViewById(R.id.wheelViewDate);
        // The wheel is refilled each time the popup opens, so the seven days start from the
        // current day.
        initDateWheel();
        
        // Shown at the bottom of the window, anchored to the title view with zero offsets.
        datePopup.showAtLocation((View) findViewById(R.id.title), 
                Gravity.BOTTOM, 0, 0);
        
        // restore the previously chosen date
        if(timerSettings.date.length() > 0) {
            try {
                for(int i = 0; i < shortDates.length; i++) {
                    // A stored date is matched by its MM-dd ending; if it is no longer within the
                    // seven days, no item matches and the wheel keeps its default position.
                    if(timerSettings.date.endsWith(shortDates[i])) {
                        dateWheel.setCurrentItem(i, false);
                        break;
                    }
                }
            } catch(Exception ex) {
                
            }
        }
    }
    
    /**
     * Seven slots fix the range to today plus the next six days.
     */
    String[] dates = new String[7];
    String[] shortDates = new String[7];
    
    /**
     * For index i both arrays hold the day i days after today, in long and short form; adding to
     * DAY_OF_MONTH rolls over month and year ends.
     */
    private void initDateWheel() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("MM-dd");
        for(int i = 0; i < dates.length; i++) {
            dates[i] = df.format(c.getTime());
            shortDates[i] = df2.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        dateWheel.setAdapter(new ArrayWheelAdapter<String>(shortDates));
    }
    
    private void showTimePopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_time, null);
        timePopup = new PopupWindow(popupView, 
                LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);
        timePopup.setBackgroundDrawable(new BitmapDrawable());
        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(true);
        
        Button ok = (Button) popupView.findViewById(R.id.buttonOk);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour = hourWheel.getCurrentItem();
                int minute = minuteWheel.getCurrentItem();
                // Zero-pads both parts to two digits, e.g. hour 7 and minute 5 become "07:05", the
                // fixed HH:mm form that the restore code slices.
                timerSettings.time = (hour < 10 ? ("0" + hour) : hour)
                        + ":" + (minute < 10 ? ("0" + minute) : minute);
                textViewTime.setText(timerSettings.time);
                timePopup.dismiss();
            }
        });
        Button cancel = (Button) popupView.findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });
        
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
            
        });
        
        // Each label is the two-digit hour after two spaces plus the hour suffix, e.g. index 7
        // gives "  07点", so the wheel index equals the hour.
        String[] hours = new String[24];
        for(int i = 0; i < hours.length; i++) {
            hours[i] = "  ";
            if(i < 10) {
                hours[i] = "  0";
            }
            hours[i] += i + "点";
        }
        hourWheel = (WheelView) popupView.findViewById(R.id.wheelViewHour);
        // Cyclic wheels let scrolling wrap from 23 back to 0, and from 59 back to 0 for minutes.
        hourWheel.setCyclic(true);
        hourWheel.setAdapter(new ArrayWheelAdapter<String>(hours));
        
        String[] minutes = new String[60];
        for(int i = 0; i < minutes.length; i++) {
            minutes[i] = "  ";
            if(i < 10) {
                minutes[i] = "  0";
            }
            minutes[i] += i + "分";
        }
        minuteWheel = (WheelView) popupView.findViewById(R.id.wheelViewMinute);
        minuteWheel.setCyclic(true);
        minuteWheel.setAdapter(new ArrayWheelAdapter<String>(minutes));
        
        timePopup.showAtLocation((View) findViewById(R.id.title), 
                Gravity.BOTTOM, 0, 0);
        
        // restore the previously chosen time, stored as "HH:mm"
        if(timerSettings.time.length() > 0) {
            try {
                // The first two characters of "HH:mm" plus the hour suffix, e.g. "07点", match a
                // label only after its leading spaces are trimmed.
                String hour = timerSettings.time.substring(0, 2) + "点";
                for(int i = 0; i < hours.length; i++) {
                    if(hour.equals(hours[i].trim())) {
                        hourWheel.setCurrentItem(i, false);
                        break;
                    }
                }
                // Everything after the colon, e.g. "05", gets the minute suffix; if the stored
                // time is too short to slice, the catch leaves both wheels at their default.
                String minute = timerSettings.time.substring(3) + "分";
                for(int i = 0; i < minutes.length; i++) {
                    if(minute.equals(minutes[i].trim())) {
                        minuteWheel.setCurrentItem(i, false);
                        break;
                    }
                }
            } catch(Exception ex) {
                
            }
        }
    }
    
    @Override
    public void initViews() {
        initTitleBar();
        initFormViews();
        initOkButton();
    }

    @Override
    public void onSuccess(byte protocol, String data) {
        super.onSuccess(protocol, data);
        try {
            switch(protocol) {
            // A successful publish posts message 0 to the handler; a failure flag shows the server
            // message, and a parse exception shows the data-error text.
            case 50:
                result = ResponseParser.parseSimpleResult(data);
                if(result.success) {
                    handler.sendEmptyMessage(0);
                } else {
                    setError(result.message);
                }
                break;
            }
        } catch(Exception ex) {
            setError("数据错误" + ex.toString());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the history list without submitting or leaving this form.
        if(v == buttonTitleRight) {
            openActivity(MyPublishedTimerCarHistoryListActivity.class);
        } else if(v == buttonOk) {
            submit();
        } else if(v == textViewDate){
            // A new date discards the old time first, so a time picked for an earlier date is not
            // submitted with the new one.
            textViewTime.setText("");
            timerSettings.time = "";
            showDatePopup();
        } else if(v == textViewTime) {
            // A time needs a date first because the date flow resets it.
            if(!timerSettings.date.equals("")) {
                showTimePopup();
            } else {
                showToast("请先选择日期");
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_new_timer_car);
        // Read before initViews, since initFormViews uses it to decide whether to prefill.
        type = getIntent().getIntExtra("type", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so the handler gets nothing queued before the screen was
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
