/*
 * Lists lessons from an int array and a title passed as intent extras, handing the array to
 * LessonsListAdapter for the ListView. The action-bar home button closes the screen.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.adapters.LessonsListAdapter

class ShortNoteDetailActivity : AppCompatActivity() {
    private val TAG = "ShortNoteDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate start")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_short_note_detail)

        val extras = intent.extras
        if (extras != null) {
            // The !! throws if extras exist but lack the array.
            sNotes = extras.getIntArray(AppConstants.SNOTES_LESSONS_EXTRA)!!
            setTitle(extras.getString(AppConstants.SNOTES_LESSON_TITLE_EXTRA))
            setTitle(this.title)
        }

        // If there were no extras, sNotes was never assigned, and reading this lateinit property
        // throws.
        val snotes = getArrayInteger(sNotes)
        val adapter = LessonsListAdapter(this, snotes)
        findViewById<ListView>(R.id.listview).adapter = adapter

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected")
        super.onOptionsItemSelected(item)

        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns true for every item, reporting all of them as handled, although only home acts.
        return true
    }

    /**
     * Copies each value into a nullable boxed array of the same size; for example, [3, 7] becomes
     * [3, 7] as Array<Int?>, with no nulls left.
     */
    private fun getArrayInteger(array: IntArray): Array<Int?> {
        val result = arrayOfNulls<Int>(array.size)
        var i = 0
        for (x in array) {
            result[i++] = x
        }
        return result
    }

    lateinit var sNotes: IntArray
}
