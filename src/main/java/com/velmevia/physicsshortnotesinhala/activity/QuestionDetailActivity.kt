/*
 * Shows one question passed in through the launching intent, streams its answers into a list and
 * lets the signed-in user post answers with optional photos. onCreate reads the Question parcel,
 * fills documentID, docUserID and question, then setupViews binds the text and image, wires the
 * photo and post buttons and registers a Firestore comment listener whose callback is
 * updateRecyclerView. A post with a picked image goes through uploadPhoto, which compresses the
 * bitmap, uploads it to Firebase Storage and passes the download URL to writeNewAnswer; a
 * text-only post calls writeNewAnswer with an empty URL. When the signed-in user wrote the
 * question, the options menu offers edit and delete.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.domains.Answer
import com.velmevia.physicsshortnotesinhala.model.Question
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.bumptech.glide.Glide
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.activity_question_detail.*

import java.io.ByteArrayOutputStream

class QuestionDetailActivity : AppCompatActivity() {

    private val TAG = "QuestionDetailActivity"

    /**
     * documentID keys both the answers subcollection and the question document used for update and
     * delete; it is set once in onCreate and read with !! elsewhere.
     */
    private var documentID: String? = null
    private var docUserID: String? = null
    private var question: Question? = null
    private var commentListenerRegistration: ListenerRegistration? = null
    /**
     * Request code matched in onActivityResult to tell the gallery pick apart from other results.
     */
    private val GALLERY_REQUEST: Int = 2
    /**
     * Holds the image picked for the next answer; non-null makes the post button upload a photo,
     * and it is reset to null after each post attempt.
     */
    private var mImageAnswerUri: Uri? = null
    private var firebaseStore: FirebaseStorage? = null

    private var mProgress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_detail)

        firebaseStore = FirebaseStorage.getInstance()

        mProgress = ProgressDialog(this)
        mProgress?.setMessage(getString(R.string.please_wait))
        mProgress?.setCancelable(false)

        if (intent.extras != null) {
            // With extras present, a Question is expected under QUESTION_PARCELABLE; the !! throws
            // if the parcel is missing or of another type.
            val extras = (intent.getParcelableExtra<Parcelable>(AppConstants.QUESTION_PARCELABLE) as? Question)!!
            documentID = extras.question_id
            docUserID = extras.user_id
            question = extras
            title = "ID: $documentID"
            setupViews(extras)
        } else {
            Toast.makeText(this, "Something went wrong, please try later", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun setupViews(extras: Question) {
        tv_author.text = extras.user_name
        tv_date.text = Util.getFormattedDate(extras.date_created)
        tv_detail_title.text = extras.question
        tv_detail_desc.text = extras.description

        // A null image_path hides the view; otherwise Glide loads it, falling back to the error
        // drawable, and a tap opens the path with ACTION_VIEW.
        if (extras.image_path != null) {
            imgv_question.visibility = View.VISIBLE
            Glide.with(this).load(extras.image_path).error(R.drawable.ic_error_outline).into(imgv_question)
            imgv_question.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(Uri.parse(extras.image_path))
                startActivity(i)
            }
        } else {
            imgv_question.visibility = View.GONE
        }

        imgbtn_photo_ans.setOnClickListener {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "image/*"
            startActivityForResult(i, GALLERY_REQUEST)
        }

        btnAnswerPost.setOnClickListener {
            val ansMsg = et_answer.text.toString()
            if (FirestoreUtil.getCurrentUser() != null) {
                // A picked image takes precedence, so the answer is posted even with empty text;
                // without an image, empty text only shows a hint and nothing is written.
                if (mImageAnswerUri != null) {
                    uploadPhoto(FirestoreUtil.getCurrentUser()!!.uid, FirestoreUtil.getCurrentUser()?.displayName.orEmpty(), ansMsg)
                } else {
                    if (ansMsg.isNotEmpty()) {
                        writeNewAnswer(FirestoreUtil.getCurrentUser()!!.uid, FirestoreUtil.getCurrentUser()?.displayName.orEmpty(), ansMsg, "")
                    } else {
                        Toast.makeText(this, "Type your answer or add a photo", Toast.LENGTH_LONG).show()
                    }
                }
                // uploadPhoto has already read the bitmap from mImageAnswerUri synchronously by
                // this point, so clearing the inputs does not affect the upload still running.
                et_answer.text.clear()
                mImageAnswerUri = null
                tv_image_name.text = ""
            } else {
                Toast.makeText(this, "Something went wrong, please try later", Toast.LENGTH_SHORT).show()
            }
        }

        // The registration is kept in a field; each answer list the listener delivers goes to
        // updateRecyclerView.
        commentListenerRegistration = FirestoreUtil.addCommentListener(documentID!!, this, this::updateRecyclerView)
    }

    private lateinit var answersSection: Section
    private var shouldInitRecyclerView: Boolean = true

    /**
     * The first call builds the layout manager, adapter and answersSection; later calls hand the
     * new list to the same section, which updates its items in place. Both paths then scroll the
     * list and the outer scroll view to the top.
     */
    fun updateRecyclerView(items: List<Item>) {
        if (shouldInitRecyclerView) {
            recyclerView_Ans.apply {
                layoutManager = LinearLayoutManager(this@QuestionDetailActivity)
                adapter = GroupAdapter<GroupieViewHolder>().apply {
                    answersSection = Section(items)
                    add(answersSection)
                }
                // Clearing the flag here means a later delivery never rebuilds the adapter, and
                // answersSection is initialized before any update call reaches it.
                shouldInitRecyclerView = false
            }
        } else {
            answersSection.update(items)
        }
        recyclerView_Ans.scrollToPosition(0)
        sc.scrollTo(0, 0)
    }

    private fun uploadPhoto(user_id: String, author_name: String, answerNote: String) {
        Log.d(TAG, "uploadPhoto start")
        mProgress?.show()

        // The object name is the answers storage prefix with a random UUID appended, so each
        // upload gets its own path.
        var storageReference: StorageReference? = firebaseStore?.reference?.child(
                FirestoreUtil.QNA_ANSWERS_STORAGE_NAME + Util.randomUUID())
        val bmp = MediaStore.Images.Media.getBitmap(this.contentResolver, mImageAnswerUri)
        val baos = ByteArrayOutputStream()
        // JPEG at quality 25 on the 0 to 100 scale trades image detail for a smaller upload.
        bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos)
        val imageData = baos.toByteArray()

        var uploadTask: UploadTask? = null
        if (storageReference != null) {
            uploadTask = storageReference.putBytes(imageData)
        }

        if (uploadTask != null) {
            // Rethrowing the upload exception makes the chained task fail with that cause; on
            // success the chain continues with the download URL request for the same reference.
            val urlTask = uploadTask.continueWithTask { task ->
                if (!task.isSuccessful) {
                    task.exception?.let {
                        throw it
                    }
                }
                return@continueWithTask storageReference!!.downloadUrl
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    mProgress?.dismiss()
                    // The URL string becomes the answer's photoUrl, so the answer document is
                    // written only after the image is stored.
                    writeNewAnswer(user_id, author_name, answerNote, task.result.toString())
                    Log.d(TAG, "Photo uploaded")
                } else {
                    mProgress?.dismiss()
                    Toast.makeText(this, task.exception?.message, Toast.LENGTH_LONG).show()
                    Log.d(TAG, "Photo Cancelled")
                }
            }
            // This runs alongside the complete listener, so a failed chain shows both this toast
            // and the one with the exception message.
            urlTask.addOnFailureListener {
                Toast.makeText(this, "Something went wrong, try later", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun writeNewAnswer(user_id: String, author_name: String, answerNote: String, photoUrl: String) {
        Log.d(TAG, "writeNewAnswer start")

        val answer = Answer(user_id, author_name, answerNote, photoUrl)
        // date is filled from Util.getCurrentTime after construction rather than through the
        // constructor.
        answer.date = Util.getCurrentTime()

        val firebaseDB = FirestoreUtil.questionsCollectionRef
        // document() with no id lets Firestore generate a new one, so every post adds a separate
        // answer under the question.
        firebaseDB.document(documentID!!).collection(FirestoreUtil.ANSWERS_SUB_COLLECTION_NAME).document().set(answer)
                .addOnSuccessListener {
                    // keep the question's answer count in step with the shown answers
                    val docRef = FirestoreUtil.questionsCollectionRef.document(documentID!!)
                    docRef.update("comments_count", answersSection.itemCount)
                }.addOnFailureListener {
                    Log.e(TAG, it.message!!)
                    Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG, "onCreateOptionsMenu")
        // The edit and delete menu is inflated only when the signed-in user's uid equals the
        // question's user_id, so only the author sees its items.
        if (FirestoreUtil.getCurrentUser()?.uid == docUserID ) {
            menuInflater.inflate(R.menu.question_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun showDeleteConfirmDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(getString(R.string.delete_dialog_title))
        dialog.setMessage(getString(R.string.delete_dialog_msg))
        dialog.setPositiveButton(getString(R.string.logout_dialog_yes)) { dialogInterface, i ->
            FirestoreUtil.questionsCollectionRef.document(documentID!!).delete()
                    .addOnSuccessListener {
                        // RESULT_OK with DELETE_FLAG_EXTRA set to true tells the calling screen
                        // that the question document was removed.
                        setResult(RESULT_OK, Intent().putExtra(AppConstants.DELETE_FLAG_EXTRA, true))
                        finish()
                    }.addOnFailureListener {
                        Log.e(TAG, it.message!!)
                        Toast.makeText(this, it.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
        }
        // The negative button has an empty handler, so the dialog just closes.
        dialog.setNegativeButton(getString(R.string.delete_dialog_no)) { dialogInterface, i -> }
        val alertDialog: AlertDialog = dialog.create()
        alertDialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected")
        // The return value of super is ignored; this method reports every item as handled by
        // returning true.
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home -> finish()
        }

        if (item.itemId == R.id.delete) {
            Log.d(TAG, "Delete Pressed")
            showDeleteConfirmDialog()
        }

        if (item.itemId == R.id.edit) {
            // AddQuestionActivity edits the question it finds under this bundle and key; this screen
            // closes so that Update lands on the list, whose refresh shows the edited text.
            val bundle = Bundle().apply { putParcelable(AppConstants.QUESTION_PARCELABLE, question) }
            startActivity(Intent(this, AddQuestionActivity::class.java).putExtra(AppConstants.QUESTION_PARCELABLE_BUNDLE, bundle))
            finish()
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful gallery pick is taken; cancelling leaves any earlier selection
        // unchanged.
        if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            mImageAnswerUri = data!!.data
            // The last path segment is shown as the picked file's name; no image preview is
            // loaded.
            tv_image_name.text = mImageAnswerUri?.lastPathSegment
        }
    }

}
