/*
 * Hosts the lesson fragments in content_fragment and owns the options menu. The two flags hold
 * what the fragments last asked for through showOverflowMenu and showCloseMenuItem. Each of those
 * calls invalidates the menu, so onPrepareOptionsMenu applies both flags again. The menu items pop
 * the fragment back stack, open the MCQ list or open the old ask-question screen.
 */
package com.velmevia.physicsshortnotesinhala.activity.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.activity.McqListActivity;
import com.velmevia.physicsshortnotesinhala.fragments.LessonsFragment;

/**
 * The old lessons screen. It shows LessonsFragment, which opens a lesson's pages in
 * LessonDetailsFragment; the fragments choose which of this screen's menu items are shown.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Before any fragment calls in, the overflow group shows and the close item is hidden.
     */
    private boolean overflowMenuVisible = true;
    private boolean closeMenuItemVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Runs only on a fresh start, so a recreated activity keeps its restored fragment and back
        // stack. The FRAGMENTA tag lets the fragment be looked up by tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fragment, new LessonsFragment(), AppConstants.FRAGMENTA).commit();
        }
    }

    public void showOverflowMenu(boolean show) {
        overflowMenuVisible = show;
        invalidateOptionsMenu();
    }

    public void showCloseMenuItem(boolean show) {
        closeMenuItemVisible = show;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both flags are applied on every preparation, so the menu matches the latest calls from
        // the fragments.
        menu.setGroupVisible(R.id.group_overflow, overflowMenuVisible);
        menu.findItem(R.id.action_close).setVisible(closeMenuItemVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            // back from a lesson's pages to the lesson list
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (id == R.id.action_mcq) {
            startActivity(new Intent(this, McqListActivity.class));
            return true;
        } else if (id == R.id.action_ask_help) {
            startActivity(new Intent(this, AskQuestionActivity2.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
