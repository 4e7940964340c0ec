/*
 * Shows a text message in a chat row by setting the message text and then running MessageItem's
 * shared binding. Two items count as the same only when both are TextMessageItem holding equal
 * messages. equals reuses that check, and hashCode is taken from the message, so equal items hash
 * alike.
 */
package com.velmevia.physicsshortnotesinhala.recyclerview

import android.content.Context
import android.widget.TextView
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.TextMessage
import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class TextMessageItem(
    val message : TextMessage,
    val context : Context)
    :   MessageItem(message) {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_message_text)!!.text =  message.text
        super.bind(viewHolder, position)
    }

    /**
     * Groupie uses this when it compares old and new items; a different item type or an unequal
     * message gives false.
     */
    override fun isSameAs(other: Item<*>?): Boolean {
        if (other !is TextMessageItem) return false
        if (this.message != other.message) {
            return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        return other is TextMessageItem
                && isSameAs(other)
    }

    override fun hashCode(): Int {
        // Built from the message alone, as equals is.
        return message.hashCode()
    }

    override fun getLayout(): Int {
       return R.layout.item_text_message
    }

}
