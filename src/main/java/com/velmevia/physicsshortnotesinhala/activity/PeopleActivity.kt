/*
 * Lists people to open chats with. Once the current user loads, an admin gets a live listener over
 * users and anyone else gets one over admin users, and each snapshot's item list goes to
 * updateRecyclerView. The first delivery builds the RecyclerView with a Groupie adapter holding
 * one Section, and later deliveries only update that Section; shouldInitRecyclerView decides which
 * path runs. Tapping a PersonItem opens ChatActivity with the person's display name and user id as
 * extras.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.recyclerview.PersonItem
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.firebase.firestore.ListenerRegistration
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item

class PeopleActivity : AppCompatActivity() {
    private lateinit var userListenerRegistration: ListenerRegistration
    private var shouldInitRecyclerView = true
    private lateinit var peopleSection: Section
    private val TAG = "PeopleActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people)
        title = getString(R.string.chat_activity)
        FirestoreUtil.getCurrentUser {
            if (it.isAdmin!!) {
                Log.d(TAG, "Admin start")
                // The registration is kept so onDestroy can remove it, and
                // this::updateRecyclerView receives every snapshot's item list.
                userListenerRegistration = FirestoreUtil.addUsersListener(this, this::updateRecyclerView)
            } else {
                Log.d(TAG, "Student start")
                userListenerRegistration = FirestoreUtil.addAdminUsersListener(this, this::updateRecyclerView)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed here so snapshot callbacks stop once the screen is gone. It is
        // set only once the current user has loaded, which may not have happened yet.
        if (::userListenerRegistration.isInitialized)
            FirestoreUtil.removeListener(userListenerRegistration)
        // Reset so that the next list delivered to this instance rebuilds the RecyclerView rather
        // than updating a section.
        shouldInitRecyclerView = true
    }



    private fun updateRecyclerViewInit(activity: PeopleActivity, items: List<Item>) {
        activity.findViewById<RecyclerView>(R.id.recycler_view_people).apply {
            layoutManager = LinearLayoutManager(activity.applicationContext)
            adapter = GroupAdapter<GroupieViewHolder>().apply {
                // The section is stored on the activity so that later deliveries can update it in
                // place. Section.update diffs the new list against the current one and changes
                // only the rows that differ.
                peopleSection = Section(items)
                activity.peopleSection = peopleSection
                add(peopleSection)
                // onItemClick is a property initialized with the instance, so it is already set
                // when the first snapshot arrives.
                setOnItemClickListener(onItemClick)
            }
        }
        // The flag is cleared only after peopleSection is assigned, so the update path never runs
        // before the section exists.
        activity.shouldInitRecyclerView = false
    }

    private fun updateRecyclerViewUpdateItems(activity: PeopleActivity, items: List<Item>) {
        activity.peopleSection.update(items)
    }

    /**
     * For example, a first snapshot of three people builds the list, and a later snapshot of four
     * only updates the existing section.
     */
    fun updateRecyclerView(items: List<Item>) {
        if (shouldInitRecyclerView) updateRecyclerViewInit(this, items)
        else updateRecyclerViewUpdateItems(this, items)
    }


    /**
     * Clicks on items of any other type are ignored.
     */
    private val onItemClick = OnItemClickListener { item, view ->
        if (item is PersonItem) {
            startActivity(Intent(this, ChatActivity::class.java).apply {
                putExtra(AppConstants.CHAT_NAME_EXTRA, item.person.displayName)
                putExtra(AppConstants.CHAT_ID_EXTRA, item.userId)
            })
        }
    }
}
