/*
 * Grid cell for a Groupie adapter that shows a title and a drawable resource. The bind method does
 * not read itemNumber or context.
 */
package com.velmevia.physicsshortnotesinhala.recyclerview

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velmevia.physicsshortnotesinhala.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class HomeGridItem(val title: String, val drawable: Int, val itemNumber: Int, private val context: Context) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.tvTitle).text = title
        // The drawable goes in as the view's background rather than its image source.
        viewHolder.containerView.findViewById<ImageView>(R.id.ivLogo).setBackgroundResource(drawable)
    }

    override fun getLayout(): Int {

        return R.layout.grid_item_view
    }

}
