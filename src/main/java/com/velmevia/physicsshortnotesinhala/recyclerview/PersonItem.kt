package com.velmevia.physicsshortnotesinhala.recyclerview

import android.content.Context
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.User
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonItem(
    val person: User,
    val userId: String,
    private val context: Context
) : Item() {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.textView_name).text = person.displayName
        // The bio field shows the person's userID.
        viewHolder.containerView.findViewById<TextView>(R.id.textView_bio).text = person.userID
        viewHolder.containerView.findViewById<TextView>(R.id.tvEmailAddress).text = person.email
        // The message count is filled in from a coroutine on the main thread that ends with the
        // screen. With no signed-in uid, the count text is left as it was. The row is tagged with
        // its person, so a row reused for another person meanwhile keeps that person's count.
        val countView = viewHolder.containerView.findViewById<TextView>(R.id.tvMsgCount)
        countView.tag = person.userID
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
            val userid = Firebase.auth.uid ?: return@launch
            val count = FirestoreUtil.getMsgCount(userid, person.userID)
            if (countView.tag == person.userID) countView.text = count
        }
    }

    override fun getLayout() = R.layout.item_person
}
