package com.welvevio.kqzcdriver;

import android.app.Activity;

import com.welvevio.kqzcdriver.activity.StartActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric creates the Application and launches StartActivity, the
 * host follows the screens the app opens for -Dstart.seconds (default 8), then prints the screen
 * on show and saves its PNG to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.start(StartActivity.class);
        Activity shown = host.run(Long.getLong("start.seconds", 8) * 1000);
        File png = AppHost.screenshot(shown, new File(System.getProperty("app.targetDir", "target"), "screen.png"));
        System.out.println("screen on show: " + shown.getClass().getName() + " -> " + png.getAbsolutePath());
    }
}
