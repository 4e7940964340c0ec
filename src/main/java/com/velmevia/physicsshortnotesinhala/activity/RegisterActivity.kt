/*
 * Registers a new account with Firebase Authentication from a form of display name, email,
 * password and confirmation fields. A click on the register control validates the fields in a
 * fixed order, then starts account creation. On success it sets the display name, sends a
 * verification email and writes a User record through FirestoreUtil, then closes the screen
 * without waiting for any of those calls. setLoading locks the form and shows a progress bar while
 * work runs; several callbacks and onStop unlock it. A duplicate email shows a snackbar whose
 * action opens an explanatory dialog.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.User
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest

class RegisterActivity : AppCompatActivity() {

    private val TAG = "RegisterActivity"
    /**
     * Assigned in onCreate and read by createAccount, so registration must not start before
     * onCreate has run.
     */
    private lateinit var auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate start")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        auth = FirebaseAuth.getInstance()
    }

    override fun onStop() {
        Log.d(TAG, "onStop start")
        super.onStop()
        // Unlocks the form whenever the screen leaves view, so a form locked by a pending request
        // is usable again on return even if no callback cleared it.
        setLoading(false)
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires; the
     * view argument is unused. Text is passed untrimmed, so spaces typed around the email or
     * password reach Firebase as they are.
     */
    fun onRegisterClick(view: View) {
        Log.d(TAG, "onRegisterClick start")
        if (isFieldsValidated()) {
            val displayName =
                findViewById<EditText>(R.id.etRegisterName).text.toString()
            val email =
                findViewById<EditText>(R.id.etEmail).text.toString()
            val password =
                findViewById<EditText>(R.id.etPassword).text.toString()
            createAccount(email, password, displayName)
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, which sets an error on that field
     * and focuses it, so only one error shows at a time. For example, with an empty name and a
     * malformed email, only the name is flagged. A name of only spaces passes, because isEmpty is
     * used rather than isBlank.
     */
    private fun isFieldsValidated(): Boolean {
        if (findViewById<EditText>(R.id.etRegisterName).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etRegisterName).error = "Please enter display name"
            findViewById<EditText>(R.id.etRegisterName).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.etEmail).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etEmail).error = "Please enter email"
            findViewById<EditText>(R.id.etEmail).requestFocus()
            return false
        }
        // Runs only after the empty check has passed, so an empty field gets the more specific
        // message.
        if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.etEmail).text.toString())
                .matches()
        ) {
            findViewById<EditText>(R.id.etEmail).error = "Please enter valid email"
            findViewById<EditText>(R.id.etEmail).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.etPassword).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etPassword).error = "Please enter password"
            findViewById<EditText>(R.id.etPassword).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.etPasswordConfirm).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etPasswordConfirm).error =
                "Please enter confirm password"
            findViewById<EditText>(R.id.etPasswordConfirm).requestFocus()
            return false
        }
        // Exact string comparison: "abc" and "abc " count as different and fail here.
        if ((findViewById<EditText>(R.id.etPassword).text.toString() !=
                    findViewById<EditText>(R.id.etPasswordConfirm).text.toString())
        ) {
            findViewById<EditText>(R.id.etPasswordConfirm).error = "Please enter same password"
            findViewById<EditText>(R.id.etPasswordConfirm).requestFocus()
            return false
        }
        return true
    }

    private fun createAccount(email: String, password: String, displayName: String) {
        Log.d(TAG, "createAccount start")
        setLoading(true)

        // Passing this activity binds the listener to its lifecycle, so the listener is removed if
        // the activity stops before the task completes. The callback runs on the main thread,
        // where it may touch views.
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Account created, set up the new user's profile
                    Log.d(TAG, "createUserWithEmail:success")

                    // Makes Firebase send the verification email in the device language, so it
                    // must be set before sendVerificationEmail.
                    auth.useAppLanguage()
                    // Both calls read currentUser, which is the account just created and signed
                    // in. Each returns at once without waiting for its request.
                    updateUserName(auth.currentUser, displayName)
                    sendVerificationEmail(auth.currentUser)

                    // Create User via firebase
                    val user = User(auth.currentUser?.uid, email, displayName)
                    // If createUser returns null, no listener is attached, and the form is
                    // unlocked only by the verification callback or by onStop.
                    FirestoreUtil.createUser(user)?.addOnSuccessListener {
                        Log.d(TAG, "addOnSuccessListener")
                        setLoading(false)
                    }?.addOnFailureListener {
                        Log.d(TAG, "addOnFailureListener : ${it.localizedMessage}")
                        Toast.makeText(baseContext, it.message, Toast.LENGTH_SHORT)
                            .show()
                        setLoading(false)
                    }

                    // Closes the screen right after starting the profile, email and Firestore
                    // requests, so their toasts and setLoading calls can run after finish.
                    finish()
                } else {
                    // If account creation fails, display a message to the user.
                    setLoading(false)
                    Log.w(TAG, "createUserWithEmail:failure", task.exception)
                    // Only an email collision gets the snackbar; any other error shows the
                    // exception message in a short toast.
                    if (task.exception is FirebaseAuthUserCollisionException) {
                        Snackbar.make(
                            findViewById(android.R.id.content),
                            "You have already registered with this email",
                            Snackbar.LENGTH_LONG
                        )
                            .setAction("INFO") {
                                displayExistingEmailDialogMsg()
                            }
                            .setActionTextColor(resources.getColor(android.R.color.holo_blue_dark))
                            .show()
                    } else {
                        Toast.makeText(baseContext, task.exception?.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        // Logged before any listener fires, because the Firebase call only returns a Task.
        Log.d(TAG, "createAccount end")
    }

    /**
     * Switches the progress bar and the enabled state of all four inputs and the register button
     * together. Repeated calls with the same value leave the same state, so several callbacks may
     * each call it.
     */
    private fun setLoading(isLoad: Boolean) {
        if (isLoad) {
            findViewById<ProgressBar>(R.id.loadingRegister).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etRegisterName).isEnabled = false
            findViewById<EditText>(R.id.etEmail).isEnabled = false
            findViewById<EditText>(R.id.etPassword).isEnabled = false
            findViewById<EditText>(R.id.etPasswordConfirm).isEnabled = false
            findViewById<Button>(R.id.registerButton).isEnabled = false
        } else {
            findViewById<ProgressBar>(R.id.loadingRegister).visibility = View.GONE
            findViewById<EditText>(R.id.etRegisterName).isEnabled = true
            findViewById<EditText>(R.id.etEmail).isEnabled = true
            findViewById<EditText>(R.id.etPassword).isEnabled = true
            findViewById<EditText>(R.id.etPasswordConfirm).isEnabled = true
            findViewById<Button>(R.id.registerButton).isEnabled = true
        }

    }

    /**
     * A null user skips the request and leaves the loading state as it is. Both outcomes unlock
     * the form and show a toast.
     */
    private fun sendVerificationEmail(user: FirebaseUser?) {
        Log.d(TAG, "sendVerificationEmail start")
        user?.sendEmailVerification()?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(TAG, "Email sent.")
                setLoading(false)
                Toast.makeText(
                    baseContext,
                    "Verification email sent, Check your inbox", Toast.LENGTH_LONG
                ).show()
            } else {
                Log.d(TAG, "Couldn't send the verify email.")
                setLoading(false)
                Toast.makeText(baseContext, task.exception?.message, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        Log.d(TAG, "sendVerificationEmail end")
    }

    /**
     * The request carries only the display name, so other profile fields are unchanged. A failure
     * does not undo the account; the user is only told to retry from the profile section.
     */
    private fun updateUserName(user: FirebaseUser?, displayName: String) {
        Log.d(TAG, "updateUserName start")
        val profileChangeRequest = UserProfileChangeRequest.Builder()
            .setDisplayName(displayName)
            .build()
        if (user != null) {
            user.updateProfile(profileChangeRequest).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "User Name updated.")
                } else {
                    Log.d(TAG, "User name not updated - ${task.exception}")
                    Toast.makeText(
                        baseContext,
                        "Username is not updated, try later in Profile section",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    }

    /**
     * Opened from the snackbar action. Because the dialog is cancelable, it closes on the Ok
     * button, on back, or on a tap outside it.
     */
    fun displayExistingEmailDialogMsg() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.regiser_info_dialog_title)
        builder.setMessage(R.string.regiser_info_dialog_msg)
        builder.setIcon(android.R.drawable.ic_dialog_info)
        builder.setPositiveButton(
            "Ok"
        ) { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.show()
    }

}
