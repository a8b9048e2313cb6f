/*
 * Welcome screen that pages through three images in a gallery. It then opens the login screen when
 * app.userInfo is null, or the main screen otherwise. The exit is triggered by a left swipe while
 * the last page is selected, or by a click on a view with a non-empty tag. enterApp's entered flag
 * ensures that only the first trigger opens a screen.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.WelcomeAdapter;
import com.welvevio.kqzcdriver.adapter.WelcomeHelper;
import com.lyuzhuo.prefs.AppInitializer;
import com.lyuzhuo.view.UsualGallery;

public class UsualActivity extends SuperActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener {

    private UsualGallery gallery;
    private WelcomeAdapter adapter;
    WelcomeHelper welcomeHelper;
    private int selectedPosition;
    private float downX;
    private boolean entered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usual);
        initViews();
        AppInitializer.init(this, "0.1", "true");
    }

    @Override
    protected void initViews() {
        initGallery();
    }

    private void initGallery() {
        gallery = (UsualGallery) findViewById(R.id.usual);
        gallery.setOnItemSelectedListener(this);

        adapter = new WelcomeAdapter(this, new int[]{R.mipmap.welcomepage_1, R.mipmap.welcomepage_2, R.mipmap.welcomepage_3});
        gallery.setAdapter(adapter);
        gallery.setOnTouchListener(this);
        gallery.setOnItemSelectedListener(new GalleryItemSelectListener(this));
    }

    private void enterApp() {
        // Consecutive move events can call this several times; the flag limits it to one screen
        // opening and one finish.
        if (!entered) {
            entered = true;

            if (app.userInfo == null) {
                openActivity(LoginActivity.class);
            } else {
                openActivity(MainActivity.class);
            }

            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == gallery) {
            selectedPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (adapter != null) {
            try {
                // A view with no tag throws here, and the catch makes the click do nothing.
                if (v.getTag().toString().length() > 0) {
                    enterApp();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a left swipe on the last page leaves the welcome screen
        if (selectedPosition != gallery.getCount() - 1) {
            return false;
        }

        // Example: the finger goes down at x 300 and moves to 230; 300 − 230 = 70 ≥ 60, so the app
        // is entered and the event consumed. Returning false in every other case leaves the
        // gallery to scroll normally.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();

                if (downX - currentX >= 60) {
                    enterApp();
                    return true;
                }
        }

        return false;
    }
}
