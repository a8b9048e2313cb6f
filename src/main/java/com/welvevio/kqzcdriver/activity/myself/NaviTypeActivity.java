/*
 * Lists the two navigation choices with the current one checked. A tap stores the tapped index in
 * memory and in preferences, confirms with a toast and closes the screen.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.CheckAdapter;
import com.lyuzhuo.prefs.AppInitializer;

/**
 * 默认导航: the driver picks the navigation to use by default. The choice's index is kept in
 * app.naviType and in the preference "naviTypeName", which the logo screen reads back at start.
 */
public class NaviTypeActivity extends SuperActivity implements AdapterView.OnItemClickListener {
    private static final String[] NAVI_TYPES = {"高德导航", "百度导航"};

    private ListView listView;

    @Override
    protected void initViews() {
        initBackButton();
        showTitle("默认导航");
        // A stored index outside 0..1, such as -1, leaves no row checked instead of throwing an
        // index error.
        boolean[] checked = new boolean[NAVI_TYPES.length];
        if (app.naviType >= 0 && app.naviType < checked.length) {
            checked[app.naviType] = true;
        }
        listView = (ListView) findViewById(R.id.listViewNaviType);
        listView.setAdapter(new CheckAdapter(this, NAVI_TYPES, checked));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header row, so position maps straight to NAVI_TYPES: tapping the second
        // row saves 1, stored as the string "1".
        app.naviType = position;
        AppInitializer.savePreference(this, "naviTypeName", String.valueOf(position));
        showToast("设置成功");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the list view.
        setContentView(R.layout.activity_navi_type);
        initViews();
    }
}
