package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.BaseAdapter;

/**
 * The welcome pages: one full-screen picture each. The last page carries the tag "enter" and,
 * when the context listens for clicks (the welcome screen does), a tap on it enters the app.
 */
public class WelcomeAdapter extends BaseAdapter {

    private final Context context;
    private final int[] images;

    public WelcomeAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView page = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        page.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(images[position]);
        boolean last = position == images.length - 1;
        page.setTag(last ? "enter" : "");
        page.setOnClickListener(last && context instanceof View.OnClickListener ? (View.OnClickListener) context : null);
        return page;
    }
}
