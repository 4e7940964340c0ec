// Stand-in for Groupie's kotlin-android-extensions module (not served here): an Item bound to a kotlinandroidextensions ViewHolder.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

abstract class Item : com.xwray.groupie.Item<ViewHolder>() {
    override fun createViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)
}
