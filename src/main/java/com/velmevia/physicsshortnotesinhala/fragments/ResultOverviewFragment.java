/*
 * Shows the result of an MCQ run hosted by McqDetailActivity. It reads the counts, elapsed time
 * and level-unlocked flag straight from that activity's fields, once, so they must hold final
 * values before this fragment is shown. onCreateView caches the activity and sets a result title
 * without an up arrow. onActivityCreated fills the labels, draws the pie and makes the exit button
 * finish the activity.
 */
package com.velmevia.physicsshortnotesinhala.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.activity.McqDetailActivity;

public class ResultOverviewFragment extends Fragment{
    McqDetailActivity mcqDetailActivity;
    TextView tvCorrect,tvIncorrect,tvTotal,tvLevelUnlocked;
    Button btnExit;
    PieView pieView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mcqDetailActivity = (McqDetailActivity) getActivity();
        mcqDetailActivity.getSupportActionBar().setTitle(getString(R.string.result));
        mcqDetailActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return inflater.inflate(R.layout.fragment_result_overview, container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnExit = mcqDetailActivity.findViewById(R.id.btn_exit_result);
        tvCorrect = mcqDetailActivity.findViewById(R.id.tv_correct_answers);
        tvIncorrect = mcqDetailActivity.findViewById(R.id.tv_incorrect_answers);
        tvTotal = mcqDetailActivity.findViewById(R.id.tv_time_elapsed);
        pieView = mcqDetailActivity.findViewById(R.id.pieView);
        tvLevelUnlocked = mcqDetailActivity.findViewById(R.id.tv_level_unlocked);
        tvCorrect.setText(String.valueOf(mcqDetailActivity.mCorrectAnswers));
        tvIncorrect.setText(String.valueOf(mcqDetailActivity.mIncorrectAnswers));
        // Builds minutes, MINUTE_ABR, a space, seconds and SECOND_ABR; seconds are not
        // zero-padded.
        tvTotal.setText(mcqDetailActivity.elapsedMins + AppConstants.MINUTE_ABR +" "+ mcqDetailActivity.elapsedSeconds + AppConstants.SECOND_ABR);
        setLevelUnlockText(mcqDetailActivity.mLevelUnlockedFlag);

        setupPieChart(mcqDetailActivity.mCorrectAnswers, mcqDetailActivity.mIncorrectAnswers);

                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mcqDetailActivity.finish();
                    }
                });
    }

    /**
     * Only ever shows the label; when the flag is false the layout's own visibility stays.
     */
    private void setLevelUnlockText(boolean levelUnlocked) {
        if(levelUnlocked){
            tvLevelUnlocked.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The percentage uses integer division, so 2 correct and 1 incorrect give 200/3 = 66, shown as
     * "66%". The two counts together are the divisor, so at least one answer must be recorded. The
     * arc is drawn in the correct colour over the incorrect-coloured background.
     */
    private void setupPieChart(int correctAnswers, int inCorrectAnswers) {
        pieView.setPercentageBackgroundColor(getResources().getColor(R.color.correct));
                     pieView.setInnerBackgroundColor(getResources().getColor(R.color.colortheory));
                     pieView.setInnerTextVisibility(View.VISIBLE);
        int percentage =  (correctAnswers * 100)/(correctAnswers + inCorrectAnswers);
        pieView.setPercentage(percentage);
        pieView.setInnerText(percentage + "%");
        pieView.setMainBackgroundColor(getResources().getColor(R.color.in_correct));
        pieView.setTextColor(getResources().getColor(R.color.total));
        PieAngleAnimation animation = new PieAngleAnimation(pieView);
        animation.setDuration(AppConstants.PIE_ANIMATE_DURATION); //This is the duration of the animation in millis
        pieView.startAnimation(animation);
    }

}
