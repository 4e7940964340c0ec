/*
 * Lists up to 50 posts from the Firebase Realtime Database under the posts reference, ordered by
 * their date child. Tapping a row opens a detail screen for that post, and the floating button
 * opens a screen for adding one. onCreateView builds the progress dialog, the list and a
 * FirebaseRecyclerAdapter. onStart and onStop then start and stop the adapter's listening, so
 * onCreateView must run before onStart. Each bound row fills a PostViewHolder, and its click
 * passes the post's database key to the detail activity.
 */
package com.velmevia.physicsshortnotesinhala.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.activity.old.AddQuestionActivity2;
import com.velmevia.physicsshortnotesinhala.activity.old.QuestionDetailActivity2;
import com.velmevia.physicsshortnotesinhala.domains.Post;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class AskQuestionFragment extends Fragment {

    /**
     * Log tag used for data changes, clicked keys and errors.
     */
    private static final String TAG = "LIST_FRAGMENT";

    private RecyclerView recyclerViewList;
    private DatabaseReference databaseReference;
    /**
     * Created in setPostsListner during onCreateView and used by onStart and onStop, so it is
     * non-null only once the view exists.
     */
    private FirebaseRecyclerAdapter<Post, PostViewHolder> recyclerAdapter;
    /**
     * Shared by the adapter callbacks: it is shown once when the adapter is built, and hidden on
     * the first bind, a data change or a cancel.
     */
    private ProgressDialog mProgress;

    public AskQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the fragment gets an empty argument bundle.
     */
    public static AskQuestionFragment newInstance(String param1, String param2) {
        AskQuestionFragment fragment = new AskQuestionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_ask_question, container, false);
        // Root of the database; the query below narrows it to the posts child.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        mProgress = new ProgressDialog(getContext());
        mProgress.setMessage(getString(R.string.please_wait));
        recyclerViewList = view.findViewById(R.id.question_list);
        // The list declares a fixed size so that content changes do not relayout the RecyclerView
        // itself.
        recyclerViewList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout draws item 0 at the bottom, so the posts latest by date, which come last
        // in the query, appear at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerViewList.setLayoutManager(linearLayoutManager);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG","FLOAt");
                // Opens the screen for writing a new question; this fragment passes it no extras.
                startActivity(new Intent(getContext(),AddQuestionActivity2.class));
            }
        });

        // Must run before returning the view, because onStart calls startListening on the adapter
        // created here.
        setPostsListner();
        return view;

    }

    @Override
    public void onStart() {

        super.onStart();
        // Begins the live query; rows and onDataChanged arrive only after this call.
        recyclerAdapter.startListening();

    }

    private void setPostsListner() {

        // The dialog stays up until the first data arrives, even with no posts, or the query is
        // cancelled.
        mProgress.show();

        // The query keeps at most 50 posts, the last 50 when ordered by each post's date child,
        // and maps each one to a Post bound into question_list_item.
        recyclerAdapter = new FirebaseRecyclerAdapter<Post, PostViewHolder>(Post.class, R.layout.question_list_item,
                PostViewHolder.class, databaseReference.child(AppConstants.POSTS_REF).limitToLast(50).orderByChild("date")) {
            @Override
            public PostViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.question_list_item,parent,false);
                return new PostViewHolder(view);
            }

            @Override
            protected void populateViewHolder(PostViewHolder viewHolder, Post model, final int position) {
                // The first row bound is treated as data having arrived, which removes the wait
                // dialog.
                mProgress.hide();
                viewHolder.setTitle(model.title);
                viewHolder.setDesc(model.body);
                // The answer count is turned into text here; setAns appends the " ans" suffix.
                viewHolder.setAns(String.valueOf(model.getAnswerCount()));
                viewHolder.setImageView(model.url);

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Uses the position captured at bind time. If the list has shrunk
                            // since then, getRef throws IndexOutOfBoundsException, which is caught
                            // below and shown as a prompt to refresh.
                            final String postKey = recyclerAdapter.getRef(position).getKey();
                            Log.d(TAG,postKey);

                            // Launch QuestionDetailActivity2
                            Intent intent = new Intent(getContext(), QuestionDetailActivity2.class);
                            intent.putExtra(AppConstants.POST_REF_BUNDLE_KEY, postKey);
                            startActivity(intent);

                        }catch(IndexOutOfBoundsException e){
                            Toast.makeText(getContext(),"Refresh the UI",Toast.LENGTH_SHORT).show();
                            Log.d(TAG,e.getMessage());

                        }

                    }
                });
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                Log.d(TAG,"Data Changed");
                mProgress.hide();
                // With the reversed layout, the last index is the top row, so this brings the
                // newest post into view after each change.
                recyclerViewList.scrollToPosition(recyclerAdapter.getItemCount() - 1);
                recyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Fires when the query fails or is refused; the dialog is hidden so the screen
                // does not stay blocked.
                super.onCancelled(databaseError);
                mProgress.hide();
                Log.d(TAG,databaseError.getMessage());
                try {
                    // getContext() is null once the fragment is detached; the NullPointerException
                    // this causes is caught and only printed.
                    Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        };
        recyclerViewList.setAdapter(recyclerAdapter);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Listening ends with the screen; onStart starts it again.
        recyclerAdapter.stopListening();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Inner class, not static, so setImageView can use the enclosing fragment's getContext() for
     * Glide.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public PostViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setTitle(String title){
            // The child view is looked up again on every bind rather than cached in a field.
            TextView post_title = mView.findViewById(R.id.tv_post_title);
            post_title.setText(title);
        }

        public void setDesc(String body) {
            TextView post_des = mView.findViewById(R.id.tv_post_body);
            post_des.setText(body);
        }

        public void setAns(String count) {
            TextView post_ans = mView.findViewById(R.id.tv_post_ans);
            // Shows the count with a suffix, for example "3" becomes "3 ans".
            post_ans.setText(count+ " ans");
        }

        public void setImageView(String url) {
            ImageView image = mView.findViewById(R.id.img_post);
            // Glide loads the post's image url into the row and shows the error drawable if the
            // load fails.
            Glide.with(getContext()).load(url).error(R.drawable.ic_error_outline).into(image);

        }
    }

}
