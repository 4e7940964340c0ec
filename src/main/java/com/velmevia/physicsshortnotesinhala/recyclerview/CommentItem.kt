/*
 * Shows one answer or comment in a Groupie list: its text, author, formatted date and, if there is
 * a URL, an image loaded with Glide that opens in a viewer when tapped. Tapping the row lets the
 * comment's author confirm a delete. The delete goes to the posts or the questions collection,
 * picked by the class name of the context. After a successful delete, comments_count on the parent
 * is set to the commentCount passed in minus one, so 5 becomes 4, and is not re-read from the
 * store.
 */
package com.velmevia.physicsshortnotesinhala.recyclerview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.domains.Answer
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class CommentItem(
    val questionId: String,
    val answer: Answer,
    val commentCount: Int,
    val context: Context
) : Item() {
    private val TAG = "CommentItem"
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.apply {
            containerView.findViewById<TextView>(R.id.tv_post_desc).text = answer.desc
            containerView.findViewById<TextView>(R.id.tv_post_ans_host).text =
                answer.host_by
            containerView.findViewById<TextView>(R.id.tv_post_ans_date).text =
                Util.getFormattedDateAndTime(answer.date)
            // Null, empty or whitespace-only URLs hide the image with GONE so it takes no space.
            // Both branches set visibility because rows are reused and may still hold the state of
            // an earlier item.
            if (answer.url.isNullOrBlank()) {
                containerView.findViewById<ImageView>(R.id.iv_ans_post).visibility =
                    View.GONE
            } else {
                containerView.findViewById<ImageView>(R.id.iv_ans_post).visibility =
                    View.VISIBLE
                Glide.with(context)
                    .load(answer.url)
                    .error(R.drawable.ic_error_outline)
                    .into(containerView.findViewById<ImageView>(R.id.iv_ans_post))
                containerView.findViewById<ImageView>(R.id.iv_ans_post).setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(answer.url)
                    ContextCompat.startActivity(context, intent, null)
                }
            }
            itemView.setOnClickListener {
                Log.d(TAG, "clicked comment for delete in ${context.javaClass.simpleName}")
                // With no signed-in user the uid is null. Kotlin's nullable equals then matches
                // only when answer.uid is null too.
                val currentUser = FirestoreUtil.getCurrentUser()
                // Only the author of the comment may delete it
                if (currentUser?.uid.equals(answer.uid)) {
                    // The simple class name of the hosting context is passed on so the dialog can
                    // pick which parent collection holds this answer.
                    showDeleteCommentConfirmDialog(
                        answer.documentId,
                        context.javaClass.simpleName
                    )
                }
            }
        }
    }

    /**
     * Builds and shows a Yes/No dialog. Only Yes touches Firestore, by deleting the answer
     * document and then writing the lowered count to its parent.
     */
    private fun showDeleteCommentConfirmDialog(commentID: String, className: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Delete")
        dialog.setMessage("Delete this comment?")
        dialog.setPositiveButton("Yes") { _, _ ->
            if (className == "PostDetailActivity") {
                FirestoreUtil.postsCollectionRef.document(questionId)
                    .collection(FirestoreUtil.ANSWERS_SUB_COLLECTION_NAME)
                    .document(commentID)
                    .delete()
                    .addOnSuccessListener {

                        Log.d(TAG, "New Comment size ${commentCount - 1}")
                        // This update runs only after the delete succeeds, so a failed delete
                        // leaves the stored count unchanged.
                        FirestoreUtil.postsCollectionRef.document(questionId)
                            .update("comments_count",commentCount - 1)

                    }.addOnFailureListener {
                        // A failed delete is logged and reported in a short toast. The count
                        // update is skipped.
                        Log.e(TAG, it.message!!)
                        Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
            } else {
                FirestoreUtil.questionsCollectionRef.document(questionId)
                    .collection(FirestoreUtil.ANSWERS_SUB_COLLECTION_NAME)
                    .document(commentID)
                    .delete()
                    .addOnSuccessListener {

                        Log.d(TAG, "New Comment size ${commentCount - 1}")
                        FirestoreUtil.questionsCollectionRef.document(questionId)
                            .update("comments_count",commentCount - 1)

                    }.addOnFailureListener {
                        Log.e(TAG, it.message!!)
                        Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
            }
        }
        // "No" has an empty handler, so the dialog just closes.
        dialog.setNegativeButton("No") { _, _ ->

        }
        val mDialog = dialog.create()
        mDialog.show()
    }

    override fun getLayout() = R.layout.answer_list_item
}
