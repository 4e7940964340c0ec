/*
 * Signs users in to Firebase either with email and password or through Google, and also sends
 * password-reset and verification emails. onCreate builds the Google client. onStart hands any
 * cached Firebase user to updateUI, which opens MainActivity only for a verified account. Email
 * sign-in runs validateFields, then signInWithEmailandPassword, then updateUI. Google sign-in goes
 * from the button to startActivityForResult, onActivityResult, firebaseAuthWithGoogle and then
 * updateUI. setLoading disables the inputs while a request is in flight, and every successful
 * sign-in passes the FCM token to MyFirebaseMessagingService.addTokenToFirestore.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.services.MyFirebaseMessagingService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

class LoginActivity : AppCompatActivity() {
    private val TAG = "LoginActivity"
    private lateinit var auth: FirebaseAuth
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Set to true only after a successful email/password sign-in and never reset. updateUI checks
     * it, so an unverified cached user arriving through onStart gets no snackbar. The Google path
     * does not set it either.
     */
    private var isLoginBtnClicked : Boolean = false

    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result among
     * other activity results.
     */
    private val RC_SIGN_IN = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate start")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        firebaseAnalytics = Firebase.analytics
        //auth firebase
        auth = FirebaseAuth.getInstance()
        //google login
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which firebaseAuthWithGoogle exchanges for a Firebase credential. Without it,
        // account.idToken would be null in onActivityResult.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        findViewById<SignInButton>(R.id.google_sign_in).setOnClickListener {
            Log.d(TAG, "Google SignIn Clicked")
            val signInIntent = mGoogleSignInClient.signInIntent
            // The outcome comes back through onActivityResult with RC_SIGN_IN; loading is not
            // shown until the Firebase exchange starts.
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    override fun onStart() {
        Log.d(TAG, "onStart start")
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = auth.currentUser
        // A null user leaves the login form on screen, because updateUI has no branch for null. A
        // verified user skips straight to MainActivity.
        updateUI(currentUser)
    }

    override fun onStop() {
        Log.d(TAG, "onStop start")
        super.onStop()
        // Clears the busy state when the activity leaves the foreground, so the form is not left
        // disabled if the user comes back before a request has finished.
        setLoading(false)
    }

    fun onClickLogin(view: View) {
        Log.d(TAG, "onClickLogin")
        // Takes a View parameter and is not called anywhere in this class.
        validateFields()
    }

    fun onClickSignUp(view: View) {
        Log.d(TAG, "onClickSignUp")
        // signup activity
        val intent = Intent(this, RegisterActivity::class.java)
        startActivity(intent)
    }

    fun onClickForgotPassword(view: View) {
        Log.d(TAG, "onClickForgotPassword")
        // Only the email field is validated here, because a reset needs no password.
        if (findViewById<EditText>(R.id.etEmail).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etEmail).error = "Please enter registered email"
            findViewById<EditText>(R.id.etEmail).requestFocus()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.etEmail).text.toString()).matches()) {
            findViewById<EditText>(R.id.etEmail).error = "Please enter valid email"
            findViewById<EditText>(R.id.etEmail).requestFocus()
        } else {
            sendPasswordResetEmail(findViewById<EditText>(R.id.etEmail).text.toString())
        }
    }

    /**
     * Checks run in order: empty email, then the email pattern, then empty password. The first
     * failure sets an error, focuses that field and returns. For example, an empty email with a
     * filled password reports only the email, and the password is never examined. The password has
     * no length rule.
     */
    private fun validateFields() {
        // validate email
        if (findViewById<EditText>(R.id.etEmail).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etEmail).error = "Please enter email"
            findViewById<EditText>(R.id.etEmail).requestFocus()
            return
        } else if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.etEmail).text.toString()).matches()) {
            findViewById<EditText>(R.id.etEmail).error = "Please enter valid email"
            findViewById<EditText>(R.id.etEmail).requestFocus()
            return
        }
        if (findViewById<EditText>(R.id.etPassword).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etPassword).error = "Please enter password"
            findViewById<EditText>(R.id.etPassword).requestFocus()
            return
        }

        // if all valid than start sending to server
        signInWithEmailandPassword(
            findViewById<EditText>(R.id.etEmail).text.toString(),
            findViewById<EditText>(R.id.etPassword).text.toString()
        )
    }

    /**
     * Toggles the progress bar and all six interactive controls as one unit, so a second login,
     * reset or sign-up cannot start while a request is pending. Callers pair true before a network
     * call with false in its completion.
     */
    private fun setLoading(isLoad: Boolean) {
        if (isLoad) {
            //Enabling loading
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etEmail).isEnabled = false
            findViewById<EditText>(R.id.etPassword).isEnabled = false
            findViewById<TextView>(R.id.forgotPassword).isEnabled = false
            findViewById<Button>(R.id.btnLogin).isEnabled = false
            findViewById<SignInButton>(R.id.google_sign_in).isEnabled = false
            findViewById<TextView>(R.id.signUpTxtView).isEnabled = false
        } else {
            //disable loading
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            findViewById<EditText>(R.id.etEmail).isEnabled = true
            findViewById<EditText>(R.id.etPassword).isEnabled = true
            findViewById<TextView>(R.id.forgotPassword).isEnabled = true
            findViewById<Button>(R.id.btnLogin).isEnabled = true
            findViewById<SignInButton>(R.id.google_sign_in).isEnabled = true
            findViewById<TextView>(R.id.signUpTxtView).isEnabled = true
        }
    }

    private fun updateUI(user: FirebaseUser?) {
        // On null nothing changes. Callers on failure paths reset loading themselves before
        // passing null.
        if (user != null) {
            if (user.isEmailVerified) {
                //main activity
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            } else if (!user.isEmailVerified) {
                // For an unverified user, loading is cleared and the snackbar shown only when the
                // flag is set. Otherwise the user stays signed in but remains on this screen.
                if(isLoginBtnClicked){
                    setLoading(false)
                    // The snackbar action sends the verification email to this same FirebaseUser,
                    // whose address is quoted in the message.
                    Snackbar
                        .make(
                            findViewById(android.R.id.content),
                            "Please verify your email " + user.email + " and Login",
                            Snackbar.LENGTH_LONG
                        )
                        .setAction("Verify Email"){view -> sendVerificationEmail(user)}
                        .setActionTextColor(resources.getColor(android.R.color.holo_red_light))
                        .show()
                }
            } else {
                setLoading(false)
                Toast.makeText(
                    baseContext,
                    "Something went wrong, Try later or try logging with different account",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    /**
     * Runs asynchronously; the listener is tied to this activity, so it is dropped if the activity
     * stops first.
     */
    private fun signInWithEmailandPassword(email: String, password: String) {
        Log.d(TAG, "signInWithEmailandPassword start")
        setLoading(true)
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    //success
                    Log.d(TAG, "signInWithEmail:success")

                    val user = auth.currentUser
                    // Must be set before updateUI so an unverified account triggers the
                    // verification snackbar.
                    isLoginBtnClicked = true
                    // The FCM token request starts after updateUI, even if that call has already
                    // finished the activity, so a verified sign-in still stores its token.
                    updateUI(user)

                    //get the FCM token and add it to firestore
                    FirebaseMessaging.getInstance().token
                        .addOnSuccessListener { token -> MyFirebaseMessagingService.addTokenToFirestore(token) }

                } else {
                    //failure
                    setLoading(false)
                    // The exception's own message is shown to the user as is, for example a wrong
                    // password or an unknown account.
                    Log.w(TAG, "signInWithEmail:failure", task.exception)
                    Toast.makeText(baseContext, task.exception?.message, Toast.LENGTH_LONG)
                        .show()
                    updateUI(null)
                }
            }
        // Logged as soon as the request is queued, before its result arrives.
        Log.d(TAG, "signInWithEmailandPassword end")
    }

    private fun sendPasswordResetEmail(emailAddress: String) {
        Log.d(TAG, "sendPasswordResetEmail start")
        setLoading(true)

        // Makes Firebase write the reset email in the app's current language.
        auth.useAppLanguage()
        // The toast on success repeats the address that was entered, so the user can spot a typo.
        auth.sendPasswordResetEmail(emailAddress)
            .addOnCompleteListener { task ->
                //when task completed
                if (task.isSuccessful) {
                    Log.d(TAG, "Email sent.")
                    setLoading(false)
                    Toast.makeText(
                        baseContext,
                        "Password reset email has been sent to the $emailAddress",
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else {
                    Log.d(TAG, "Email sends failed")
                    setLoading(false)
                    Toast.makeText(baseContext, task.exception?.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

        Log.d(TAG, "sendPasswordResetEmail end")
    }

    /**
     * Exchanges the Google ID token for a Firebase credential, passing no access token. The result
     * reaches updateUI without isLoginBtnClicked being set.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        setLoading(true)
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "signInWithCredential:success")
                    val user = auth.currentUser
                    updateUI(user)

                    //get the FCM token and add it to firestore
                    FirebaseMessaging.getInstance().token
                        .addOnSuccessListener { token -> MyFirebaseMessagingService.addTokenToFirestore(token) }
                } else {
                    // If sign in fails, display a message to the user.
                    setLoading(false)
                    Log.w(TAG, "signInWithCredential:failure", task.exception)
                    Toast.makeText(
                        this,
                        "Authentication Failed: ${task.exception?.localizedMessage ?: ""}",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // The resultCode is not checked. The task decodes the outcome from the intent, and
            // getResult throws ApiException on failure, for example when the user cancels.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.id)
                // The ID token is present because requestIdToken was set on the sign-in options in
                // onCreate.
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e)
                Toast.makeText(this, "Google sign in failed: ${e.message}", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }


    /**
     * Shows a help dialog from string resources. setCancelable(true) lets back or an outside tap
     * close it, in addition to the Ok button.
     */
    fun onInfoButtonClick(view: View) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.dialogHelpTitle)
        alertDialog.setMessage(R.string.dialogHelpMessage)
        alertDialog.setIcon(android.R.drawable.ic_dialog_info)
        alertDialog.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
        }
        val alert: AlertDialog = alertDialog.create()
        alert.setCancelable(true)
        alert.show()
    }

    /**
     * Does nothing when user is null, because of the safe calls. Both completion branches clear
     * loading and report the result in a toast.
     */
    private fun sendVerificationEmail(user: FirebaseUser?) {
        Log.d(TAG, "sendVerificationEmail start")
        user?.sendEmailVerification()
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Email sent.")
                    setLoading(false)
                    Toast.makeText(
                        baseContext,
                        "Verification email sent, Check your inbox and verify",
                        Toast.LENGTH_LONG
                    ).show()

                } else {
                    Log.d(TAG, "Couldn't send the verify email. Please try later")
                    setLoading(false)
                    Toast.makeText(
                        baseContext,
                        task.exception?.localizedMessage,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        // Logged before the email request completes, since the send is asynchronous.
        Log.d(TAG, "sendVerificationEmail end")

    }
}
