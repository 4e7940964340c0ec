/*
 * Shows a list where each row is a bold number label over an image. The Integer array given to the
 * constructor holds drawable resource ids, one per row, and its length sets the row count.
 */
package com.velmevia.physicsshortnotesinhala.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LessonsListAdapter extends BaseAdapter {

    private Context mContext;
    public Integer[] lesson;

    public LessonsListAdapter(Context c, Integer[] lesson) {
        mContext = c;
        this.lesson = lesson;
    }

    public int getCount() {
        return lesson.length;
    }

    public Object getItem(int position) {
        return lesson[position];
    }

    public long getItemId(int position) {
        // Every row reports the same id, 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh layout, label and image are built on every call; convertView is never reused.
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(mContext);
        text.setPadding(10,0,0,0);
        // Rows are numbered from 1: position 0 shows "1" and position 4 shows "5".
        text.setText(""+(position+1));
        text.setTextSize(20);
        text.setTypeface(null, Typeface.BOLD);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.rgb(255,216,0));



        ImageView imageView = new ImageView(mContext);
        // Each array entry must be a drawable resource id, or setting the image fails.
        imageView.setImageResource(lesson[position]);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        linearLayout.addView(text,0);
        linearLayout.addView(imageView,1);

        return linearLayout;
    }

}
