/*
 * Puts AskQuestionFragment into the content_fragment container under the ask-question title.
 */
package com.velmevia.physicsshortnotesinhala.activity.old;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.fragments.AskQuestionFragment;

/**
 * The old ask-question list: hosts AskQuestionFragment.
 */
public class AskQuestionActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question2);
        setTitle(R.string.ask_question_activity);
        // Runs only on a fresh start. After recreation the restored fragment stays; replacing it
        // would lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fragment, new AskQuestionFragment()).commit();
        }
    }
}
