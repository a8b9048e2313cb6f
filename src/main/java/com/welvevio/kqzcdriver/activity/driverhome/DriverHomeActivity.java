/*
 * Builds a home screen with a banner pager of three copies of a local image, a row of page dots
 * sized to the page count, and nine menu tiles. initViews runs the title setup, then the banner
 * and dots, then the menu wiring, and onClick maps each tile's array index to a screen or web
 * page. The running flag only controls run, which loops sleeping in 5 second steps until the flag
 * is cleared or the thread is interrupted.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.AdPagerAdapter;
import com.welvevio.kqzcdriver.adapter.WelcomeHelper;
import com.welvevio.kqzcdriver.data.PageUrls;

import java.util.ArrayList;
import java.util.List;

public class DriverHomeActivity extends SuperActivity implements AdapterView.OnItemClickListener, Runnable {

    private View[] adViews;
    private ViewPager adPager = null;
    /**
     * Decoded at most once, only when still null.
     */
    private Bitmap placeholderBitmap;
    WelcomeHelper dotAdapter;
    private GridView dotGrid;
    private boolean running = true;
    /**
     * Holds the nine tiles looked up in showErrorOrDefault; onClick uses a tile's index in this
     * array to choose the action.
     */
    private RelativeLayout[] menuItems = new RelativeLayout[9];

    private void initScreenMetrics() {
        initBackButton();
        showTitle("服务商之家");
    }

    /**
     * The grid is 24 dp wide per dot, converted with the screen density, so 3 dots at density 2.0
     * give 3 * 24 * 2 = 144 px, centred, with one column per dot.
     */
    private void initDots(int count) {
        dotGrid = (GridView) findViewById(R.id.gridViewDot);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) dotGrid.getLayoutParams();
        p.width = (int) (count * 24 * KQDriverApplication.screenDensity);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotGrid.setLayoutParams(p);
        dotGrid.setNumColumns(count);
        dotAdapter = new WelcomeHelper(this, count);
        dotGrid.setAdapter(dotAdapter);
        dotGrid.setOnItemClickListener(this);
    }

    private void onDownloadFailed() {
        if (placeholderBitmap == null)
            placeholderBitmap = BitmapFactory.decodeResource(resources, R.mipmap.mainad);

        LayoutInflater inflater = getLayoutInflater();

        adPager = (ViewPager) findViewById(R.id.viewPagerAd);
        List<View> pageViews = new ArrayList<>();
        // Clears any pages left over from an earlier call before new ones are added.
        adPager.removeAllViews();

        // Decodes the same resource three times, so each page gets its own Bitmap; the array
        // length sets both the page count and the dot count.
        Bitmap[] bitmaps = {BitmapFactory.decodeResource(resources, R.mipmap.mainad), BitmapFactory.decodeResource(resources, R.mipmap.mainad), BitmapFactory.decodeResource(resources, R.mipmap.mainad)};

        // The guard leaves adViews unset if the array is ever empty, although the adapter and dots
        // are still built with zero pages.
        if (bitmaps.length != 0) {
            adViews = new View[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                adViews[i] = inflater.inflate(R.layout.item_ad, null);
                ImageView adImage = (ImageView) adViews[i].findViewById(R.id.imageViewAd);
                adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                adImage.setImageBitmap(bitmaps[i]);
                pageViews.add(adViews[i]);
                // Banner clicks go to this activity's onClick, which only matches menu tiles, so
                // they reach super.onClick alone.
                adViews[i].setOnClickListener(this);
            }
        }

        AdPagerAdapter adPagerAdapter = new AdPagerAdapter(pageViews);
        adPager.setAdapter(adPagerAdapter);
        initDots(bitmaps.length);
        adPager.setOnPageChangeListener(new AdPageChangeListener(this));

        // banner height keeps a 16:9 ratio to the screen width
        ViewGroup.LayoutParams layoutParams = adPager.getLayoutParams();
        // Integer math truncates the height, so a 1080 px wide screen gives 1080 * 9 / 16 = 607
        // px.
        layoutParams.height = KQDriverApplication.screenWidth * 9 / 16;
        adPager.setLayoutParams(layoutParams);
    }

    private void showErrorOrDefault() {
        int[] ids = {R.id.layoutMenuItem0, R.id.layoutMenuItem1, R.id.layoutMenuItem2, R.id.layoutMenuItem3, R.id.layoutMenuItem4, R.id.layoutMenuItem5, R.id.layoutMenuItem6, R.id.layoutMenuItem7, R.id.layoutMenuItem8};
        for (int i = 0; i < ids.length; i++) {
            menuItems[i] = (RelativeLayout) findViewById(ids[i]);
            menuItems[i].setOnClickListener(this);
        }
    }

    @Override
    public void initViews() {
        initScreenMetrics();
        onDownloadFailed();
        showErrorOrDefault();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each tile is compared by identity with the clicked view; index 5 only shows a toast, and
        // index 8 has no case, so clicking it does nothing beyond super.onClick.
        for (int i = 0; i < menuItems.length; i++) {
            if (v == menuItems[i]) {
                switch (i) {
                    case 0:
                        openActivity(InviteFriendsActivity.class);
                        break;
                    case 1:
                        openWebContent("最新公告", "", PageUrls.latestNotice);
                        break;
                    case 2:
                        openWebContent("热门活动", "", PageUrls.hotActivity);
                        break;
                    case 3:
                        openWebContent("奖惩规则", "", PageUrls.rewardPenaltyRules);
                        break;
                    case 4:
                        openWebContent("乐行学院", "", PageUrls.academy);
                        break;
                    case 5:
                        showToast("正在建设中...");
                        break;
                    case 6:
                        openWebContent("常见问题", "", PageUrls.faq);
                        break;
                    case 7:
                        openWebContent("超级任务", "", PageUrls.superTask);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        initViews();
    }

    /**
     * Dot clicks are received but ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void run() {
        try {
            // Stops only when running becomes false or sleep throws, for example on interrupt,
            // because the catch below swallows every exception.
            while (running) {
                Thread.sleep(5000);
            }
        } catch (Exception e) {
        }
    }

}
