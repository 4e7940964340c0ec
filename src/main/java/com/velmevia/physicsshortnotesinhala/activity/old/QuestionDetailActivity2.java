/*
 * Reads the post key from the intent and closes at once without it. Otherwise it builds a
 * reference to that post under the posts path and attaches postListener. The listener renders the
 * whole screen again on every change: title, body, image and a newly built answer list. Posting an
 * answer only pushes it under the post's answers child. The new row appears when the listener
 * fires again, not through a local insertion. onDestroy removes the listener.
 */
package com.velmevia.physicsshortnotesinhala.activity.old;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.domains.Answer;
import com.velmevia.physicsshortnotesinhala.domains.Post;
import com.velmevia.physicsshortnotesinhala.utils.Util;
import com.velmevia.physicsshortnotesinhala.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

/**
 * Shows the realtime-database post named by the "post_key" extra with its answers, oldest first,
 * and lets a signed-in user add an answer.
 */
public class QuestionDetailActivity2 extends AppCompatActivity {

    /**
     * Stays null when the activity finished for a missing key, which is why onDestroy checks it
     * before removing the listener.
     */
    private DatabaseReference postRef;
    private TextView tvTitle, tvBody;
    private ImageView imgPost;
    private LinearLayout answersList;
    private EditText etAnswer;

    private final ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            Post post = snapshot.getValue(Post.class);
            // A missing node gives a null Post, and the screen then keeps whatever it showed
            // before.
            if (post != null) showPost(post);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // Read failures, such as a denied permission, are only toasted, and the screen keeps
            // its last content.
            Toast.makeText(QuestionDetailActivity2.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail2);
        String postKey = getIntent().getStringExtra(AppConstants.POST_REF_BUNDLE_KEY);
        // Returning here also leaves postRef null, and no views or listener are set up.
        if (postKey == null) {
            finish();
            return;
        }
        postRef = FirebaseDatabase.getInstance().getReference().child(AppConstants.POSTS_REF).child(postKey);
        tvTitle = findViewById(R.id.tv_question_title);
        tvBody = findViewById(R.id.tv_question_body);
        imgPost = findViewById(R.id.img_question);
        answersList = findViewById(R.id.answers_list);
        etAnswer = findViewById(R.id.et_answer2);
        findViewById(R.id.btn_answer2).setOnClickListener(v -> addAnswer());
        postRef.addValueEventListener(postListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (postRef != null) postRef.removeEventListener(postListener);
    }

    private void showPost(Post post) {
        tvTitle.setText(post.title);
        tvBody.setText(post.body);
        // A missing or failing image URL shows the error icon instead.
        Glide.with(this).load(post.url).error(R.drawable.ic_error_outline).into(imgPost);
        // Cleared on every update so that answers are not appended a second time when the post
        // changes.
        answersList.removeAllViews();
        if (post.answers == null) return;
        for (Map.Entry<String, Answer> entry : Utils.sortAnswerMap(post.answers)) {
            Answer answer = entry.getValue();
            View row = getLayoutInflater().inflate(R.layout.answer_list_item, answersList, false);
            ((TextView) row.findViewById(R.id.tv_post_ans_host)).setText(answer.host_by);
            ((TextView) row.findViewById(R.id.tv_post_ans_date)).setText(Util.INSTANCE.getFormattedDateAndTime(answer.date));
            ((TextView) row.findViewById(R.id.tv_post_desc)).setText(answer.desc);
            answersList.addView(row);
        }
    }

    private void addAnswer() {
        String desc = etAnswer.getText().toString().trim();
        // Sign-in is checked before the text, so a signed-out user gets the toast even when the
        // field is empty.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "Please log in to answer", Toast.LENGTH_SHORT).show();
            return;
        }
        if (desc.isEmpty()) {
            etAnswer.setError("Please enter your answer");
            etAnswer.requestFocus();
            return;
        }
        Answer answer = new Answer(user.getUid(), user.getDisplayName(), desc, "");
        // push() gives each answer its own key under answers, the key shape that Post.answers maps
        // from.
        postRef.child(AppConstants.POSTS_ANSWER_REF).push().setValue(answer.toMap());
        // The field is cleared without waiting for the write to finish.
        etAnswer.setText("");
    }
}
