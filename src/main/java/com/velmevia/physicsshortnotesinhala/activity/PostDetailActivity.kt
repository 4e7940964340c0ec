/*
 * Shows one post that arrives in the launching Intent as a Parcelable. It renders the post's text,
 * an optional image and an optional YouTube video, lets a signed-in user add comments, and lets an
 * admin delete the post. onCreate reads the Post and passes it to setupViews, which wires the
 * comment button and registers a Firestore comment listener. That listener feeds
 * updateRecyclerView, which builds the comments Section on its first call and updates the same
 * Section on later calls. writeNewAnswer reads that Section in its success callback, so it needs
 * the listener to have delivered at least once.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.domains.Answer
import com.velmevia.physicsshortnotesinhala.model.Post
import com.velmevia.physicsshortnotesinhala.model.User
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.bumptech.glide.Glide
import com.google.firebase.firestore.ListenerRegistration
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item

class PostDetailActivity : AppCompatActivity() {


    private val TAG = "PostDetailActivity"
    /**
     * Stays true until the first comment delivery builds the adapter; after that, deliveries go
     * through Section.update instead.
     */
    private var shouldInitRecyclerView = true
    /**
     * Holds the registration returned for this post's comment listener.
     */
    private var commentListenerRegistration: ListenerRegistration? = null

    /**
     * Assigned only inside updateRecyclerView's init, so any read before the first listener
     * delivery throws UninitializedPropertyAccessException.
     */
    private lateinit var commentsSection: Section

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate start")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        if (intent.extras != null) {
            // The extra must be a Post; if it is missing or of another type, the safe cast yields
            // null and the !! throws.
            val singlePost = (intent.getParcelableExtra<Parcelable>(AppConstants.POSTS_PARCELABLE) as? Post)!!
            title = "ID: ${singlePost.post_id}"
            setupViews(singlePost)

            // Admin deletion is offered only for posts that carry an ID.
            singlePost.post_id?.let { setupDeleteButton(it) }


        } else {
            Toast.makeText(
                this,
                "Something went wrong, please try later",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }


    }

    private fun setupDeleteButton(post_id: String) {
        val userDocRef = FirestoreUtil.userDocRef

        // Without a user document reference, nothing is fetched and no click handler is attached
        // to the delete button.
        if (userDocRef != null) {
            userDocRef.get()?.addOnSuccessListener { doc ->
                Log.d(TAG, "Received UserDocument ID: ${doc.id}")
                // The !! throws if the fetched user document cannot be turned into a User.
                val user = doc.toObject(User::class.java)!!
                // isAdmin is compared with == true, so a null flag is treated the same as false
                // and hides the button.
                findViewById<Button>(R.id.btnDelete).visibility =
                    if (user.isAdmin==true) View.VISIBLE else View.GONE

                findViewById<Button>(R.id.btnDelete).setOnClickListener {
                    showDeleteConfirmDialog(post_id)
                }

            }?.addOnFailureListener { exception ->
                Log.w(TAG, "Error getting User document", exception)
            }
        }

    }

    private fun setupViews(singlePost: Post) {
        Log.d(TAG, "setupViews start")
        findViewById<TextView>(R.id.tvName).text = singlePost.user_name
        findViewById<TextView>(R.id.tvCreatedDate).text = Util.getFormattedDate(singlePost.date_created)
        findViewById<TextView>(R.id.tvTitle).text = singlePost.title
        findViewById<TextView>(R.id.tvDesc).text = singlePost.description
        findViewById<TextView>(R.id.tvTitle).text = singlePost.title

        // A null, empty or whitespace-only path hides the image; otherwise Glide loads the path
        // and shows the error drawable if loading fails.
        if (singlePost.image_path.isNullOrBlank()){
            findViewById<ImageView>(R.id.imgView).visibility = View.GONE
        }else {
            findViewById<ImageView>(R.id.imgView).visibility = View.VISIBLE
            Glide.with(this).load(singlePost.image_path)
                .error(R.drawable.ic_error_outline)
                .into(findViewById(R.id.imgView))
        }
        if (singlePost.isVideo) {
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility = View.VISIBLE

            // Registering the player view as a lifecycle observer ties the player to this
            // activity's lifecycle.
            lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtube_player_view))

            findViewById<YouTubePlayerView>(R.id.youtube_player_view)
                .addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        // A post marked as video must also have a non-null video_path, or this
                        // throws when the player becomes ready.
                        val videoId = singlePost.video_path!!
                        // The video is loaded from second 0 and then paused right away, so it is
                        // ready on screen but does not keep playing.
                        youTubePlayer.loadVideo(videoId, 0f)
                        youTubePlayer.pause()

                    }
                })
        } else findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility = View.GONE

        findViewById<Button>(R.id.btnComment).setOnClickListener {
            Log.d(TAG, "btnComment start")
            val comment_text = findViewById<EditText>(R.id.etComment).text.toString()

            if (FirestoreUtil.getCurrentUser() != null) {
                // Only an empty string is rejected; text made only of spaces is still posted.
                if (comment_text.isEmpty()) {

                    Toast.makeText(
                        this,
                        "Type your comment",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    writeNewAnswer(
                        singlePost.post_id!!, FirestoreUtil.getCurrentUser()!!.uid,
                        FirestoreUtil.getCurrentUser()?.displayName.orEmpty(), comment_text
                    )
                }
                // The input is cleared in both branches, and it happens as soon as the write is
                // started, not once it succeeds.
                findViewById<EditText>(R.id.etComment).text.clear()

            } else Toast.makeText(
                this,
                "Something went wrong, please try later",
                Toast.LENGTH_SHORT
            ).show()
        }

        // The callback receives the comment items built by FirestoreUtil and drives the
        // RecyclerView.
        commentListenerRegistration = FirestoreUtil.addPostCommentListener(singlePost.post_id!!, this, ::updateRecyclerView)

    }

    private fun writeNewAnswer(post_id: String, userId: String, username: String, desc: String) {
        Log.d(TAG, "writeNewAnswer start")
        // The date argument is passed as null and filled in on the next line with the current
        // time.
        val answer = Answer(userId, username, desc, null)
        answer.date = Util.getCurrentTime()
        val commentsRef = FirestoreUtil.postsCollectionRef.document(post_id).collection(FirestoreUtil.ANSWERS_SUB_COLLECTION_NAME)
        val newCommentRef = commentsRef.document()
        newCommentRef.set(answer).addOnSuccessListener {
            // comments_count is set to the Section's current item count rather than being
            // incremented, so it reflects whatever the listener has delivered so far.
            FirestoreUtil.postsCollectionRef.document(post_id).update("comments_count", commentsSection.itemCount)
        }.addOnFailureListener { e->
            Log.e(TAG, e.message!!)
            Toast.makeText(
                this,
                e.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Public so it can be passed as a function reference to the comment listener.
     */
    fun updateRecyclerView(items: List<Item>) {

        fun init() {


            // Runs once: it attaches a LinearLayoutManager and a GroupAdapter that holds a single
            // Section seeded with the first list.
            findViewById<RecyclerView>(R.id.comments_recycler_view).apply {
                layoutManager = LinearLayoutManager(this@PostDetailActivity)
                adapter = GroupAdapter<GroupieViewHolder>().apply {
                    commentsSection = Section(items)
                    add(commentsSection)
                }
            }
            shouldInitRecyclerView = false
        }

        // Section.update diffs the new list against the current items instead of rebuilding the
        // adapter.
        fun updateItems() = commentsSection.update(items)

        if (shouldInitRecyclerView)
            init()
        else
            updateItems()

        // After every delivery, both the list and the outer ScrollView jump back to the top.
        findViewById<RecyclerView>(R.id.comments_recycler_view).scrollToPosition(0)
        findViewById<ScrollView>(R.id.scrollView).scrollTo(0,0)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected")
        super.onOptionsItemSelected(item)
        // Only the toolbar home item is handled, and it closes the screen; true is returned for
        // every item.
        when (item.itemId) {
            android.R.id.home-> this.finish()
        }
        return true
    }

    private fun showDeleteConfirmDialog(documentID: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.delete_dialog_title))
        builder.setMessage(getString(R.string.delete_dialog_msg))

        builder.setPositiveButton(getString(R.string.logout_dialog_yes)) { _, _ ->
            FirestoreUtil.postsCollectionRef.document(documentID).delete().addOnSuccessListener {
                this.finish()

            }.addOnFailureListener { e ->
                Log.e(TAG, e.message!!)
                Toast.makeText(
                    this,
                    e.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // The negative button has no action; choosing it only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.delete_dialog_no)) { _, _ -> }

        val dialog = builder.create()
        dialog.show()
    }
}
