/*
 * Runs one conversation screen. onCreate reads the other user's id and the title from the intent,
 * then asks FirestoreUtil for the room shared with that user. The message listener and the send
 * handler are attached only inside that callback, so neither exists before the room id is known.
 * Each listener delivery goes to updateRecyclerView, which builds the list on the first call,
 * updates the same Section on later calls, writes the shown count back to the room and scrolls to
 * the newest row. onDestroy detaches the listener if one was attached.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.TextMessage
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ListenerRegistration
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item
import java.util.Calendar

/**
 * Chat with one other user, named by the USER_ID and USER_NAME extras. The room is created on the
 * first visit and reused after that; its msg_count follows the number of messages shown.
 */
class ChatActivity : AppCompatActivity() {
    /**
     * Set in the room callback before the listener is added, so updateRecyclerView can always read
     * it; reading it earlier would throw.
     */
    private lateinit var currentChannelId: String
    private var messagesListenerRegistration: ListenerRegistration? = null
    /**
     * True until the first delivery. That delivery creates the adapter and messagesSection, and
     * later deliveries only update the section.
     */
    private var shouldInitRecyclerView = true
    private lateinit var messagesSection: Section

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        title = intent.getStringExtra(AppConstants.CHAT_NAME_EXTRA)
        // The !! throws at once if the intent lacks the id extra.
        val otherUserId = intent.getStringExtra(AppConstants.CHAT_ID_EXTRA)!!

        FirestoreUtil.getOrCreateChatChannel(otherUserId) { channelId ->
            currentChannelId = channelId
            messagesListenerRegistration =
                FirestoreUtil.addChatMessagesListener(channelId, this, this::updateRecyclerView)

            findViewById<ImageButton>(R.id.imageView_send).setOnClickListener {
                val editText = findViewById<EditText>(R.id.editText_message)
                val text = editText.text.toString()
                val user = FirebaseAuth.getInstance().currentUser
                // With blank text or no signed-in user nothing is sent, and the field keeps its
                // text.
                if (text.isBlank() || user == null) return@setOnClickListener
                FirestoreUtil.sendMessage(
                    TextMessage(text, Calendar.getInstance().time, user.uid, otherUserId, user.displayName ?: ""),
                    channelId
                )
                editText.setText("")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null when the screen closes before the room callback has run, so there is nothing to
        // remove.
        messagesListenerRegistration?.let { FirestoreUtil.removeListener(it) }
    }

    private fun updateRecyclerView(items: List<Item>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_messages)
        if (shouldInitRecyclerView) {
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = GroupAdapter<GroupieViewHolder>().apply {
                messagesSection = Section(items)
                add(messagesSection)
            }
            shouldInitRecyclerView = false
        } else messagesSection.update(items)

        // Runs on every delivery, so the room's msg_count follows the list just shown; for
        // example, a delivery of 3 items writes 3.
        FirestoreUtil.setMessageCount(items.size, currentChannelId)
        // Skipped for an empty list, where size - 1 would be -1.
        if (items.isNotEmpty()) recyclerView.scrollToPosition(items.size - 1)
    }
}
