/*
 * Drives the driver sign-up screens end to end against a backend reached over HTTP. The tests also
 * query that backend to read SMS codes and the stored registration. Two flows are covered: the
 * join form, where each row opens a step screen whose result is handed back to the form, and the
 * older five-step wizard. Every action goes through tap or type on the screen host shows. Waits go
 * through until, which polls for up to 20 seconds while advancing the host. The form field is set
 * by join and must be set before done hands a step's result back.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvevio.kqzcdriver.activity.CarInsuranceActivity;
import com.welvevio.kqzcdriver.activity.DriverJoinActivity;
import com.welvevio.kqzcdriver.activity.DriverJoinRegisterActivity;
import com.welvevio.kqzcdriver.activity.DrivingLicenseActivity;
import com.welvevio.kqzcdriver.activity.ImageInputAlertMaskActvity;
import com.welvevio.kqzcdriver.activity.InputDriverInfoActivity;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.RegisterInputActivity;
import com.welvevio.kqzcdriver.activity.RegisteredActivity;
import com.welvevio.kqzcdriver.activity.UploadDriverRegiImageActivity;
import com.yzh.library.activity.SelectImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * JUnit creates a new instance for each test, so host and form start fresh every time.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final AppHost host = new AppHost();
    /**
     * The join form reached by join; done and the finish checks use it, so it is null until join
     * has run.
     */
    private RegisterInputActivity form;

    @Test
    public void joinLinkLeadsThroughEveryStepToTheSubmittedProfile() throws Exception {
        // A fresh random number per test, so the backend holds no earlier registration for it.
        String phone = newPhone();
        host.start(LoginActivity.class);
        // Gives the login screen time to settle before its join link is tapped.
        host.run(300);
        tap(R.id.tv_loginJoin);
        // The message names the screen on top if the join screen is not reached within the 3000
        // that runUntil allows.
        assertTrue(String.valueOf(host.shown()), host.runUntil(DriverJoinRegisterActivity.class, 3000) instanceof DriverJoinRegisterActivity);
        join(phone);
        tap(R.id.bt_iKnow);
        // Picks the city dialog's first row; the profile check below expects it stored as city 1.
        chooseFirst(R.id.rl_city);

        // Four photo slots, each awaited until the backend lists its file key, then the step is
        // submitted back to the form.
        open(R.id.rl_id_driverId);
        photo(R.id.iv_img_1, phone, "idca");
        photo(R.id.iv_img_2, phone, "idcb");
        photo(R.id.iv_img_3, phone, "dca");
        photo(R.id.iv_img_4, phone, "dcb");
        done();

        // Three photos plus the two typed numbers; the profile check below reads the vin back.
        open(R.id.rl_driving_license);
        photo(R.id.iv_img_1, phone, "cca");
        photo(R.id.iv_img_2, phone, "ccb");
        photo(R.id.iv_img_3, phone, "photo");
        type(R.id.et_id, "ENG778899");
        type(R.id.et_vin, "LSVAB1234");
        done();

        open(R.id.rl_wj);
        photo(R.id.iv_img_1, phone, "ncd");
        type(R.id.et_part1_id, "NCD-1");
        date(R.id.tv_valid_date);
        date(R.id.tv_start_date);
        done();

        open(R.id.rl_wl);
        photo(R.id.iv_img_1, phone, "nct");
        type(R.id.et_id, "NCT-1");
        date(R.id.tv_valid_date);
        date(R.id.tv_start_date);
        done();

        open(R.id.rl_bx);
        photo(R.id.iv_img_1, phone, "rins");
        photo(R.id.iv_img_2, phone, "bins");
        // Two insurance parts, each with a number, name, amount and date; the number is P plus the
        // field's resource id, so the two differ.
        for (int[] part : new int[][]{{R.id.et_part1_id, R.id.et_part1_name, R.id.et_part1_money, R.id.ll_select_date1},
                {R.id.et_part2_id, R.id.et_part2_name, R.id.et_part2_money, R.id.ll_select_date2}}) {
            type(part[0], "P" + part[0]);
            type(part[1], "平安保险");
            type(part[2], "200000");
            date(part[3]);
        }
        done();

        open(R.id.rl_driver_info);
        photo(R.id.ll_avatar, phone, "avatar");
        type(R.id.et_name, "王五");
        type(R.id.et_id, "330102199001011234");
        date(R.id.ll_selectDate);
        done();

        fillCar("浙A5X678");
        // input_success submits the whole form, and the form finishing marks the upload as done.
        tap(R.id.input_success);
        until(() -> form.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        JsonObject reg = registration(phone);
        assertEquals("Submitted", reg.get("state").getAsString());
        JsonObject profile = reg.getAsJsonObject("profile");
        assertEquals("王五", profile.get("name").getAsString());
        assertEquals("浙A5X678", profile.get("cno").getAsString());
        assertEquals("LSVAB1234", profile.get("vin").getAsString());
        assertEquals("1", profile.get("city").getAsString());
        // the ID card photo went up compressed (re-encoded, scaled) and is served back at its URL
        byte[] served = get(reg.getAsJsonObject("files").get("idca").getAsString());
        // Reads only the image size, without decoding pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(served, 0, served.length, bounds);
        // Compressed means smaller than the source PNG, 800 wide, which is half the source's 1600,
        // and starting with 0xff, the first byte of a JPEG.
        assertTrue(served.length < photo().length() && bounds.outWidth == 800 && (served[0] & 0xff) == 0xff);
    }

    @Test
    public void olderRegistrationLeadsThroughTheWizardToItsFifthStep() throws Exception {
        String phone = newPhone();
        // Granted up front so the wizard's photo and gallery steps have camera and storage access.
        AppHost.grant("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity registered = host.start(RegisteredActivity.class);
        type(R.id.etPhone, phone);
        tap(R.id.btnCode);
        View send = registered.findViewById(R.id.btnCode);
        // The send button is disabled while the resend countdown runs; its label is checked right
        // after.
        until(() -> !send.isEnabled());
        assertTrue(((TextView) send).getText().toString().startsWith("重新发送("));
        // The code the backend sent is read back from its SMS query for this phone.
        type(R.id.etCode, control("sms?phone=" + phone));
        tap(R.id.btnAddKQ);
        FragmentActivity activity = (FragmentActivity) host.runUntil(DriverJoinActivity.class, 8000);
        // Reaching the wizard closes the registration screen.
        assertTrue(registered.isFinishing());
        String driverId = activity.getIntent().getStringExtra("driver_id");
        // The backend state must hold a user with the wizard's driver_id and this phone, in that
        // key order.
        assertTrue(control("state").contains("\"uid\":\"" + driverId + "\",\"phone\":\"" + phone + "\""));
        host.run(500);

        // Step 0: city from the dialog's first row, name, ID number and the licence row's dialog
        // confirmed.
        tap(step(activity, 0, R.id.cityName));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        type(step(activity, 0, R.id.realName), "李四");
        type(step(activity, 0, R.id.idNum), "330102199001011234");
        tap(step(activity, 0, R.id.rlDriverLicense));
        ok();
        tap(step(activity, 0, R.id.nextStep));
        // The wizard keeps all step fragments; the next one becoming visible shows the step was
        // accepted.
        until(() -> activity.getSupportFragmentManager().getFragments().get(1).isVisible());

        // Next on an empty step is rejected with the toast for its first missing field.
        tap(step(activity, 1, R.id.nextStep));
        assertEquals("请输入车辆品牌", ShadowToast.getTextOfLatestToast());
        type(step(activity, 1, R.id.carBrand), "丰田");
        type(step(activity, 1, R.id.carModel), "卡罗拉");
        type(step(activity, 1, R.id.carColor), "白色");
        type(step(activity, 1, R.id.carID), "浙A7K321");
        tap(step(activity, 1, R.id.rlRegisteredTime));
        ok();
        tap(step(activity, 1, R.id.nextStep));
        until(() -> activity.getSupportFragmentManager().getFragments().get(2).isVisible());

        tap(step(activity, 2, R.id.nextStep));
        assertEquals("请选择身份证正面照片", ShadowToast.getTextOfLatestToast());
        // Step 2 needs four photos; steps 3 and 4 take three each.
        pick(activity, 2, R.id.idCardPositiveS, R.id.idCardInverseS, R.id.driverLicenseS, R.id.drivingLicenseS);
        tap(step(activity, 2, R.id.nextStep));
        until(() -> activity.getSupportFragmentManager().getFragments().get(3).isVisible());
        pick(activity, 3, R.id.idCardPositiveS, R.id.idCardInverseS, R.id.driverLicenseS);
        tap(step(activity, 3, R.id.nextStep));
        until(() -> activity.getSupportFragmentManager().getFragments().get(4).isVisible());
        pick(activity, 4, R.id.idCardPositiveS, R.id.idCardInverseS, R.id.driverLicenseS);
        tap(step(activity, 4, R.id.nextStep));
        // Finishing after the last step means the whole wizard was submitted.
        until(activity::isFinishing);

        JsonObject reg = registration(phone);
        assertEquals(driverId, reg.get("id").getAsString());
        assertEquals("李四", reg.getAsJsonObject("driver").get("name").getAsString());
        assertEquals("浙A7K321", reg.getAsJsonObject("car").get("no").getAsString());
        // All ten file keys, in the order the backend lists them.
        assertEquals("[idcard_a, idcard_b, driver_card_a, driver_card_b, car_card_a, car_card_b, car_pic, c_insurance_pic, "
                + "b_insurance_pic, op_cert_pic]", reg.getAsJsonObject("files").keySet().toString());

        // the wizard opened again shows what the server keeps for this driver
        FragmentActivity again = (FragmentActivity) new AppHost().start(activity.getIntent());
        // Reopened with the same intent and so the same driver_id; the name field fills once the
        // server data arrives.
        until(() -> "李四".equals(((TextView) step(again, 0, R.id.realName)).getText().toString()));
        assertEquals("浙A7K321", ((TextView) step(again, 1, R.id.carID)).getText().toString());
    }

    @Test
    public void draftIsKeptBetweenSteps() throws Exception {
        String phone = newPhone();
        host.start(DriverJoinRegisterActivity.class);
        join(phone);
        chooseFirst(R.id.rl_city);
        fillCar("浙B12345");
        // Back from the form asks for confirmation; accepting it leaves with the draft kept.
        form.onBackPressed();
        ok();

        host.start(DriverJoinRegisterActivity.class);
        join(phone);
        // A second join with the same phone restores the city and, below, the car fields.
        assertEquals("杭州市", ((TextView) form.findViewById(R.id.tv_cityName)).getText().toString());
        open(R.id.rl_car_info);
        assertEquals("浙B12345", ((TextView) host.shown().findViewById(R.id.et_id)).getText().toString());
        assertEquals("大众", ((TextView) host.shown().findViewById(R.id.et_type)).getText().toString());

        // Android brings a step back in a new process, without the form's hand-over.
        assertTrue(host.start(UploadDriverRegiImageActivity.class).isFinishing());
        // Each step screen paired with the static field it receives its data through; clearing
        // that field mimics a new process, and the screen must finish rather than show.
        Object[][] handOvers = {{CarInsuranceActivity.class, "driverInfo"}, {DrivingLicenseActivity.class, "regiInfo"},
                {InputDriverInfoActivity.class, "driverInfo"}, {RegisterInputActivity.class, "driverRegiInfo"}};
        for (Object[] step : handOvers) {
            ReflectionHelpers.setStaticField((Class<?>) step[0], (String) step[1], null);
            // The class is the message, so a failure names the screen.
            assertTrue(String.valueOf(step[0]), host.start(((Class<?>) step[0]).asSubclass(Activity.class)).isFinishing());
        }
    }

    @Test
    public void registrationInputChecks() throws Exception {
        host.start(DriverJoinRegisterActivity.class);
        host.run(300);
        // Checks in order: a short phone, a valid phone with an empty code, then a code with none
        // requested; the phone field keeps the valid number from the second check.
        assertToast("手机号码不合法", R.id.phoneNum, "1380000", R.id.join);
        assertToast("验证码不合法", R.id.phoneNum, newPhone(), R.id.join);
        assertToast("请获取验证码", R.id.codeNum, "123456", R.id.join);
        String phone = newPhone();
        join(phone);
        // Submitting the form checks the city first, then the identity step.
        tap(R.id.input_success);
        assertEquals("请选择服务城市", ShadowToast.getTextOfLatestToast());
        chooseFirst(R.id.rl_city);
        tap(R.id.input_success);
        assertEquals("请确认及完善身份证及驾驶证信息", ShadowToast.getTextOfLatestToast());

        // Each step rejects an empty upload with its first missing item; leave backs out without
        // submitting.
        open(R.id.rl_id_driverId);
        assertToast("请选择身份证正面", R.id.bt_upload);
        leave();
        open(R.id.rl_driving_license);
        assertToast("请选择行驶证正本图片", R.id.bt_upload);
        leave();
        open(R.id.rl_bx);
        assertToast("请选择交强险图片", R.id.bt_upload);
        leave();
        open(R.id.rl_car_info);
        assertToast("请输入车辆品牌", R.id.bt_upload);
        // Filled fields accumulate, so each toast names the next missing item: brand, model,
        // plate, then registration date.
        assertToast("请输入车辆车型", R.id.et_type, "大众", R.id.bt_upload);
        type(R.id.et_style, "帕萨特");
        type(R.id.et_color, "黑色");
        assertToast("请输入车牌号码", R.id.bt_upload);
        assertToast("请选择车辆注册时间", R.id.et_id, "浙A00001", R.id.bt_upload);
        leave();
        open(R.id.rl_driver_info);
        assertToast("请输入姓名", R.id.bt_upload);
        type(R.id.et_name, "赵六");
        // 17 digits are rejected; the 18-digit number passes on to the date check.
        assertToast("请正确输入身份证号", R.id.et_id, "33010219900101123", R.id.bt_upload);
        assertToast("请选择驾驶证获取日期", R.id.et_id, "330102199001011234", R.id.bt_upload);
        date(R.id.ll_selectDate);
        assertToast("请选择头像", R.id.bt_upload);
        leave();
        open(R.id.rl_wj);
        assertToast("请选择本人网约车驾驶证", R.id.bt_upload);
        // With the photo in, the empty number is the next check.
        photo(R.id.iv_img_1, phone, "ncd");
        assertToast("请正确输入网约车驾驶员证号", R.id.bt_upload);
        assertToast("请选择网约车驾驶员证有效日期", R.id.et_part1_id, "NCD-2", R.id.bt_upload);
        date(R.id.tv_valid_date);
        assertToast("请选择网约车驾驶员证发证日期", R.id.bt_upload);
    }

    // ------------------------------------------------------------------ the user's part

    /** Phone and SMS code on DriverJoinRegisterActivity, then join: RegisterInputActivity. */
    private void join(String phone) throws Exception {
        // Lets the screen settle before typing.
        host.run(300);
        type(R.id.phoneNum, phone);
        tap(R.id.getCheckCode);
        View getCode = host.shown().findViewById(R.id.getCheckCode);
        // The code button disables once the request has gone out, so the backend has a code to
        // return.
        until(() -> !getCode.isEnabled());
        type(R.id.codeNum, control("sms?phone=" + phone));
        tap(R.id.join);
        // Waits up to 5000 for the form; it then receives every step result.
        form = (RegisterInputActivity) host.runUntil(RegisterInputActivity.class, 5000);
    }

    /**
     * Fills the car step with a fixed brand, model and colour, the given plate and a confirmed
     * date, then submits it back to the form.
     */
    private void fillCar(String plate) throws Exception {
        open(R.id.rl_car_info);
        type(R.id.et_type, "大众");
        type(R.id.et_style, "帕萨特");
        type(R.id.et_color, "黑色");
        type(R.id.et_id, plate);
        date(R.id.ll_selectDate);
        done();
    }

    private void tap(int id) {
        // Looks the id up on whatever screen is on top now, so the same id resolves on each step
        // screen.
        tap(host.shown().findViewById(id));
    }

    private void tap(View v) {
        v.performClick();
        // Runs what the click posted, such as dialogs and toasts, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        type(host.shown().findViewById(id), text);
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(View v, String text) {
        ((TextView) v).setText(text);
    }

    /**
     * Types into a field, then taps the button and expects the toast.
     */
    private void assertToast(String toast, int field, String text, int button) {
        type(field, text);
        assertToast(toast, button);
    }

    private void assertToast(String toast, int button) {
        tap(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The positive button of the dialog on show (confirmations, date pickers). */
    private void ok() {
        // button1 is the dialog's positive button.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    /**
     * Opens a row's chooser dialog and clicks its first item; the idle after it runs the click's
     * handler.
     */
    private void chooseFirst(int row) {
        tap(row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a date picker and accepts the date it starts with.
     */
    private void date(int id) {
        tap(id);
        ok();
    }

    /** Opens a step of RegisterInputActivity. */
    private void open(int row) throws Exception {
        // Taps the row, then gives the step screen time to start.
        tap(row);
        host.run(200);
    }

    /** Leaves a step screen by back and its confirmation. */
    private void leave() throws Exception {
        host.shown().onBackPressed();
        ok();
        // Gives the form time to come back on top.
        host.run(100);
    }

    /** Submits a step screen and hands its result back to RegisterInputActivity, as the system does. */
    private void done() throws Exception {
        // Kept before the tap, as the screen on top can change once this one finishes.
        Activity step = host.shown();
        tap(R.id.bt_upload);
        until(step::isFinishing);
        // Anything but RESULT_OK means the step did not accept its input.
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        // Delivers the step's result to the form together with the step's starting intent, as
        // onActivityResult would receive it.
        shadowOf(form).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /** Taps a photo slot, reads the example (shown once), picks the photo; waits until the backend has it. */
    private void photo(int slot, String phone, String type) throws Exception {
        tap(slot);
        // The slot starts either the example screen or the picker; the example appears only the
        // first time.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(ImageInputAlertMaskActvity.class.getName())) {
            tap(host.start(next).findViewById(R.id.bt_iKnow));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // Points the picker at the folder the generated photo is written to, and grid item 0 is
        // picked.
        next.putExtra(SelectImageActivity.EXTRA_FOLDER, photo().getParent());
        ((AdapterView<?>) host.start(next).findViewById(SelectImageActivity.ID_GRID)).performItemClick(null, 0, 0);
        // Polls the backend until this file key appears for the phone, so the upload really
        // happened.
        until(() -> registration(phone).getAsJsonObject("files").has(type));
        host.run(300);
    }

    /** Picks the photo for each slot of a wizard step, from the gallery, as the user does. */
    private void pick(FragmentActivity activity, int index, int... slots) throws Exception {
        for (int slot : slots) {
            // Each slot opens a source dialog; item 1 is taken as the gallery, whose result is
            // faked with the generated photo's file URI.
            tap(step(activity, index, slot));
            ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
            Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Gives the uploads time before the next step is tapped.
        host.run(1500);
    }

    private static View step(FragmentActivity activity, int index, int id) {
        // Fragments are looked up by index in step order, so index 0 is the first wizard step.
        List<Fragment> steps = activity.getSupportFragmentManager().getFragments();
        return steps.get(index).getView().findViewById(id);
    }

    private void until(Callable<Boolean> condition) throws Exception {
        // 20000 ms deadline; each loop advances the host by 100.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) host.run(100);
        // Re-checks after the loop, so a timeout fails here with the condition still false.
        assertTrue(condition.call());
    }

    // ------------------------------------------------------------------ the backend and the photo

    private static String newPhone() {
        // "147" plus eight zero-padded digits gives 11 digits: 42 becomes 14700000042.
        return "147" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** A noisy 1600 x 1200 PNG of several MB, so the compression has something to do. */
    private static File photo() throws Exception {
        // Generated once under target and reused while the file exists.
        File file = new File("target", "registration-photos/photo.png");
        if (!file.isFile()) {
            file.getParentFile().mkdirs();
            int[] pixels = new int[1600 * 1200];
            // Seed 7 makes the noise, and so the file, the same on every run.
            Random random = new Random(7);
            // Alpha is forced to ff so every pixel is opaque; random colours keep the PNG large.
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
            Bitmap bitmap = Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    private static JsonObject registration(String phone) throws Exception {
        String json = control("join?mobile=" + phone);
        // With no registration yet it returns an empty files object, so has(type) reads false
        // instead of failing.
        return new JsonParser().parse(json == null ? "{\"files\":{}}" : json).getAsJsonObject();
    }

    /** GET http://127.0.0.1/control/..., null when not found. */
    private static String control(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/control/" + query).openConnection();
        try {
            // Any status but 200 gives null; a found body is read as UTF-8.
            return c.getResponseCode() == 200 ? new String(read(c.getInputStream()), StandardCharsets.UTF_8) : null;
        } finally {
            // Disconnects in all cases, also when reading fails.
            c.disconnect();
        }
    }

    /**
     * Fetches a file URL the backend returned, here the stored photo.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return read(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        // Closes the stream once it has been read fully.
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
