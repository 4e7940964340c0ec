// Stand-in for Groupie (not served here): a run of adapter rows, one Item or a Section of Items.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item<?> getItem(int position);
}
