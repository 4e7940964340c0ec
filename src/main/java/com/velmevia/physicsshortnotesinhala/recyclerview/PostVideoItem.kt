/*
 * Binds a Post into the same layout as PostListVideoItem, but keeps the embedded YouTube player
 * visible and loads the post's video into it. The text fields are filled first. The player view is
 * then made an observer of the context's lifecycle. A player listener kept in the view's tag loads
 * video_path once the player is ready. Tapping the row opens PostDetailActivity with the post. The
 * context must be a LifecycleOwner, such as the hosting activity, or bind throws on the cast.
 */
package com.velmevia.physicsshortnotesinhala.recyclerview

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.velmevia.physicsshortnotesinhala.AppConstants
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.activity.PostDetailActivity
import com.velmevia.physicsshortnotesinhala.model.Post
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class PostVideoItem(
    val post    : Post,
    val context : Context)
    :   Item(){

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView?.findViewById<TextView>(R.id.item_title)!!.text = post.title
        viewHolder.containerView?.findViewById<TextView>(R.id.item_detail)!!.text = post.description
        viewHolder.containerView?.findViewById<TextView>(R.id.tv_post_comments)!!.text = post.comments_count.toString()
        viewHolder.containerView?.findViewById<TextView>(R.id.tv_post_created_date)!!.text = Util.getFormattedDate(post.date_created)
        viewHolder.containerView?.findViewById<TextView>(R.id.tv_post_user)!!.text = post.user_name

        //setup video view
        val lifecycle: Lifecycle = (context as LifecycleOwner).lifecycle
        // The player view observes the host lifecycle so that it receives the host's lifecycle
        // events; a context that is not a LifecycleOwner fails the cast above with
        // ClassCastException.
        lifecycle.addObserver(viewHolder.containerView?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)!!)

        //no full screen button: player 11.x shows none by default

        // The player keeps the listener of this row's last post in its tag. That listener is
        // removed first, so a reused row loads only its new post's video.
        val playerView = viewHolder.containerView?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)!!
        (playerView.tag as? YouTubePlayerListener)?.let { playerView.removeYouTubePlayerListener(it) }
        // The new listener captures this item's post, and is kept in the tag so the next bind of
        // this view can find and remove it.
        playerView.tag = object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // video_path must be set for a post shown by this item; a null path throws when
                // the player becomes ready.
                val videoId = post.video_path!!
                // The video starts at 0 seconds and is paused at once, so the row shows the video
                // without playing it.
                youTubePlayer.loadVideo(videoId, 0f)
                youTubePlayer.pause()
            }
        }
        // The tag was set just above, so this cast always holds.
        playerView.addYouTubePlayerListener(playerView.tag as YouTubePlayerListener)

        //set click listener
        viewHolder.itemView.setOnClickListener {
            Log.d(context.packageName, "clicked post video item")
            val intent = Intent(context, PostDetailActivity::class.java)
            intent.putExtra(AppConstants.POSTS_PARCELABLE, post)
            it?.context?.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
       return R.layout.post_list_video_item
    }

}
