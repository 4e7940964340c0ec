/*
 * Shows Firestore questions newest first in a paged RecyclerView. When the search box has text it
 * swaps in a prefix-search adapter, and it restores the default list when the text is cleared.
 * setupAdapter and searchQuestions both build a FirestorePagingAdapter and store it in mAdapter,
 * so a swipe refresh or a returned deletion reloads whichever adapter was set last. Each row is
 * filled by QuestionViewHolder, whose click opens the detail screen for a result that
 * onActivityResult checks. The swipe spinner follows the adapter's loading states.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.view.MenuItemCompat
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.Question
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.velmevia.physicsshortnotesinhala.utils.Util
import com.bumptech.glide.Glide
import com.firebase.ui.firestore.paging.FirestorePagingAdapter
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.firebase.ui.firestore.paging.LoadingState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Query

class QuestionActivity : AppCompatActivity() {

    val TAG = "QuestionActivity"
    /**
     * Page size of the default list only; search results use a page size of 100 instead.
     */
    private val limit: Int = 10 // number of posts to retrieve
    /** Reference to the [CollectionReference] of questions in Firestore  */
    private val mQuestionsCollection =
        FirestoreUtil.questionsCollectionReference
    /** Reference to the [Query] of questions in Firestore  */
    private val mQuery = mQuestionsCollection?.orderBy("date_created", Query.Direction.DESCENDING
    )
    /**
     * Assigned first in onCreate through setupAdapter and reassigned on every search or cleared
     * search, so any refresh targets the current adapter.
     */
    private lateinit var mAdapter: FirestorePagingAdapter<Question, QuestionViewHolder>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        title = getString(R.string.ask_question_activity)

        val mRecyclerView: RecyclerView = findViewById(R.id.question_recycler_view)
        mRecyclerView.setHasFixedSize(true)


        // Initializes mAdapter before the refresh listener or onActivityResult can read the
        // lateinit field.
        setupAdapter()

        // Reloads the pages of whichever adapter is current; the spinner is cleared by that
        // adapter's onLoadingStateChanged.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mAdapter.refresh()
        }

        findViewById<FloatingActionButton>(R.id.fabAddQuestion).setOnClickListener{
            startActivity(Intent(this,AddQuestionActivity::class.java))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG, "onCreateOptionsMenu")

        menuInflater.inflate(R.menu.qna_menu,menu)
        val searchViewItem = menu.findItem(R.id.action_search)
        // The menu item's action view is expected to be the AppCompat SearchView; a different view
        // type would make this cast throw.
        val searchView = (MenuItemCompat.getActionView(searchViewItem) as SearchView)

        // text hint for search view
        searchView.queryHint = getString(R.string.question_menu_action_search_hint)

        // searching based on text
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Returning false leaves the SearchView's default submit handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchQuestions(query)
                return false
            }

            // Every keystroke builds and attaches a fresh adapter, so typing "ohm" creates three
            // search adapters in turn.
            override fun onQueryTextChange(newText: String): Boolean {
                searchQuestions(newText)
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    private fun searchQuestions(query: String): Boolean {
        Log.d(TAG,"searchQuestions start QUERY : $query")
        val mRecyclerView: RecyclerView = findViewById(R.id.question_recycler_view)

        // reset adapter when user cleared the search
        if (query.isBlank()) {
            // Whitespace-only text also counts as blank and brings back the full newest-first
            // list.
            setupAdapter()
            return true
        }
        /* Init pagingAdapter Config */
        val pagingConfig: PagedList.Config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPrefetchDistance(5)
            .setPageSize(100) //show 100 questions per search
            .build()
        /* Init Firestore Options With Paging Config and Generating Type */
        val query: Query =
            FirestoreUtil.questionsCollectionRef.orderBy("question").startAt(query).endAt("$query\uf8ff")
        // With the activity as lifecycle owner, FirebaseUI starts and stops loading along with the
        // activity's lifecycle.
        val options: FirestorePagingOptions<Question> =
            FirestorePagingOptions.Builder<Question>()
                .setLifecycleOwner(this)
                .setQuery(
                    query,
                    pagingConfig,
                    Question::class.java
                )
                .build()
        /* Init Adapter */
        mAdapter = object : FirestorePagingAdapter<Question, QuestionViewHolder>(
            options
        ) {
            // The row layout and binding are the same as in the default adapter, so results look
            // identical.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
                val view: View = layoutInflater.inflate(R.layout.question_list_item,parent,false)

                return QuestionViewHolder(view)
            }


            override fun onBindViewHolder(
                viewHolder: QuestionViewHolder,
                position: Int,
                question: Question
            ) {
                viewHolder.bind(question,this@QuestionActivity)
            }

            override fun onError(e: Exception) {
                super.onError(e)
                Log.e(TAG, e.message.toString())
            }

            // A pull-to-refresh over the search results ends its spinner once loading stops.
            override fun onLoadingStateChanged(state: LoadingState) {
                // LOADED, FINISHED and ERROR stop the spinner. Unlike the default adapter, this
                // one never starts it and shows no toast on error.
                if (state != LoadingState.LOADING_INITIAL && state != LoadingState.LOADING_MORE)
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }
        /* Set Adapter */
        mRecyclerView.setAdapter(mAdapter)

        // The true result is unused by both callers.
        return true
    }


    /**
     * Adds nothing to the superclass behaviour; lists reload only through refresh or adapter
     * replacement.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Reloads only when the detail screen returns RESULT_OK with the delete flag set to true; a
     * missing extra defaults to false, so no reload happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstants.REQUEST_QUESTION_DETAIL
            && resultCode == Activity.RESULT_OK){
            if (data != null && data.getBooleanExtra(AppConstants.DELETE_FLAG_EXTRA, false))
                mAdapter.refresh()
        }
    }

    /**
     * Common logic for adapter init
     */
    private fun setupAdapter() {
        // Rebuilds the default newest-first adapter; it is also used to undo a search.
        Log.d(TAG,"setupAdapter start")

        val mRecyclerView: RecyclerView = findViewById(R.id.question_recycler_view)

        /* Init pagingAdapter Config */
        val pagingConfig: PagedList.Config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPrefetchDistance(5)
            .setPageSize(limit)
            .build()
        /* Init Firestore Options With Paging Config and Generating Type */
        val options: FirestorePagingOptions<Question> =
            FirestorePagingOptions.Builder<Question>()
                .setLifecycleOwner(this)
                .setQuery(
                    mQuery!!,
                    pagingConfig,
                    Question::class.java
                )
                .build()
        /* Init Adapter */
        mAdapter = object : FirestorePagingAdapter<Question, QuestionViewHolder>(
            options
        ) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
                val view: View = layoutInflater.inflate(R.layout.question_list_item,parent,false)

                return QuestionViewHolder(view)
            }


            override fun onBindViewHolder(
                viewHolder: QuestionViewHolder,
                position: Int,
                question: Question
            ) {
                viewHolder.bind(question,this@QuestionActivity)
            }

            override fun onError(e: Exception) {
                super.onError(e)
                Log.e(TAG, e.message.toString())
            }

            // Both loading states show the spinner and the end states hide it; any other state
            // leaves it as it is.
            override fun onLoadingStateChanged(state: LoadingState) {
                when (state) {
                    LoadingState.LOADING_INITIAL -> findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    LoadingState.LOADING_MORE -> findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    LoadingState.LOADED -> findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    LoadingState.ERROR -> {
                        // The toast uses the application context, so it does not hold a reference
                        // to this activity.
                        Toast.makeText(applicationContext, "Error Occurred!", Toast.LENGTH_SHORT).show()
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    }
                    LoadingState.FINISHED -> findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    else -> {
                    }
                }
            }
        }
        /* Set Adapter */
        mRecyclerView.setAdapter(mAdapter)
    }


    /**
     * A simple view holder for post on [QuestionActivity]
     */
    class QuestionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up once per holder and reused each time the holder is bound to a
         * new row.
         */
        private val titleView: TextView = itemView.findViewById(R.id.tv_post_title)
        private val descView: TextView = itemView.findViewById(R.id.tv_post_desc)
        private val answerView: TextView = itemView.findViewById(R.id.tv_post_ans)
        private val categoryView: TextView = itemView.findViewById(R.id.tv_category)
        private val dateView: TextView = itemView.findViewById(R.id.tv_date_created)

        private val imageView: ImageView = itemView.findViewById(R.id.img_post)

        fun bind(question: Question, activity: Activity) {

            titleView.text = question.question
            dateView.text = Util.getFormattedDate(question.date_created)

            descView.text = question.description
            // Formats the comment count, so 3 becomes "3 ans".
            answerView.text = String.format("%d ans",question.comments_count)
            categoryView.text = question.category
            // Visibility is set on both branches because recycled holders would otherwise keep the
            // previous row's image state.
            if (question.image_path != null) {
                imageView.visibility = View.VISIBLE
                // Glide ties the request to the item view; on a failed load it shows the error
                // drawable instead.
                Glide.with(itemView)
                    .load(question.image_path)
                    .error(R.drawable.ic_error_outline)
                    .into(imageView)
            } else {
                imageView.visibility = View.GONE
            }



            // The listener is replaced on each bind, so it captures the question currently shown,
            // not the one from a recycled row.
            itemView.setOnClickListener {
                Log.d("QuestionViewHolder", "clicked the view")

                val intent =
                    Intent(
                        (it.context),
                        QuestionDetailActivity::class.java
                    ).apply {

                        putExtra(AppConstants.QUESTION_PARCELABLE, question)
                    }
                // Starting from the passed activity routes the result back to
                // QuestionActivity.onActivityResult with REQUEST_QUESTION_DETAIL.
                ActivityCompat.startActivityForResult(activity,intent,AppConstants.REQUEST_QUESTION_DETAIL!!, null)

            }
        }
    }
}
