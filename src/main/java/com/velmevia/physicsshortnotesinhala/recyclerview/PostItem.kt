/*
 * Binds a Post into a list row showing its title, description, comment count, creation date,
 * author name and an optional Glide-loaded image. Tapping the row opens PostDetailActivity with
 * the whole post passed as a parcelable extra. That screen's answers are drawn by CommentItem,
 * which lowers the stored comments_count shown here.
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
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class PostItem(
    val post: Post,
    val context: Context
) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.apply {
            containerView.findViewById<TextView>(R.id.item_title).text = post.title
            containerView.findViewById<TextView>(R.id.item_detail).text = post.description
            // The count shown is the one in the Post at bind time. It changes only when a new Post
            // is bound.
            containerView.findViewById<TextView>(R.id.tv_post_comments).text =
                post.comments_count.toString()
            containerView.findViewById<TextView>(R.id.tv_post_created_date).text =
                Util.getFormattedDate(post.date_created)
            containerView.findViewById<TextView>(R.id.tv_post_user).text =
                post.user_name
            // A null or blank image path hides the image view with GONE. Otherwise it is made
            // visible again, which matters when a reused row was hidden for an earlier post.
            if (post.image_path.isNullOrBlank()) {
                containerView.findViewById<ImageView>(R.id.item_image).visibility = View.GONE
            } else {
                containerView.findViewById<ImageView>(R.id.item_image).visibility = View.VISIBLE
                Glide.with(context)
                    .load(post.image_path)
                    .error(R.drawable.ic_error_outline)
                    .into(containerView.findViewById<ImageView>(R.id.item_image))
            }
            // The listener captures this item's post, so each rebind replaces it and the tap
            // always opens the post bound last.
            itemView.setOnClickListener {
                Log.d(context.packageName, "clicked post item")
                val intent = Intent(context, PostDetailActivity::class.java)
                intent.putExtra(AppConstants.POSTS_PARCELABLE, post)
                // The activity starts from the clicked view's context rather than the stored one.
                // The safe calls skip the launch if either is null.
                it?.context?.startActivity(intent)
            }
        }
    }

    override fun getLayout() = R.layout.post_list_item
}
