/*
 * Abstract base for chat message rows that binds the parts every message shares: the send time and
 * the row's alignment and background. Binding first sets the time text, then the gravity.
 * Subclasses must supply the layout, which has to contain textView_message_time and a message_root
 * RelativeLayout placed in a FrameLayout.
 */
package com.velmevia.physicsshortnotesinhala.recyclerview

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.Message
import com.google.firebase.auth.FirebaseAuth
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import java.text.SimpleDateFormat
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.wrapContent

abstract class MessageItem(
    private val message: Message
) : Item(){
    override fun bind(viewHolder: ViewHolder, position: Int) {
        setTimeText(viewHolder)
        setMessageRootGravity(viewHolder)
    }
    private fun setTimeText(viewHolder: ViewHolder) {
        // Format the stored timestamp into a readable String.
        val simpleDate = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
        // Uses a SHORT date plus SHORT time format for the default locale.
        viewHolder.itemView.findViewById<TextView>(R.id.textView_message_time).text = simpleDate.format(message.time)
    }

    private fun setMessageRootGravity(viewHolder: ViewHolder) {
        // Own messages are aligned to the end, others to the start
        if (message.senderId == FirebaseAuth.getInstance().currentUser?.uid) {
            // The signed-in user's own messages get the white rounded background and END gravity.
            // Both branches reset the background and layout params because the row may be reused
            // for a message from the other side.
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.message_root).apply {
                backgroundResource = R.drawable.rect_round_white

                // The params are FrameLayout.LayoutParams, which matches the FrameLayout parent.
                // The wrapped size makes the bubble only as wide as its content.
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent, Gravity.END)
            }
        } else {
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.message_root).apply {
                backgroundResource = R.drawable.rect_round_primary_color
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent, Gravity.START)
            }
        }
    }
}
