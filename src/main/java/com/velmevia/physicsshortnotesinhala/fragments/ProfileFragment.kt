/*
 * Shows the signed-in user's profile, keeps it current through a Firestore snapshot listener on
 * the user document, and lists that user's questions in a paged RecyclerView. onActivityCreated
 * drives the flow: it covers the content with a loading animation, attaches the listener that
 * fills the profile views and wires the edit link, then builds the paging adapter over mQuery.
 * mAdapter and profileListener are lateinit and assigned there, so onResume, the swipe-refresh
 * handler and onDestroyView all depend on onActivityCreated having run first. The edit dialog
 * writes the form values into the same User object the listener delivered, then passes it to
 * FirestoreUtil.updateUser.
 */
package com.velmevia.physicsshortnotesinhala.fragments

import agency.tango.android.avatarview.loader.PicassoLoader
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.activity.AddPostActivity
import com.velmevia.physicsshortnotesinhala.activity.QuestionActivity.QuestionViewHolder
import com.velmevia.physicsshortnotesinhala.model.Question
import com.velmevia.physicsshortnotesinhala.model.User
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.firebase.ui.firestore.paging.FirestorePagingAdapter
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.firebase.ui.firestore.paging.LoadingState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlinx.android.synthetic.main.fragment_profile.view.*
import java.util.Calendar

class ProfileFragment : Fragment(){
    val TAG = "ProfileFragment"


    /**
     * Assigned only in setupQuestion. Calling refresh() before that throws
     * UninitializedPropertyAccessException. The lifecycle order onActivityCreated then onResume
     * keeps that from happening.
     */
    private lateinit var mAdapter: FirestorePagingAdapter<Question, QuestionViewHolder>
    /**
     * May be null. mQuery is then null too, and the mQuery!! in setupQuestion throws.
     */
    private val mQuestionsCollection = FirestoreUtil.questionsCollectionReference
    /**
     * Only questions whose user_id matches the signed-in uid, newest first. The uid is read once,
     * when the fragment is constructed. Firestore needs a composite index for an equality filter
     * combined with ordering on another field.
     */
    private val mQuery: Query? = mQuestionsCollection?.whereEqualTo("user_id", FirestoreUtil.getCurrentUser()?.uid)
        ?.orderBy("date_created", Query.Direction.DESCENDING)

    /**
     * Set in onActivityCreated and removed in onDestroyView, so each created view gets exactly one
     * listener.
     */
    private lateinit var profileListener: ListenerRegistration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate start")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated start")
        activity?.setTitle(R.string.profile_fragment_title)
        // Hides the content layout until the first snapshot, success or failure, calls
        // setLoading(false).
        setLoading(true)

        // Kept so the snapshot listener can be removed in onDestroyView, when the view it fills goes.
        // setLoading(false) runs on every snapshot, including failed ones. The closing `!!`
        // requires userDocRef to be non-null here.
        profileListener = FirestoreUtil.userDocRef?.addSnapshotListener { snapshot, e ->
            setLoading(false)
            if (e != null) {
                Log.w(TAG, "Listen failed.", e)
                return@addSnapshotListener
            }
            if (snapshot != null && snapshot.exists()) {
                Log.d(TAG, "Current Profile data: ${snapshot.data}")
                // exists() was checked just above, so toObject has a document to map. The !! only
                // asserts that.
                val user = snapshot.toObject(User::class.java)!!
                // Throws if the mapped document has no userID field.
                Log.d(TAG, user.userID!!)
                setUsersProfileInfo(user)
                // Re-set on every snapshot, so the dialog always edits the most recent User
                // instance, not a stale one.
                requireView().tvEditProfile.setOnClickListener{
                    showEditProfileDialog(user)
                }


            } else {
                Log.d(TAG, "Current Profile data: null")
            }
        }!!
        // Needs the view, which exists here because onCreateView has already returned it.
        setupQuestion()

        // Pull-to-refresh reloads the paged query from its first page.
        requireView().swipeRefreshLayoutProfile.setOnRefreshListener {
            mAdapter.refresh()
        }

    }
    private fun setupQuestion() {
        // Tells RecyclerView that item changes never resize the list itself, so it skips a layout
        // pass for them.
        requireView().mypost_recycler_view.setHasFixedSize(true)
        requireView().mypost_recycler_view.layoutManager = LinearLayoutManager(context)


        // Pages hold 10 questions. When the user scrolls to within 5 items of the loaded end, the
        // next page is requested. Placeholders let the list show unloaded items as empty slots.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPrefetchDistance(5)
            .setPageSize(10)
            .build()

        // Tying the adapter to the fragment lifecycle makes it start and stop listening without
        // explicit calls.
        val options = FirestorePagingOptions.Builder<Question>()
            .setLifecycleOwner(this)
            .setQuery(mQuery!!, config, Question::class.java)
            .build()

        mAdapter = object :
            FirestorePagingAdapter<Question, QuestionViewHolder>(options) {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): QuestionViewHolder {
                val view = layoutInflater.inflate(
                    R.layout.question_list_item,
                    parent,
                    false
                )

                return QuestionViewHolder(view)
            }

            override fun onBindViewHolder(
                viewHolder: QuestionViewHolder,
                position: Int,
                question: Question
            ) {
                // Throws if the fragment is no longer attached when a row is bound.
                val activity = requireActivity()
                viewHolder.bind(question, activity)
            }

            override fun onError(e: Exception) {
                super.onError(e)
                Log.e(TAG, e.message.toString())
            }

            // Maps each paging state onto the swipe-refresh spinner: on while loading, off once
            // loaded, failed or finished.
            override fun onLoadingStateChanged(state: LoadingState) {
                when (state) {
                    LoadingState.LOADING_INITIAL -> {
                        requireView().swipeRefreshLayoutProfile.isRefreshing = true
                    }

                    LoadingState.LOADING_MORE -> {
                        requireView().swipeRefreshLayoutProfile.isRefreshing = true
                    }

                    LoadingState.LOADED -> {
                        requireView().swipeRefreshLayoutProfile.isRefreshing = false
                    }

                    LoadingState.ERROR -> {
                        Toast.makeText(
                            context,
                            "Error Occurred!",
                            Toast.LENGTH_SHORT
                        ).show()
                        requireView().swipeRefreshLayoutProfile.isRefreshing = false
                    }

                    LoadingState.FINISHED -> {
                        requireView().swipeRefreshLayoutProfile.isRefreshing = false
                        // FINISHED means the query has no more pages. With itemCount at 0 the
                        // empty-list text shows; otherwise it is hidden.
                        requireView().emptyListText.visibility = if (itemCount > 0) View.GONE else View.VISIBLE
                    }
                }
            }
        }
        val recyclerView = requireView().mypost_recycler_view
        recyclerView.adapter = mAdapter
    }

    override fun  onResume(){
        super.onResume()
        // Reloads the list each time the fragment returns to the foreground, for example after
        // AddPostActivity closes.
        mAdapter.refresh()
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        super.onDestroyView()
        // Stops snapshot callbacks. Without this, a later snapshot would call requireView() with
        // no view and throw IllegalStateException.
        profileListener.remove()

    }

    /**
     * Exactly one of the loading animation and the content layout is visible at a time.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            requireView().animation_view.visibility = View.VISIBLE
            requireView().layoutConstraint.visibility = View.GONE
        } else {
            requireView().animation_view.visibility = View.GONE
            requireView().layoutConstraint.visibility = View.VISIBLE
        }
    }

    private fun setUsersProfileInfo(user: User) {
        // Each field goes through its Util helper before display, rather than being set raw.
        requireView().tvDisplayName.text = Util.getProfileName(user.displayName)
        requireView().tvEmail.text = Util.getProfileEmail(user.email)
        requireView().tvDistrict.text = Util.getProfileDistrict(user.district)
        requireView().tvSchool.text = Util.getProfileSchool(user.school)
        requireView().tvExamYear.text = Util.getProfileExamYear(user.examYear)
        requireView().tvBirthDate.text = Util.getProfileBirthDate(user.birthday)
        requireView().tvRole.text = Util.getProfileRole(user.isAdmin)
        // Throws if isAdmin is null. Non-admins skip adminSetup, so fabPost keeps whatever
        // visibility the layout gives it.
        if (user.isAdmin!!){
            adminSetup()
        }



        // Passes no image URL, only the display name, to the avatar loader.
        val imgAvatar = PicassoLoader()
        imgAvatar.loadImage(requireView().avatarView, null, user.displayName)

    }

    private fun adminSetup(){

        // Does nothing if the view is gone or the layout has no fabPost.
        if (view?.findViewById<FloatingActionButton>(R.id.fabPost) != null) {
            Log.d(TAG, "initFabIcon start")
            requireView().findViewById<FloatingActionButton>(R.id.fabPost).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.fabPost).setOnClickListener {
                // On return from this activity, onResume refreshes the list, so a new post shows
                // up.
                val intent = Intent(context, AddPostActivity::class.java)
                startActivity(intent)

            }
        }

    }
    private fun showEditProfileDialog(user: User) {

        // Builds the dialog from edit_profile_dialog and pre-fills it from user. Nothing is saved
        // until Update is pressed.
        val builder = AlertDialog.Builder(context)

        builder.setTitle("Update Profile Info")
        val dialogLayout = layoutInflater.inflate(R.layout.edit_profile_dialog, null)
        val editDisplayName = dialogLayout.findViewById<EditText>(R.id.et_profile_display_name)
        val editEmail = dialogLayout.findViewById<EditText>(R.id.et_profile_email)
        val spinnerDistrict = dialogLayout.findViewById<Spinner>(R.id.spinner_profile_district)
        val editSchool = dialogLayout.findViewById<EditText>(R.id.et_profile_school)
        val spinnerExamYear = dialogLayout.findViewById<Spinner>(R.id.spinner_exam_year)
        val datePicker = dialogLayout.findViewById<DatePicker>(R.id.datePicker)

        // Defaults to now when there is no stored birthday. The DatePicker listener below replaces
        // this object whenever the user picks a date.
        var calendar: Calendar = Calendar.getInstance()
        if (user.birthday != null) {
            calendar.time = user.birthday!!
        }

        // Calendar and DatePicker both count months from 0, so the values pass straight through.
        datePicker.init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) { _, year, month, day ->
            calendar = Calendar.getInstance()
            // The new Calendar keeps the current time of day. The resulting Date therefore rarely
            // equals a stored birthday, even for the same day.
            calendar.set(year, month, day)
        }

        val currentUser = FirebaseAuth.getInstance().currentUser

        editEmail.setText(currentUser?.email)
        // The email comes from the auth account and cannot be edited. The Update handler also
        // copies it from auth.
        editEmail.isEnabled = false

        if (user.displayName != null) {
            editDisplayName.setText(user.displayName)
        }
        if (user.school != null) {
            editSchool.setText(user.school)
        }
        if (user.examYear != null) {
            // Years 2022 to 2028 map to spinner index year minus 2021; for example, 2025 selects
            // index 4. Any other year selects index 0.
            when (user.examYear) {
                2022 -> {
                    spinnerExamYear.setSelection(1)
                }

                2023 -> {
                    spinnerExamYear.setSelection(2)
                }

                2024 -> {
                    spinnerExamYear.setSelection(3)
                }

                2025 -> {
                    spinnerExamYear.setSelection(4)
                }

                2026 -> {
                    spinnerExamYear.setSelection(5)
                }

                2027 -> {
                    spinnerExamYear.setSelection(6)
                }

                2028 -> {
                    spinnerExamYear.setSelection(7)
                }

                else -> {
                    spinnerExamYear.setSelection(0)
                }
            }
        }
        if (user.district != null) {
            // Each name maps to a fixed index that must stay in step with the spinner's entry
            // order; for example, "Colombo" selects 5. Unknown names select 0.
            when (user.district) {
                "Jaffna" -> {
                    spinnerDistrict.setSelection(9)
                }

                "Kurunegala" -> {
                    spinnerDistrict.setSelection(14)
                }

                "Polonnaruwa" -> {
                    spinnerDistrict.setSelection(21)
                }

                "Mannar" -> {
                    spinnerDistrict.setSelection(15)
                }

                "Matale" -> {
                    spinnerDistrict.setSelection(16)
                }

                "Matara" -> {
                    spinnerDistrict.setSelection(17)
                }

                "Ratnapura" -> {
                    spinnerDistrict.setSelection(23)
                }

                "Colombo" -> {
                    spinnerDistrict.setSelection(5)
                }

                "Nuwara Eliya" -> {
                    spinnerDistrict.setSelection(20)
                }

                "Vavuniya" -> {
                    spinnerDistrict.setSelection(25)
                }

                "Batticaloa" -> {
                    spinnerDistrict.setSelection(4)
                }

                "Galle" -> {
                    spinnerDistrict.setSelection(6)
                }

                "Kandy" -> {
                    spinnerDistrict.setSelection(11)
                }

                "Hambantota" -> {
                    spinnerDistrict.setSelection(8)
                }

                "Mullaitivu" -> {
                    spinnerDistrict.setSelection(19)
                }

                "Moneragala" -> {
                    spinnerDistrict.setSelection(18)
                }

                "Kegalle" -> {
                    spinnerDistrict.setSelection(12)
                }

                "Kalutara" -> {
                    spinnerDistrict.setSelection(10)
                }

                "Badulla" -> {
                    spinnerDistrict.setSelection(3)
                }

                "Trincomalee" -> {
                    spinnerDistrict.setSelection(24)
                }

                "Gampaha" -> {
                    spinnerDistrict.setSelection(7)
                }

                "Anuradhapura" -> {
                    spinnerDistrict.setSelection(2)
                }

                "Puttalam" -> {
                    spinnerDistrict.setSelection(22)
                }

                "Ampara" -> {
                    spinnerDistrict.setSelection(1)
                }

                "Kilinochchi" -> {
                    spinnerDistrict.setSelection(13)
                }

                else -> {
                    spinnerDistrict.setSelection(0)
                }
            }
        }

        builder.setView(dialogLayout)


        builder.setPositiveButton("Update") { _, _ ->
            val examYear = spinnerExamYear.selectedItem.toString()
            val district = spinnerDistrict.selectedItem.toString()
            Log.d(TAG, "Exam year: $examYear")
            Log.d(TAG, "District: $district")
            if (!editDisplayName.text.equals(user.displayName)) {
                user.displayName = editDisplayName.text.toString()

            }
            // Keeps the old district when the selection is unchanged or is the "Select District"
            // prompt, compared case-insensitively.
            if (!district.equals(user.district) && !district.equals("Select District", true)) {
                user.district = district

            }
            if (!editSchool.text.equals(user.school)) {
                user.school = editSchool.text.toString()

            }
            // With examYear null, the comparison is against "null", so any chosen year is taken.
            // toInt() throws NumberFormatException for non-numeric entry text.
            if (!examYear.equals(user.examYear.toString()) && !examYear.equals("Select Exam Year")) {
                user.examYear = examYear.toInt()

            }

            // Date equality is to the millisecond.
            if (calendar.time != user.birthday) {
                user.birthday = calendar.time

            }
            user.email = FirebaseAuth.getInstance().currentUser?.email
            // dateCreated is set only on the first save. Every later save stamps dateUpdated
            // instead.
            if (user.dateCreated != null) {
                user.dateUpdated = Calendar.getInstance().time
            } else {
                user.dateCreated = Calendar.getInstance().time
            }
            Log.d(TAG, user.toString())
            // Persisting the mutated User is left to FirestoreUtil.updateUser.
            FirestoreUtil.updateUser(user)

        }
        // The lambda is empty; AlertDialog dismisses itself when a button is clicked.
        builder.setNegativeButton("No") { dialog, _ ->

        }

        builder.show()
    }
}
