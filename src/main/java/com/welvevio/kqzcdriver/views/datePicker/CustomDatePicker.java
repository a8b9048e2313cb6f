package com.welvevio.kqzcdriver.views.datePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器
 * A bottom dialog of year, month, day, hour and minute wheels limited to the range between
 * startDate and endDate. Dates go in and out as text in the format of startDate: "yyyy-MM-dd HH:mm"
 * (what StringUtils.getDateString gives) or "yyyy-MM-dd". With showSpecificTime(false) the hour and
 * minute wheels are hidden, but a "yyyy-MM-dd HH:mm" result still carries the time of the date
 * passed to show(), moved inside the range if needed.
 */
public class CustomDatePicker implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    private final Context context;
    private final ResultHandler handler;
    private final SimpleDateFormat format;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Calendar selectedCalendar = Calendar.getInstance();
    private boolean loop = true;

    private Dialog dialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private View hourUnit;
    private View minuteUnit;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        format = new SimpleDateFormat(startDate != null && startDate.trim().length() > 10
                ? FORMAT_DATE_TIME : FORMAT_DATE, Locale.CHINA);
        Date now = new Date();
        startCalendar.setTime(parse(startDate, now));
        endCalendar.setTime(parse(endDate, now));
        // Seconds are not shown, so they must not decide whether a time is in range.
        clearSeconds(startCalendar);
        clearSeconds(endCalendar);
        if (startCalendar.after(endCalendar)) {
            Calendar tmp = (Calendar) startCalendar.clone();
            startCalendar.setTime(endCalendar.getTime());
            endCalendar.setTime(tmp.getTime());
        }
        selectedCalendar.setTime(startCalendar.getTime());
        initDialog();
    }

    private Date parse(String text, Date fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static void clearSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void initDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = createButton("取消", 0xFF666666, padding);
        cancel.setId(android.R.id.button2);
        TextView title = new TextView(context);
        title.setText("选择日期");
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        TextView ok = createButton("确定", 0xFF282C37, padding);
        ok.setId(android.R.id.button1);
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(padding, 0, padding, padding);
        yearPicker = addPicker(wheels, "年");
        monthPicker = addPicker(wheels, "月");
        dayPicker = addPicker(wheels, "日");
        hourPicker = addPicker(wheels, "时");
        hourUnit = wheels.getChildAt(wheels.getChildCount() - 1);
        minutePicker = addPicker(wheels, "分");
        minuteUnit = wheels.getChildAt(wheels.getChildCount() - 1);
        content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            // Without the framed dialog background the white content runs edge to edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createButton(String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(padding * 2, padding, padding * 2, padding);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Adds a wheel followed by its unit label.
     */
    private NumberPicker addPicker(LinearLayout parent, String unit) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks the picker's text field, so the keyboard never opens on it.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView unitView = new TextView(context);
        unitView.setText(unit);
        unitView.setTextColor(0xFF333333);
        parent.addView(unitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /**
     * Whether the wheels wrap from their last value to their first. Call before show.
     */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    /**
     * Shows or hides the hour and minute wheels. Call before show.
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        hourPicker.setVisibility(visibility);
        hourUnit.setVisibility(visibility);
        minutePicker.setVisibility(visibility);
        minuteUnit.setVisibility(visibility);
    }

    /**
     * Opens the dialog at currentDate, or at the nearest end of the range when it lies outside.
     * Text that does not parse opens it at the start of the range.
     */
    public void show(String currentDate) {
        selectedCalendar.setTime(parse(currentDate, startCalendar.getTime()));
        clearSeconds(selectedCalendar);
        clampSelected();
        updatePickers();
        dialog.show();
    }

    private void clampSelected() {
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTime(startCalendar.getTime());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.setTime(endCalendar.getTime());
        }
    }

    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return sameMonth(a, b) && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean sameHour(Calendar a, Calendar b) {
        return sameDay(a, b) && a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gives each wheel the values the range allows under the wheels above it, then shows the
     * selected date. A wheel is only bounded by startDate or endDate while every wheel above it
     * sits on that date's value.
     */
    private void updatePickers() {
        Calendar s = startCalendar;
        Calendar e = endCalendar;
        Calendar c = selectedCalendar;
        int year = c.get(Calendar.YEAR);
        boolean startYear = year == s.get(Calendar.YEAR);
        boolean endYear = year == e.get(Calendar.YEAR);

        setRange(yearPicker, s.get(Calendar.YEAR), e.get(Calendar.YEAR), year);
        setRange(monthPicker,
                startYear ? s.get(Calendar.MONTH) + 1 : 1,
                endYear ? e.get(Calendar.MONTH) + 1 : 12,
                c.get(Calendar.MONTH) + 1);
        setRange(dayPicker,
                sameMonth(c, s) ? s.get(Calendar.DAY_OF_MONTH) : 1,
                sameMonth(c, e) ? e.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        setRange(hourPicker,
                sameDay(c, s) ? s.get(Calendar.HOUR_OF_DAY) : 0,
                sameDay(c, e) ? e.get(Calendar.HOUR_OF_DAY) : 23,
                c.get(Calendar.HOUR_OF_DAY));
        setRange(minutePicker,
                sameHour(c, s) ? s.get(Calendar.MINUTE) : 0,
                sameHour(c, e) ? e.get(Calendar.MINUTE) : 59,
                c.get(Calendar.MINUTE));
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // The labels must go before the bounds change: NumberPicker rejects labels fewer than its
        // values.
        picker.setDisplayedValues(null);
        // The order keeps min <= max at every step, whichever way the range moves.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.CHINA, "%02d", min + i);
        }
        picker.setDisplayedValues(labels);
        picker.setValue(value);
        // Set last, because changing the bounds resets wrapping on older platforms.
        picker.setWrapSelectorWheel(loop);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue() - 1;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        // A day past the end of the new month moves to its last day, so 31 March becomes
        // 30 April, not 1 May.
        int day = Math.min(dayPicker.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(year, month, day, hourPicker.getValue(), minutePicker.getValue(), 0);
        selectedCalendar.setTime(c.getTime());
        clampSelected();
        updatePickers();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1 && handler != null) {
            handler.handle(format.format(selectedCalendar.getTime()));
        }
        dialog.dismiss();
    }
}
