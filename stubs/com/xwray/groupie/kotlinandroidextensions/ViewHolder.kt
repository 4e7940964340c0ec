// Stand-in for Groupie's kotlin-android-extensions module (not served here): a holder whose row view is its containerView.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import com.xwray.groupie.GroupieViewHolder
import kotlinx.android.extensions.LayoutContainer

open class ViewHolder(override val containerView: View) : GroupieViewHolder(containerView), LayoutContainer
