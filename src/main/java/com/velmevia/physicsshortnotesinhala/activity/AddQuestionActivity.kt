/*
 * Lets a signed-in user either post a new question or edit an existing one, chosen by whether the
 * launching intent carries a parcelled Question inside a bundle extra. In add mode the image
 * button opens a picker and keeps the chosen Uri in filePath. On post, uploadImage compresses that
 * picture to JPEG, uploads it to Firebase Storage and stores its download URL in a fresh Question.
 * uploadQuestionToDb then fills in the text, category, user and time, and writes the question
 * under a newly generated document id. In edit mode the picture is only displayed, and posting
 * overwrites the existing document with the new title, description, update time and user name.
 * showLoading swaps the form for a progress view around each network call, and each failure brings
 * the form back with the error message.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.Question
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import kotlinx.android.synthetic.main.activity_add_question.*
import java.io.ByteArrayOutputStream
import java.io.IOException

class AddQuestionActivity : AppCompatActivity() {
    private val TAG = "AddQuestionActivity"
    /**
     * Request code passed to startActivityForResult in launchGallery and matched again in
     * onActivityResult.
     */
    private val PICK_IMAGE_REQUEST = 71

    private var firebaseStore: FirebaseStorage? = null

    /**
     * Null means no picture has been chosen; only onActivityResult assigns it, and only in add
     * mode, because the edit-mode image button never opens the picker.
     */
    private var filePath: Uri? = null
    /**
     * Non-null puts the screen in edit mode; it is read once in onCreate, and the update listener
     * then works on this same object.
     */
    private var recevQuestion: Question?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_question)
        firebaseStore = FirebaseStorage.getInstance()

        // If either the bundle extra or the parcelable inside it is missing, the result is null
        // and the screen opens in add mode.
        recevQuestion = intent.getBundleExtra(AppConstants.QUESTION_PARCELABLE_BUNDLE)?.getParcelable(AppConstants.QUESTION_PARCELABLE)

        if (recevQuestion != null){
            //If this is a edit view
            Log.d(TAG, "Question Edit View Start")
            title = "Edit Question"
            et_title.setText(recevQuestion?.question)
            et_desc.setText(recevQuestion?.description)
            Glide.with(this)
                .load(recevQuestion?.image_path)
                .into(imgbtn_upload)

            // Edit mode cannot replace the picture, so the image_path already stored on the
            // question is kept.
            imgbtn_upload.setOnClickListener {
                Toast.makeText(this, "Edit image not available", Toast.LENGTH_SHORT).show()
            }

            btn_post.text = "Update"

            btn_post.setOnClickListener(View.OnClickListener {
                Log.d(TAG, "btn_post.setOnClickListener(Update)")
                //hide keyboard
                val inputMethodManager: InputMethodManager? =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)

                //check title validation
                if (et_title.text.isNullOrBlank()) {
                    Toast.makeText(this, "Title field is required", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }

                updateQuestion(recevQuestion)
            })
        }else{
            //If this is a add question view
            Log.d(TAG, "Question Add View Start")
            title = "Add Question"

            btn_post.setOnClickListener {
                Log.d(TAG, "btn_post.setOnClickListener")
                //hide keyboard
                val inputMethodManager: InputMethodManager? =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)

                //check title validation
                if (et_title.text.isNullOrBlank()) {
                    Toast.makeText(this, "Title field is required", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Without a picture the question is written straight away; with one, uploadImage
                // uploads it first and then calls uploadQuestionToDb itself.
                if (filePath == null) {
                    //no image selected
                    uploadQuestionToDb(Question())
                } else {
                    //image selected
                    uploadImage(filePath!!)
                }
            }

            imgbtn_upload.setOnClickListener {
                launchGallery()
            }
        }

        Log.d(TAG, "onCreate end")
    }

    /**
     * Writes the edited object back to the same document id, so fields not touched here, such as
     * category, user_id, date_created and image_path, keep the values the question arrived with.
     */
    private fun updateQuestion(question: Question?) {
        Log.d(TAG, "updateQuestion start")
        showLoading(true, getString(R.string.please_wait))

        val firebaseFirestore = FirebaseFirestore.getInstance()
        val questionRef = firebaseFirestore.collection(FirestoreUtil.QUESTIONS_COLLECTION_NAME)

        val document = questionRef.document(question?.question_id.toString())

        if (question != null) {
            question.question = et_title.text.toString().trim()
            question.description = et_desc.text.toString().trim()
            question.date_updated = Util.getCurrentTime()

            val user = FirebaseAuth.getInstance().currentUser
            question.user_name = user?.displayName

            // Firestore's set without merge options replaces the whole document with this object;
            // on success the screen closes and returns to whichever screen opened it.
            document.set(question).addOnSuccessListener {
                Toast
                    .makeText(this, getString(R.string.upload_success), Toast.LENGTH_LONG)
                    .show()
                showLoading(false, null)

                finish()
            }.addOnFailureListener {
                Log.e(TAG, it.message!!)
                showLoading(false, null)
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Every item is reported as handled; only the home arrow does anything, and it closes the
     * screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected")
        super.onOptionsItemSelected(item)

        when (item.itemId) {
            android.R.id.home -> finish()
        }

        return true
    }

    /**
     * ACTION_GET_CONTENT with an image MIME type is shown through a chooser, and the picked Uri
     * comes back in onActivityResult.
     */
    private fun launchGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            PICK_IMAGE_REQUEST
        )
    }

    /**
     * Receives either an empty Question or one from uploadImage that already has image_path, and
     * fills in everything else. The !! calls throw if no user is signed in.
     */
    private fun uploadQuestionToDb(question: Question) {
        Log.d(TAG, "uploadQuestionToDb start")
        showLoading(true, getString(R.string.please_wait))

        val firebaseFirestore = FirebaseFirestore.getInstance()
        question.question = et_title.text.toString().trim()
        question.description = et_desc.text.toString().trim()

        question.category = spinnerCategory.selectedItem.toString()
        question.date_created = Util.getCurrentTime()
        question.user_id = FirebaseAuth.getInstance().currentUser!!.uid

        val user = FirebaseAuth.getInstance().currentUser
        question.user_name = user!!.displayName

        // document() with no path makes a new reference with a generated id. Copying that id into
        // question_id lets updateQuestion later find the same document.
        val document = firebaseFirestore.collection(FirestoreUtil.QUESTIONS_COLLECTION_NAME).document()
        question.question_id = document.id

        document.set(question).addOnSuccessListener {
            Toast
                .makeText(this, getString(R.string.upload_success), Toast.LENGTH_LONG)
                .show()
            showLoading(false, null)

            // CLEAR_TOP brings an existing QuestionActivity in the task to the front and removes
            // the screens above it, this one included.
            val intent = Intent(this, QuestionActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }.addOnFailureListener {
            Log.e(TAG, it.message!!)
            showLoading(false, null)
            Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
        }

        // Logged as soon as the write is started; the listeners above run later, when it
        // completes.
        Log.d(TAG, "uploadQuestionToDb end")
    }

    /**
     * msg is read only when isLoad is true; hiding the loader ignores it.
     */
    private fun showLoading(isLoad: Boolean, msg: String?) {
        Log.d(TAG, "showLoading start")

        if (isLoad) {
            linearLayout.setVisibility(View.GONE)

            progressBar.setVisibility(View.VISIBLE)
            progressStatusQna.setVisibility(View.VISIBLE)
            progressStatusQna.setText(msg)

        } else {
            progressBar.setVisibility(View.GONE)
            progressStatusQna.setVisibility(View.GONE)

            linearLayout.setVisibility(View.VISIBLE)
        }

        Log.d(TAG, "showLoading end")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves filePath and the preview unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // filePath is assigned only after decoding, so a pick that cannot be loaded keeps
                // the earlier picture, if any, for the upload.
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data?.data)
                filePath = data?.data
                imgbtn_upload.setImageBitmap(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Chains three asynchronous steps: uploading the bytes, fetching the download URL, then
     * writing to Firestore. Its body returns right after the first step is started.
     */
    private fun uploadImage(file_path: Uri) {
        Log.d(TAG, "uploadImage start")
        showLoading(true, "Uploading image..")
        val question = Question()
        // A random UUID after the storage prefix gives each upload its own object, so an earlier
        // picture is never overwritten.
        val ref = firebaseStore?.reference?.child(FirestoreUtil.QNA_STORAGE_NAME + Util.randomUUID())
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePath)

        val baos = ByteArrayOutputStream()
        // A quality of 25 on the 0–100 JPEG scale gives a much smaller upload at the cost of
        // detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos)
        val data = baos.toByteArray()

        val uploadTask = ref?.putBytes(data)
        // Rethrowing the upload's exception makes the chained task fail with that same error, so
        // the complete listener's else branch reports it; only a successful upload asks for the
        // download URL.
        uploadTask?.continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
            }
            ref!!.downloadUrl
        }?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The result is the object's download Uri, kept as a string so image_path can be
                // loaded later, as the edit view does with Glide.
                question.image_path = task.result.toString()

                // The loader is hidden here only for uploadQuestionToDb to show it again right
                // away with the please-wait message.
                showLoading(false, null)
                uploadQuestionToDb(question)
            } else {
                Log.e(TAG, task.exception?.message!!)
                showLoading(false, null)
                Toast.makeText(this, task.exception?.message, Toast.LENGTH_SHORT).show()
            }
        }?.addOnFailureListener {
            Toast.makeText(
                this,
                "Something went wrong, try later",
                Toast.LENGTH_SHORT
            ).show()
        }

        // Like in uploadQuestionToDb, this runs before the upload has finished.
        Log.d(TAG, "uploadImage end")
    }
}
