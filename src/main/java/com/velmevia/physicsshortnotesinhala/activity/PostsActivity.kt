/*
 * Shows posts from a Firestore collection and lets the user filter them by title from a search box
 * in the app bar. The full list loads on create and on every swipe-to-refresh. The search listener
 * swaps in a filtered list on each text change and falls back to the full list when the text is
 * blank. Both paths build a fresh Groupie adapter and attach it to the same RecyclerView at once.
 * They then fill it later from the asynchronous query result, picking a video or plain row for
 * each post.
 */
package com.velmevia.physicsshortnotesinhala.activity

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.model.Post
import com.velmevia.physicsshortnotesinhala.recyclerview.PostItem
import com.velmevia.physicsshortnotesinhala.recyclerview.PostListVideoItem
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

class PostsActivity : AppCompatActivity() {
    private val TAG = "PostsActivity"
    /**
     * Both queries start from this collection; when it is null, neither query is built and no
     * request is sent.
     */
    private val mPostsCollection: CollectionReference? = FirestoreUtil.postsCollectionReference
    private val limit : Long = 25
    /**
     * Live posts only, newest first; built once per activity and reused on each refresh.
     */
    private val mQuery : Query? = mPostsCollection?.whereEqualTo("live",true)?.orderBy("date_created",Query.Direction.DESCENDING)

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG,"onCreate start")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posts)
        title=getString(R.string.posts_activity_title)

        setupAdapter()
        // Pulling down reruns the whole load, replacing the current adapter.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).setOnRefreshListener{
           setupAdapter()
        }

    }

    /**
     * Starts the spinner, sends the query and attaches an empty adapter straight away, and items
     * appear as the success listener adds them. A later call replaces the adapter, so results from
     * an earlier call land in an adapter that is no longer shown.
     */
    private fun setupAdapter(){
        Log.d(TAG,"setupAdapter start")
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing=true
        val adapter = GroupAdapter<GroupieViewHolder>()
        mQuery?.get()?.addOnSuccessListener { result ->
            for(document in result){
                Log.d(TAG,"${document.id} => ${document.data}")
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing=false
                val post = document.toObject(Post::class.java)
                // Video posts get their own row type, and every other post uses the plain row.
                if(post.isVideo!!)
                    adapter.add(PostListVideoItem(post,this))
                else
                    adapter.add(PostItem(post,this))
            }
            // Stop the spinner even when there are no posts
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing=false

        }
            ?.addOnFailureListener { exception ->
                Log.e(TAG,exception.message.toString())
                // The empty adapter attached below stays in place, so a failed load shows an empty
                // list with a toast.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing=false
                Toast.makeText(this,exception.message,Toast.LENGTH_SHORT).show()
            }

        val mRecyclerView = findViewById<RecyclerView>(R.id.posts_recycler_view)
        mRecyclerView.adapter = adapter

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG,"onCreateOptionsMenu")
        menuInflater.inflate(R.menu.qna_menu,menu)

        // The cast requires the search menu item to declare the AndroidX SearchView as its action
        // view.
        val searchView=MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        searchView.apply {
            queryHint = getString(R.string.question_menu_action_search_hint)
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting reruns the same search the last keystroke already ran.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchPosts(query)
                return false
            }

            // Each keystroke sends a new Firestore query; clearing the box restores the full list
            // through setupAdapter.
            override fun onQueryTextChange(newText: String): Boolean {
                searchPosts(newText)
                return false
            }

        }
        )
        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Always returns true, and neither caller uses the result.
     */
    private fun searchPosts(query:String) : Boolean {
        Log.d(TAG,"searchPosts start")
        if(query.isBlank())
            setupAdapter()
        else {
            // Titles run from the query up to the query plus a very high code point, so "Wave"
            // matches "Wave motion" and "Waves" but not "Wax". The match is case-sensitive.
            val adapter = GroupAdapter<GroupieViewHolder>()
            // Prefix match on the title, among live posts only, as in the full list
            val queryWithSearch = mPostsCollection
                ?.whereEqualTo("live", true)
                ?.orderBy("title")
                ?.startAt(query)
                ?.endAt(query + "\uf8ff")
            queryWithSearch?.get()?.addOnSuccessListener { result ->

                for (document in result) {
                    Log.d(TAG, "${document.id} => ${document.data}")
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing = false
                    val post = document.toObject(Post::class.java)
                    if (post.isVideo!!)
                        adapter.add(PostListVideoItem(post, this))
                    else
                        adapter.add(PostItem(post, this))
                }

            }
                ?.addOnFailureListener { exception ->
                    Log.d(TAG, exception.message.toString())
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing = false
                    Toast.makeText(this, exception.message, Toast.LENGTH_SHORT).show()

                }

            // Like the full list, the filtered adapter replaces the current one before its results
            // arrive.
            val mRecyclerView = findViewById<RecyclerView>(R.id.posts_recycler_view)
            mRecyclerView.adapter = adapter
        }
        return true
    }


}
