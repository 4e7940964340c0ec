/*
 * Shows nine lesson buttons and, when one is tapped, opens ShortNoteDetailActivity with that
 * lesson's int array and title taken from AppConstants. onCreateView inflates the layout.
 * onActivityCreated, which runs after the view exists, sets the screen title and registers this
 * fragment as the click listener of every button. onClick matches the tapped view's id against
 * each button's id and hands the matching AppConstants pair to startShortNoteDetailActivity, which
 * packs them into the Intent.
 */
package com.velmevia.physicsshortnotesinhala.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.activity.ShortNoteDetailActivity

class ShortNotesFragment : Fragment(), View.OnClickListener {
    private val TAG = "ShortNotesFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Log.d(TAG, "onCreateView start")

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_short_notes, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated start")
        activity?.setTitle(R.string.short_note_fragment_title)

        // view!! relies on onCreateView having returned a view. Each lesson id must exist in
        // fragment_short_notes, or the lookup yields null and setting the listener throws.
        view!!.findViewById<Button>(R.id.lesson1).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson2).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson3).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson4).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson5).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson6).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson7).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson8).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.lesson9).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        Log.d(TAG, "onClick start")
        val viewId = v?.id
        // Branches are tried in order, and each one looks its button up again and compares ids.
        // For example, tapping lesson3 fails the lesson1 and lesson2 checks, then starts the
        // activity with lesson3 and lessonName3. A null v gives a null viewId, which matches no
        // branch.
        when (viewId) {
            view!!.findViewById<Button>(R.id.lesson1).id -> {
                startShortNoteDetailActivity(AppConstants.lesson1, AppConstants.lessonName1)
            }
            view!!.findViewById<Button>(R.id.lesson2).id -> {
                startShortNoteDetailActivity(AppConstants.lesson2, AppConstants.lessonName2)
            }
            view!!.findViewById<Button>(R.id.lesson3).id -> {
                startShortNoteDetailActivity(AppConstants.lesson3, AppConstants.lessonName3)
            }
            view!!.findViewById<Button>(R.id.lesson4).id -> {
                startShortNoteDetailActivity(AppConstants.lesson4, AppConstants.lessonName4)
            }
            view!!.findViewById<Button>(R.id.lesson5).id -> {
                startShortNoteDetailActivity(AppConstants.lesson5, AppConstants.lessonName5)
            }
            view!!.findViewById<Button>(R.id.lesson6).id -> {
                startShortNoteDetailActivity(AppConstants.lesson6, AppConstants.lessonName6)
            }
            view!!.findViewById<Button>(R.id.lesson7).id -> {
                startShortNoteDetailActivity(AppConstants.lesson7, AppConstants.lessonName7)
            }
            view!!.findViewById<Button>(R.id.lesson8).id -> {
                startShortNoteDetailActivity(AppConstants.lesson8, AppConstants.lessonName8)
            }
            view!!.findViewById<Button>(R.id.lesson9).id -> {
                startShortNoteDetailActivity(AppConstants.lesson9, AppConstants.lessonName9)
            }
            else -> {
                // Reached when the id belongs to none of the nine buttons, or when v was null.
                Log.d(TAG, "View is not set")
            }
        }

    }

    /**
     * Sends the lesson array and title as extras under the two AppConstants keys, so whatever
     * reads them must use the same keys and types.
     */
    private fun startShortNoteDetailActivity(lessons: IntArray, title: String) {
        val i = Intent(context, ShortNoteDetailActivity::class.java)
        i.putExtra(AppConstants.SNOTES_LESSONS_EXTRA, lessons)
        i.putExtra(AppConstants.SNOTES_LESSON_TITLE_EXTRA, title)
        startActivity(i)
    }

}
