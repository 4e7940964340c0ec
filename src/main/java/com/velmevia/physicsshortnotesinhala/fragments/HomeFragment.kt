/*
 * Drives the home screen: it inflates the layout, loads a banner ad, fills a grid menu whose taps
 * open activities by item number, and shows the newest live dashboard post from Firestore.
 * onActivityCreated wires the static parts once. onResume reruns the Firestore query every time
 * the screen comes back, building a fresh adapter so the feed follows current data. Both query
 * callbacks check that the view still exists before touching it, because results can arrive after
 * the view is gone.
 */
package com.velmevia.physicsshortnotesinhala.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.activity.McqListActivity
import com.velmevia.physicsshortnotesinhala.activity.PeopleActivity
import com.velmevia.physicsshortnotesinhala.activity.PostsActivity
import com.velmevia.physicsshortnotesinhala.activity.QuestionActivity
import com.velmevia.physicsshortnotesinhala.model.Post
import com.velmevia.physicsshortnotesinhala.recyclerview.HomeGridItem
import com.velmevia.physicsshortnotesinhala.recyclerview.PostItem
import com.velmevia.physicsshortnotesinhala.recyclerview.PostVideoItem
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.android.gms.ads.AdRequest
import com.google.firebase.firestore.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment: Fragment() {
    private val TAG: String = "HomeFragment";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate start");
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated start");

        activity?.setTitle(R.string.home_fragment_title)

        // requireView() inside setupDashboard works here because onCreateView has already returned
        // the inflated view.
        setupDashboard();

        //ads request
        val adRequest: AdRequest = AdRequest.Builder().build()
        requireView().adView.loadAd(adRequest)


        //grid menu items
        val menuAdapter = GroupAdapter<GroupieViewHolder>();

        //items
        menuAdapter.add(HomeGridItem(getString(R.string.item_qna), R.drawable.qna, 0, context!!));
        // The third argument is the number the click handler switches on, so it decides which
        // activity a tile opens, not its grid position.
        menuAdapter.add(HomeGridItem(getString(R.string.item_mcq), R.drawable.aplus, 1, context!!));
        // Number 3 routes to PeopleActivity in the click handler.
        menuAdapter.add(HomeGridItem(getString(R.string.item_admin), R.drawable.admin, 3, context!!));

        //recyclerview
        requireView().recyclerViewHome.adapter = menuAdapter;

        //handle menu click events
        menuAdapter.setOnItemClickListener { item, view ->
            when(item)
            {
                is HomeGridItem -> {
                    // Routing by itemNumber rather than adapter position keeps each tile's target
                    // fixed if the grid order changes.
                    when(item.itemNumber)
                    {
                        0 -> {
                            //qna
                            startActivity(Intent(context,
                                QuestionActivity::class.java));
                        }
                        1->{
                            //mcq
                            startActivity(Intent(context,
                                McqListActivity::class.java));
                        }
                        2-> {
                            //constants
                            Log.d(TAG, "click constants")
                        }
                        3->{
                            //for admin
                            startActivity(Intent(context,
                                PeopleActivity::class.java));
                        }
                        else-> {
                            // Any number outside 0 to 3 only logs.
                            Log.d(TAG, "Default block no change")
                        }

                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Running the query in onResume refreshes the feed after returning from any activity this
        // screen opened.
        setupNewsFeed();
    }

    private fun setupNewsFeed() {
        val newsFeedAdapter = GroupAdapter<GroupieViewHolder>();
        // If postsCollectionReference is null, the safe-call chain skips the query and both
        // listeners, and the feed keeps its layout defaults. Two equality filters plus an order on
        // another field require a Firestore composite index.
        FirestoreUtil.postsCollectionReference?.whereEqualTo("live",true)
            ?.whereEqualTo("dashboard", true)
            ?.orderBy("date_created", Query.Direction.DESCENDING)
            ?.get()
            ?.addOnSuccessListener { result ->
                Log.d(TAG, "setupNewsFeed:Success");
                // The screen may have been left before the query came back; then there is no
                // view to fill.
                if (view == null) return@addOnSuccessListener

                if(!result.isEmpty)
                {
                    // Only the first document is shown, and with the descending date_created order
                    // that is the most recently created matching post.
                    val ds = result.documents[0]
                    val postModel = ds.toObject(Post::class.java);
                    // If the document cannot be mapped to Post, neither view's visibility changes.
                    if (postModel != null) {
                        // isVideo picks the row type, either a video item or a plain post item.
                        if(postModel.isVideo)
                            newsFeedAdapter.add(PostVideoItem(postModel,requireContext()))
                        else
                            newsFeedAdapter.add(PostItem(postModel,requireContext()))

                        // A new adapter replaces the previous one, so repeated resumes never stack
                        // duplicate posts.
                        requireView().rvFeed.adapter = newsFeedAdapter
                        requireView().tvFeedDesc.visibility = View.GONE
                        requireView().rvFeed.visibility = View.VISIBLE
                    }
                }else{
                    requireView().tvFeedDesc.visibility = View.VISIBLE
                    requireView().rvFeed.visibility = View.GONE
                }
            }?.addOnFailureListener{ error->
                Log.d(TAG, "setupNewsFeed:Error "+error.message);
                // This is the same guard as on success, since the failure can also arrive after
                // the view is destroyed.
                if (view == null) return@addOnFailureListener
                requireView().tvFeedDesc.visibility = View.VISIBLE
                requireView().rvFeed.visibility = View.GONE
                // The error message overwrites the description text and stays there, because the
                // empty-result branch only changes visibility.
                requireView().tvFeedDesc.text = getString(R.string.news_feed_error)
            };
    }

    private fun setupDashboard() {
        Log.d(TAG, "setupDashboard start");
        // Tapping "see all" opens the full post list in PostsActivity.
        requireView().tvSeeAll.setOnClickListener{
            Log.d(TAG, "tvSeeAll start");
            startActivity(Intent(context,
                PostsActivity::class.java));

        }
    }
}
