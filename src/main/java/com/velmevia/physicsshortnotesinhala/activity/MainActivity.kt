/*
 * Hosts the main screen, where a bottom navigation bar swaps one of three fragments into a single
 * container and an options menu offers logout, a favorites message and an about screen. Each
 * resume fetches remote config. When the configured compatible version rules out the installed
 * version name, the screen shows a non-cancelable dialog that sends the user to the store listing.
 * Navigation and menu selections are both logged to analytics. Logout fetches the messaging token,
 * deletes it through FirestoreUtil, signs out and only then returns to the login screen.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.BuildConfig
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.fragments.HomeFragment
import com.velmevia.physicsshortnotesinhala.fragments.ProfileFragment
import com.velmevia.physicsshortnotesinhala.fragments.ShortNotesFragment
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

class MainActivity : AppCompatActivity() {

    private val TAG = "MainActivity"

    /**
     * Assigned in onCreate before the navigation listener is set, so the listeners that log events
     * never meet it uninitialized.
     */
    private lateinit var firebaseAnalytics : FirebaseAnalytics

    // The forced-update dialog on screen, if any, so a later check replaces it instead of stacking
    // another one on top.
    private var updateDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate start")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        firebaseAnalytics = Firebase.analytics

        setupBottomNavigationBar()

        // Runs on every creation without checking savedInstanceState, so after re-creation it
        // replaces whatever fragment the manager restored with a new home fragment.
        replaceFragment(HomeFragment())
        

    }

    /**
     * Each call commits a fresh transaction that swaps the container's content. Nothing is added
     * to the back stack, so Back does not step through earlier tabs.
     */
    private fun replaceFragment(fragment: Fragment) {

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()

    }

    private fun setupBottomNavigationBar() {

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // Returning true marks the tapped item as selected. The analytics event is logged for
        // every tap, including ids not matched below, with the numeric resource id as its
        // parameter.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->

            when(item.itemId){
                R.id.action_home -> replaceFragment(HomeFragment())
                R.id.action_profile -> replaceFragment(ProfileFragment())
                R.id.action_short_notes -> replaceFragment(ShortNotesFragment())
            }

            firebaseAnalytics.logEvent("bottom_navigation"){
                param("item_id", "${item.itemId}")
            }

            true
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume start")
        super.onResume()
        // Runs on every resume, so coming back from the store or from the background repeats the
        // check and shows the dialog again while the version stays incompatible.
        checkForUpdate()
    }

    private fun checkForUpdate() {
        Log.d(TAG, "checkForUpdate#start")
        val remoteConfig = FirestoreUtil.remoteConfig
        // The listener is bound to this activity, so the Task API drops it once the activity stops
        // and a late result cannot build a dialog on a stopped screen.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task: Task<Boolean?> ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Log.d(TAG, "checkForUpdate()#Config params updated: $updated.")

                } else {
                    Log.e(TAG, "checkForUpdate()#Config params Fetch Failed")
                }

                // Read whether or not the fetch succeeded, so a failed fetch falls back to the
                // last activated or default value. A blank value skips the check entirely.
                val compatibleVersion = remoteConfig.getString(AppConstants.FORCED_UPDATE_REMOTE_CONFIG_KEY)
                val currentVersion = BuildConfig.VERSION_NAME
                Log.d(TAG, "checkForUpdate()#CompatibleVersion: $compatibleVersion, currentVersion: $currentVersion")

                if(compatibleVersion.isNotBlank()) {
                    try {
                        // A NumberFormatException from this comparison is caught below and only
                        // logged, so a version string that fails to parse shows no dialog.
                        if (Util.isNotCompatible(currentVersion, compatibleVersion)) {

                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(getString(R.string.forced_update_dialog_title))
                            builder.setMessage(getString(R.string.forced_update_dialog_desc))
                            // Back and outside taps cannot close the dialog. Only the store button
                            // does, and the next resume checks again.
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                getString(R.string.forced_update_dialog_positive_btn)
                            ) { _, _ ->
                                val intent = Intent(Intent.ACTION_VIEW)
                                val url =
                                    "market://details?id=" + packageName
                                intent.data = Uri.parse(url)
                                // Without an app for the market scheme the check runs again, so
                                // the dialog stays instead of the app crashing.
                                try {
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    Log.e(TAG, "checkForUpdate()#No store app: " + e.message)
                                    checkForUpdate()
                                }
                            }

                            // Both each resume and each failed store launch can reach this point
                            // again, so the earlier dialog is closed before the new one takes its
                            // place.
                            updateDialog?.dismiss()
                            val alertDialog = builder.create()
                            updateDialog = alertDialog
                            alertDialog.show()

                        }
                    } catch (e: NumberFormatException){
                        Log.e(TAG, "forcedUpdateFunction()#NumberFormatException: " + e.message)
                    }
                }
            }
    }



    override fun onStart() {
        Log.d(TAG, "onStart start")
        super.onStart()
    }

    override fun onStop() {
        Log.d(TAG, "onStop start")
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG, "onCreateOptionsMenu start")
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG, "onPrepareOptionsMenu start")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected start")
        // The three ifs are independent checks. Any other id falls through to the superclass, and
        // the analytics event below is logged for every selection.
        if (item.itemId == R.id.logout) {

            showLogoutDialogBox()
        }
        if (item.itemId == R.id.favorites) {

            Toast.makeText(this, getString(R.string.top_menu_favorites_msg), Toast.LENGTH_SHORT).show()
        }
        if (item.itemId == R.id.aboutUs) {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        firebaseAnalytics.logEvent("options_menu"){
            param("item_id", "${item.itemId}")
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showLogoutDialogBox() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.logout_dialog_title))
        builder.setMessage(getString(R.string.logout_dialog_msg))

        builder.setPositiveButton(getString(R.string.logout_dialog_yes))
        { _, _ ->
            //User clicked yes button

            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                FirestoreUtil.deleteDeviceToken(token)
                FirebaseAuth.getInstance().signOut()

                val intent = Intent(this, LoginActivity::class.java);
                // CLEAR_TOP removes activities above an existing LoginActivity in the task, and
                // finish() removes this one, so Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }

            }

        // The listener does nothing itself; pressing the button simply closes the dialog.
        builder.setNegativeButton(getString(R.string.logout_dialog_no))
        { _, _ ->
            //User clicked No button
        }

        val alertDialog = builder.create()
        alertDialog.show()

    }

}
