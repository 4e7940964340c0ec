package com.velmevia.physicsshortnotesinhala.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velmevia.physicsshortnotesinhala.BuildConfig
import com.velmevia.physicsshortnotesinhala.R

/**
 * Opened from the About item of the main screen's options menu: the app's name and version.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.tvVersion).text = "Version ${BuildConfig.VERSION_NAME}"
    }
}
