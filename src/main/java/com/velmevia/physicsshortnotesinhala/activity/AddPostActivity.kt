/*
 * Collects a post's title, description, category, optional video link, live and dashboard flags
 * and up to three gallery pictures, then stores it as a new document in the Firestore posts
 * collection. Picked pictures fill three Uri slots in order. On upload, each picture is decoded,
 * recompressed to JPEG and put in Firebase Storage under a random name, and its download URL is
 * written onto one shared Post before the next picture starts. The chain uploadImage,
 * uploadImage2, uploadImage3 hands off to uploadRecordToDb at the first step that finds no later
 * slot, so the document is written once, after every picture. While work runs, showLoading hides
 * the form.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.Post
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.android.synthetic.main.activity_add_post.*
import java.io.ByteArrayOutputStream
import java.io.IOException

class AddPostActivity : AppCompatActivity() {
    /**
     * Log tag shared by every Log call in this activity.
     */
    private val TAG = "AddPostActivity"

    /**
     * Content Uris of the picked pictures, null while a slot is empty; read by validation, cleared
     * by removePhotos and passed to uploadImage.
     */
    private var filePath: Uri?=null
    private var filePath2: Uri?=null
    private var filePath3: Uri?=null

    /**
     * Request code that onActivityResult compares against to recognise the result of
     * launchGallery.
     */
    private val PICK_IMAGE_REQUEST = 71
    /**
     * Each upload method builds its Storage reference from this through safe calls, so it must be
     * assigned in onCreate before any upload can start.
     */
    private var firebaseStore: FirebaseStorage?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate start")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        firebaseStore = FirebaseStorage.getInstance()

        //launch gallery intent when user taps browse
        browse.setOnClickListener {
            launchGallery()
        }

        //on click upload button execute below code
        upload.setOnClickListener {
            // Validation can save a picture-less post itself; it then returns false, so the image
            // chain is not started as well.
            if(isFieldsValidated()){
                // When validation returns true at least one slot is set, and because slots fill in
                // order that slot includes filePath, which uploadImage decodes first.
                uploadImage(filePath,filePath2,filePath3)
            }
        }

        clear.setOnClickListener {
            removePhotos()
        }

    }

    /**
     * Returns true only for a non-empty title with at least one picture. Example: title "Ohm", no
     * pictures, description "V=IR" saves straight away and returns false. The same title with no
     * pictures, description or video shows the toast and returns false.
     */
    private fun isFieldsValidated(): Boolean {
        if(etTitle.text.toString().isEmpty()){
            etTitle.error = "Please enter title"
            etTitle.requestFocus()
            return false
        }else if(filePath==null&&filePath2==null&&filePath3==null){
            if(etVideoUrl.text.isNullOrBlank()&&description.text.isNullOrBlank()){
                Toast.makeText(baseContext,
                    "Enter at least description, Video URL or image",
                    Toast.LENGTH_LONG).show()
                return false
            }
            //no images to upload, save the post directly
            uploadRecordToDb(Post())
            // False here keeps the upload click from also running uploadImage, since the save has
            // already begun.
            return false
        }

    return true
    }

    private fun launchGallery() {
        val intent = Intent()
        intent.type = "image/*"
        // GET_CONTENT with an image type lets any app that offers images answer, and the chooser
        // lets the user pick which one.
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            PICK_IMAGE_REQUEST
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, results for other request codes and results without a Uri are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {

                // Slots fill strictly in order 1, 2, 3 and are only ever cleared all together, so
                // filePath2 is set only when filePath is, and filePath3 only when both are. The
                // upload chain depends on this, since it always starts from filePath. A slot is
                // filled only once its picture has decoded, so a failed pick leaves it empty.
                if(filePath==null) {
                    // Decoding happens before the slot is assigned, so an IOException here leaves
                    // the slot empty.
                    val bitmap: Bitmap =
                        MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                    filePath = data.data
                    imageView.setImageBitmap(bitmap)
                    imageView.visibility = View.VISIBLE
                }
                else if(filePath2==null){
                    val bitmap: Bitmap =
                        MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                    filePath2 = data.data
                    imageView2.setImageBitmap(bitmap)
                    imageView2.visibility = View.VISIBLE

                }
                else if(filePath3==null){
                    val bitmap: Bitmap =
                        MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                    filePath3 = data.data
                    imageView3.setImageBitmap(bitmap)
                    imageView3.visibility = View.VISIBLE
                }
                else{
                    // A fourth pick is dropped and the three slots stay unchanged.
                    Toast.makeText(
                        baseContext,
                        "You can upload maximum of 3 photos",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Empties all three slots together, which keeps the fill order rule, so the next pick goes to
     * slot 1 again.
     */
    private fun removePhotos(){
        filePath=null
        filePath2=null
        filePath3=null
        imageView.visibility = View.GONE
        imageView2.visibility = View.GONE
        imageView3.visibility = View.GONE
    }


    //upload remaining field data to firebase cloud firestore
    private fun uploadRecordToDb(post: Post) {
        Log.d(TAG, "uploadRecordToDb start")
        showLoading(true, "Saving information..")

        val db = FirebaseFirestore.getInstance()
        // Text fields are trimmed before saving; the category is whatever the spinner currently
        // shows.
        post.title = etTitle.text.trim().toString()
        post.description = description.text.trim().toString()
        post.category = spinner.selectedItem.toString()
        post.date_created = Util.getCurrentTime()
        // A signed-in user is required here; with none, the !! throws.
        post.user_id = FirebaseAuth.getInstance().currentUser!!.uid
        post.user_name = FirebaseAuth.getInstance().currentUser!!.displayName

        // A non-blank link both marks the post as a video and stores the trimmed link.
        if (!etVideoUrl.text.isNullOrBlank()){
            post.isVideo = true;
            post.video_path = etVideoUrl.text.trim().toString()
        }



        // Flags are only ever set to true here; unchecked boxes leave whatever Post starts with.
        if(cbLive.isChecked){
            post.isLive = true
        }
        if (cbDashboard.isChecked){
            post.dashboard = true
        }

        // Calling document() with no path makes a reference with a generated id before anything is
        // written, so the id can be stored inside the document as post_id.
        val newDoc=db.collection(FirestoreUtil.POSTS_COLLECTION_NAME).document()
        post.post_id = newDoc.id //assign newDoc id as /posts document id
        newDoc
            .set(post)
            .addOnSuccessListener {
                showLoading(false, null)
                // The screen closes only after a successful write; on failure the form is shown
                // again so the user can retry.
                finish()
            }
            .addOnFailureListener { e->
                Log.e(TAG, e.message!!)
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                showLoading(false, null)
            }
        // Runs as soon as the write is issued, before either listener fires.
        Log.d(TAG, "uploadRecordToDb end")
    }

    //upload file to firebase storage
    private fun uploadImage(filePath: Uri?, filePath2: Uri?, filePath3:Uri?) {
        Log.d(TAG, "uploadImage start")
        showLoading(true,"Uploading images..")
        // This one Post travels down the chain, gathering image_path, image_path2 and image_path3
        // before it is saved.
        val post=Post()
        // A fresh random UUID per upload gives every picture its own object name, so uploads never
        // overwrite each other.
        val ref: StorageReference? = firebaseStore?.reference?.child(FirestoreUtil.POST_STORAGE_NAME + Util.randomUUID()) ///posts_uploads/uuid

        var bitmap = MediaStore.Images.Media.getBitmap(
            this.contentResolver,
            filePath
        )
        var baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos)//quality parameter controls JPEG compression, from 0 to 100.
        var data = baos.toByteArray()

        val uploadTask = ref?.putBytes(data)

        // Rethrowing the upload's exception fails the continuation, so the completion listener
        // sees the failure; on success the returned downloadUrl task makes task.result the
        // picture's URL.
        uploadTask?.continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    Log.d(TAG, it.message.toString())
                    throw it
                }
            }
            ref.downloadUrl
        }?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(TAG, "uploadTask successful")

                val downloadUri = task.result
                post.image_path = downloadUri.toString()
                // Slot order means a null filePath2 implies a null filePath3. Example: two
                // pictures lead to uploadImage2 with filePath3 null, which then saves the post.
                if(filePath2==null && filePath3==null){
                    // The spinner is hidden first; uploadRecordToDb shows it again with its own
                    // message.
                    showLoading(false, null)
                    uploadRecordToDb(post)
                }else{
                    uploadImage2(filePath2,filePath3, post)
                }
            } else {
                Log.e(TAG, task.exception?.message!!)
                showLoading(false,null)
                Toast.makeText(this, task.exception?.message, Toast.LENGTH_SHORT).show()

            }
        }?.addOnFailureListener{
            showLoading(false,null)
            Toast.makeText(this, "Something went wrong, try later", Toast.LENGTH_SHORT).show()
        }

        // Logged when the upload is queued, not when it finishes.
        Log.d(TAG, "uploadImage end")
    }

    /**
     * Second link: same steps as uploadImage for the second picture, writing image_path2 onto the
     * post it is handed.
     */
    private fun uploadImage2(filePath2: Uri?, filePath3 : Uri?, post: Post) {
        Log.d(TAG, "uploadImage2 start")
        var bitmap = MediaStore.Images.Media.getBitmap(
            this.contentResolver,
            filePath2
        )
        var baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos)
        var data = baos.toByteArray()
        val ref: StorageReference? = firebaseStore?.reference?.child(FirestoreUtil.POST_STORAGE_NAME + Util.randomUUID()) ///posts_uploads/uuid

        val uploadTask2 = ref?.putBytes(data)
        uploadTask2?.continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
            }
            ref.downloadUrl
        }?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                var downloadUri = task.result
                post.image_path2 = downloadUri.toString()
                // The third slot alone decides whether to save now or upload one more picture.
                if(filePath3==null){
                    showLoading(false, null)
                    uploadRecordToDb(post)
                }else{
                    uploadImage3(filePath3, post)
                }

            } else {
                Log.e(TAG, task.exception?.message!!)
                showLoading(false,null)
                Toast.makeText(this, task.exception?.message, Toast.LENGTH_SHORT).show()

            }
        }?.addOnFailureListener{
            showLoading(false,null)
            Toast.makeText(this, "Something went wrong, try later", Toast.LENGTH_SHORT).show()
        }
        Log.d(TAG, "uploadImage2 end")
    }

    /**
     * Last link: it always ends by saving the post once image_path3 is set.
     */
    private fun uploadImage3(filePath3 : Uri?, post: Post) {
        Log.d(TAG, "uploadImage3 start")
        var bitmap = MediaStore.Images.Media.getBitmap(
            this.contentResolver,
            filePath3
        )
        var baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos)
        var data = baos.toByteArray()
        val ref: StorageReference? = firebaseStore?.reference?.child(FirestoreUtil.POST_STORAGE_NAME + Util.randomUUID()) ///posts_uploads/uuid

        val uploadTask3 = ref?.putBytes(data)
        uploadTask3?.continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
            }
            ref.downloadUrl
        }?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                showLoading(false, null)
                var downloadUri = task.result
                post.image_path3 = downloadUri.toString()
               uploadRecordToDb(post)

            } else {
                Log.e(TAG, task.exception?.message!!)
                showLoading(false,null)
                Toast.makeText(this, task.exception?.message, Toast.LENGTH_SHORT).show()

            }
        }?.addOnFailureListener{
            showLoading(false,null)
            Toast.makeText(this, "Something went wrong, try later", Toast.LENGTH_SHORT).show()
        }
        Log.d(TAG, "uploadImage3 end")
    }

    /**
     * Swaps the form for the progress bar and message, and back. On hide, msg is ignored and the
     * old text stays until the next show.
     */
    private fun showLoading(isLoad: Boolean, msg: String?) {
        if (isLoad) {
            scrollView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            progressStatus.visibility = View.VISIBLE
            progressStatus.text = msg
        } else {
            progressBar.visibility = View.GONE
            progressStatus.visibility = View.GONE
            scrollView.visibility = View.VISIBLE
        }
    }








}
