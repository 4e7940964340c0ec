/*
 * Collects a title and a body, checks them, and writes a Post under a new push key at the posts
 * path of the realtime database. On success it toasts and closes. On failure it toasts the error
 * and stays open, so the user can try again. The trimmed title must be non-empty and a user must
 * be signed in, checked in that order; the body may be empty.
 */
package com.velmevia.physicsshortnotesinhala.activity.old;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.domains.Post;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Adds a question of the signed-in user under the realtime database's "posts" path.
 */
public class AddQuestionActivity2 extends AppCompatActivity {

    private EditText etTitle, etBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question2);
        setTitle(R.string.ask_question_activity);
        etTitle = findViewById(R.id.et_question_title);
        etBody = findViewById(R.id.et_question_body);
        findViewById(R.id.btn_post_question).setOnClickListener(v -> postQuestion());
    }

    private void postQuestion() {
        String title = etTitle.getText().toString().trim();
        if (title.isEmpty()) {
            etTitle.setError("Please enter title");
            etTitle.requestFocus();
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "Please log in to ask a question", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every post from this screen gets the default image URL, and the Post constructor stamps
        // the current date.
        Post post = new Post(user.getUid(), user.getDisplayName(), title,
                etBody.getText().toString().trim(), AppConstants.DEFAULT_POST_IMG_URL);
        // push() makes a new unique child key, so repeated taps add separate posts instead of
        // overwriting one.
        FirebaseDatabase.getInstance().getReference().child(AppConstants.POSTS_REF).push().setValue(post)
                .addOnSuccessListener(v -> {
                    Toast.makeText(this, getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                    finish();
                })
                .addOnFailureListener(e -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show());
    }
}
