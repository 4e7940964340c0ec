/*
 * Binds a Post into a row of the video-item layout, filling its title, description, comment count,
 * formatted date and author, then hides the embedded YouTube player and shows a video label in its
 * place. Tapping the row opens PostDetailActivity with the post attached as a parcelable extra.
 * Groupie inflates the layout named by getLayout and calls bind each time the row is shown.
 */
package com.velmevia.physicsshortnotesinhala.recyclerview

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.activity.PostDetailActivity
import com.velmevia.physicsshortnotesinhala.model.Post
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class PostListVideoItem(
    val post    : Post,
    val context : Context)
    :   Item(){

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Each lookup is force-unwrapped, so the layout from getLayout must contain every one of
        // these ids or bind throws.
        viewHolder.containerView?.findViewById<TextView>(R.id.item_title)!!.text = post.title
        viewHolder.containerView?.findViewById<TextView>(R.id.item_detail)!!.text = post.description
        viewHolder.containerView?.findViewById<TextView>(R.id.tv_post_comments)!!.text = post.comments_count.toString()
        viewHolder.containerView?.findViewById<TextView>(R.id.tv_post_created_date)!!.text = Util.getFormattedDate(post.date_created)
        viewHolder.containerView?.findViewById<TextView>(R.id.tv_post_user)!!.text = post.user_name

        //disable video
        viewHolder.containerView?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)!!.visibility = View.GONE
        //enable video img
        viewHolder.containerView?.findViewById<ImageView>(R.id.video_label)!!.visibility = View.VISIBLE

        //set click listener
        viewHolder.itemView.setOnClickListener {
            Log.d(context.packageName, "clicked post video item")
            val intent = Intent(context, PostDetailActivity::class.java)
            intent.putExtra(AppConstants.POSTS_PARCELABLE, post)
            // The activity is started from the clicked view's context, not the item's context; if
            // that context is null, nothing starts.
            it?.context?.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
       return R.layout.post_list_video_item
    }

}
