// Stand-in for Groupie (not served here): called with the clicked row's Item and view.
package com.xwray.groupie;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(Item<?> item, View view);
}
