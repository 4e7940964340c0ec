/*
 * Shows the lesson menu inside MainActivity2: nine lesson buttons, an MCQ button and an ask-help
 * button, all handled by one onClick. onCreateView caches the host activity and sets up its action
 * bar and menu. onActivityCreated then looks up the buttons through that cached activity, so
 * onCreateView must run first. A lesson button passes an int array from AppConstants to
 * setLessons, which swaps a details fragment into the activity's content container; the other two
 * buttons start separate activities.
 */
package com.velmevia.physicsshortnotesinhala.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.activity.McqListActivity;
import com.velmevia.physicsshortnotesinhala.activity.old.AskQuestionActivity2;
import com.velmevia.physicsshortnotesinhala.activity.old.MainActivity2;

public class LessonsFragment extends Fragment implements View.OnClickListener {

    Button button1,button2,button3,button4,button5,button6,button7,button8,button9,buttonMCQ,buttonAskHelp;
    /**
     * Host activity is cached in onCreateView and read by every later method; the cast there
     * throws ClassCastException unless the host is MainActivity2.
     */
    MainActivity2 mainActivity2;
    public LessonsFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity2 = (MainActivity2) getActivity();
        mainActivity2.getSupportActionBar().setTitle(AppConstants.LESSON_FRAGMENT_TITLE);
        // Menu state is set whenever the view is created, so coming back to this list from the
        // back stack shows the overflow menu again and hides the close item.
        mainActivity2.showOverflowMenu(true);
        mainActivity2.showCloseMenuItem(false);
        return inflater.inflate(R.layout.fragment_lessons, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buttons are looked up through the activity, which works because the inflated layout is
        // attached to its hierarchy by this callback; a missing id gives null and the matching
        // setOnClickListener throws.
        button1 = mainActivity2.findViewById(R.id.button1);
        button2 = mainActivity2.findViewById(R.id.button2);
        button3 = mainActivity2.findViewById(R.id.button3);
        button4 = mainActivity2.findViewById(R.id.button4);
        button5 = mainActivity2.findViewById(R.id.button5);
        button6 = mainActivity2.findViewById(R.id.button6);
        button7 = mainActivity2.findViewById(R.id.button7);
        button8 = mainActivity2.findViewById(R.id.button8);
        button9 = mainActivity2.findViewById(R.id.button9);
        buttonMCQ = mainActivity2.findViewById(R.id.mcq);
        buttonAskHelp = mainActivity2.findViewById(R.id.btn_ask_help);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        buttonMCQ.setOnClickListener(this);
        buttonAskHelp.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // All eleven buttons share this listener and are told apart by view id; an unlisted id
        // only shows a toast.
        switch (view.getId()){
            case R.id.button1:
                // Each lesson button sends its own array with the same FRAGMENTB tag, e.g. button3
                // sends AppConstants.lesson3.
                setLessons(AppConstants.lesson1,AppConstants.FRAGMENTB);
                break;
            case R.id.button2:
                setLessons(AppConstants.lesson2,AppConstants.FRAGMENTB);
                break;
            case R.id.button3:
                setLessons(AppConstants.lesson3,AppConstants.FRAGMENTB);
                break;
            case R.id.button4:
                setLessons(AppConstants.lesson4,AppConstants.FRAGMENTB);
                break;
            case R.id.button5:
                setLessons(AppConstants.lesson5,AppConstants.FRAGMENTB);
                break;
            case R.id.button6:
                setLessons(AppConstants.lesson6,AppConstants.FRAGMENTB);
                break;
            case R.id.button7:
                setLessons(AppConstants.lesson7,AppConstants.FRAGMENTB);
                break;
            case R.id.button8:
                setLessons(AppConstants.lesson8,AppConstants.FRAGMENTB);
                break;
            case R.id.button9:
                setLessons(AppConstants.lesson9,AppConstants.FRAGMENTB);
                break;
            case R.id.mcq:
                startActivity(new Intent(mainActivity2, McqListActivity.class));
                break;
            case R.id.btn_ask_help:
                startActivity(new Intent(mainActivity2, AskQuestionActivity2.class));
                break;
            default:
                Toast.makeText(mainActivity2, getResources().getString(R.string.fragment_not_loaded), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Puts the array under LessonDetailsFragment.LESSON_ARRAY, then replaces R.id.content_fragment
     * with the details fragment under the given tag; addToBackStack lets Back pop the transaction
     * and restore this list.
     */
    public void setLessons(int[] lessons,String fragment) {
        Fragment lessonDetailsFragment = new LessonDetailsFragment();
        Bundle argument = new Bundle();
        argument.putIntArray(LessonDetailsFragment.LESSON_ARRAY,lessons);
        lessonDetailsFragment.setArguments(argument);
        mainActivity2.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
                .addToBackStack("Lessons").replace(R.id.content_fragment, lessonDetailsFragment,fragment).commit();
    }

}
