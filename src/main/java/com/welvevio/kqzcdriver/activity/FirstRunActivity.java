/*
 * Shows a three-page introduction in a ViewPager. The button on the last page closes it and opens
 * the login screen. The back key is swallowed, so that button is the only way forward.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;

import java.util.ArrayList;
import java.util.List;

public class FirstRunActivity extends BaseActivity {
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    private List<View> pages;
    private Button enterButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firstrun;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void preInit() {
        super.preInit();
        active = false;
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = getLayoutInflater();

        // All three pages are inflated once and kept. The adapter then adds and removes these same
        // View objects instead of inflating per position.
        pages = new ArrayList<>(3);
        pages.add(inflater.inflate(R.layout.activity_firstrun_item1, null));
        pages.add(inflater.inflate(R.layout.activity_firstrun_item2, null));
        pages.add(inflater.inflate(R.layout.activity_firstrun_item3, null));

        // Only the third page's layout is searched for the enter button. The activity finishes
        // before starting login, so it does not stay on the back stack.
        enterButton = (Button) pages.get(2).findViewById(R.id.buttonEnter);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                LoginActivity.start (FirstRunActivity.this);
            }
        });

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pages.size();
            }

            // An identity check is enough, because instantiateItem returns the page View itself as
            // the key object.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page from the container but keeps it in pages, so the same view can
                // be re-added when the user swipes back.
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

        };
        viewpager.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle intent) {

    }

    @Override
    protected void reload() {
        // init audio play manager
        AudioPlayManager.getInstance(MyApplication.getAppContext());
    }

    @Override
    public void onBackPressed() {
        // do not back
    }
}
