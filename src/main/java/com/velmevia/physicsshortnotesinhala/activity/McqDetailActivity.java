/*
 * Runs one multiple-choice quiz for the level passed in the launching intent's LEVEL_NO extra,
 * which defaults to 1. onCreate binds the views and calls initializeQuizes, which starts the
 * header timer, draws a list of question indexes from Utils.randomArrayList and shows the first
 * one through updateQuiz. updateQuiz reads the question image and correct option number from that
 * level's question bank, which is created on first use. A radio-group listener set in onResume
 * keeps mCorrectFlag in step with the checked option, Check shows the verdict, and Next adds the
 * flag to the counters before moving on. After the last question the timer stops, the result
 * fragment replaces the quiz view, and levelUnlocker may raise the level stored in SessionManager.
 */
package com.velmevia.physicsshortnotesinhala.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.SessionManager;
import com.velmevia.physicsshortnotesinhala.domains.QuestionsL1;
import com.velmevia.physicsshortnotesinhala.domains.QuestionsL2;
import com.velmevia.physicsshortnotesinhala.domains.QuestionsL3;
import com.velmevia.physicsshortnotesinhala.domains.QuestionsL4;
import com.velmevia.physicsshortnotesinhala.domains.QuestionsL5;
import com.velmevia.physicsshortnotesinhala.fragments.ResultOverviewFragment;
import com.velmevia.physicsshortnotesinhala.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class McqDetailActivity extends AppCompatActivity implements View.OnClickListener {

    Button buttonCheck;
    Button buttonNext;
    ImageView imageViewQuiz;
    RadioGroup radioGroup;
    ImageView imageViewQuizStatus;
    TextView tvCorrectAnswer;
    Chronometer chronometer;
    View headerView;
    View mcqView;
    View overViewMcq;

    TextView questionNo;
    TextView totalQuestion;
    /**
     * Position in randomQuizArray, not a question index; the user sees it as quizNo + 1, so
     * position 0 is shown as question 1.
     */
    int quizNo = 0;
    /**
     * Only recordCurrentScore changes the two counters, adding to exactly one of them each time
     * Next leaves a question.
     */
    public int mCorrectAnswers = 0;
    /**
     * Uses the same constant that initializeQuizes passes as the count to Utils.randomArrayList,
     * so the displayed total matches the requested list length.
     */
    public int mTotalQuestions = AppConstants.LEVEL_QUIZESS_OFFER_AMOUNT;
    public int mIncorrectAnswers = 0;
    /**
     * Maps radio1 to radio5 onto 1 to 5, the same numbering that correctAnswer uses; stays -1
     * until the first selection.
     */
    int selectedRadio = -1;
    /**
     * Overwritten by every updateQuiz call for levels 1 to 5; any other level leaves the previous
     * value.
     */
    int correctAnswer;
    /**
     * Recomputed on every selection change, so when Next is pressed it reflects the option that is
     * checked last.
     */
    boolean mCorrectFlag = false;
    ArrayList<Integer> randomQuizArray;
    private int levelNo;
    private QuestionsL1 questionsL1;
    private QuestionsL2 questionsL2;
    private QuestionsL3 questionsL3;
    private QuestionsL4 questionsL4;
    private QuestionsL5 questionsL5;
    /**
     * Set only by stopChromometer; this holds the seconds left over within the last minute, not
     * the total seconds.
     */
    public int elapsedSeconds;
    public int elapsedMins;
    /**
     * Set true only by levelUnlocker, and only when the stored level was actually raised.
     */
    public boolean mLevelUnlockedFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq_detail);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdView mAdView = findViewById(R.id.adViewDetailMcq);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        chronometer = findViewById(R.id.chronometer);
        headerView = findViewById(R.id.mcq_header_view);
        mcqView = findViewById(R.id.mcq_view);
        overViewMcq = findViewById(R.id.overview_mcq_fragment);
        questionNo = findViewById(R.id.textQuestionNo);
        totalQuestion = findViewById(R.id.textTotalQuestion);
        buttonCheck = findViewById(R.id.btnCheck);
        buttonNext = findViewById(R.id.btnNext);
        imageViewQuiz = findViewById(R.id.mcq_image);
        radioGroup = findViewById(R.id.radio_group);
        imageViewQuizStatus = findViewById(R.id.img_quiz_status);
        tvCorrectAnswer = findViewById(R.id.tv_correct_answer);
        buttonCheck.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        // With no extra the quiz runs level 1.
        this.levelNo = getIntent().getIntExtra(AppConstants.LEVEL_NO, 1);
        Log.d(AppConstants.LEVEL_NO, String.valueOf(levelNo));
        //set title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Level " + levelNo);
        }
        initializeQuizes();
    }

    /**
     * Must run after the views are bound in onCreate, because it writes the header text and the
     * first question into them.
     */
    private void initializeQuizes() {
        startChromometer();
        setTotalQuestion(mTotalQuestions);
        randomQuizArray = Utils.randomArrayList(AppConstants.LEVEL_QUIZESS_OFFER_AMOUNT, AppConstants.LEVEL_TOTAL_QUIZZES);
        // quizNo is still 0 here, so the first drawn index is shown.
        updateQuiz(randomQuizArray.get(quizNo), levelNo);
        // The listener that tracks answers is installed in onResume, which runs after onCreate, so
        // this call only leaves the group without a listener until then.
        radioGroup.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener replaces the previous one on every resume.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        selectedRadio = 1;
                        break;
                    case R.id.radio2:
                        selectedRadio = 2;
                        break;
                    case R.id.radio3:
                        selectedRadio = 3;
                        break;
                    case R.id.radio4:
                        selectedRadio = 4;
                        break;
                    case R.id.radio5:
                        selectedRadio = 5;
                        break;
                }
                // For example, with radio3 checked and correctAnswer 3 the flag becomes true; any
                // other pair gives false.
                if (selectedRadio == correctAnswer) {
                    mCorrectFlag = true;
                    Log.d("Correct", ":" + mCorrectFlag);
                } else {
                    mCorrectFlag = false;
                    Log.d("Incorrect", ":" + mCorrectFlag);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AlertExitMCQ();
        }

        // Returns true for every item, including items other than home, so no item falls through
        // to the default handling.
        return true;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo.setText(getString(R.string.question_no) + questionNo);
    }

    public void setTotalQuestion(int totalQuestion) {
        this.totalQuestion.setText(getString(R.string.total_questions) + totalQuestion);
    }

    public void startChromometer() {
        headerView.setVisibility(View.VISIBLE);
        chronometer.start();
    }


    public void stopChromometer() {
        // stop the timer
        chronometer.stop();
        // Example: 125,000 ms gives h = 0, then m = 125000 / 60000 = 2, then s = (125000 - 120000)
        // / 1000 = 5; any hours are dropped from both stored fields.
        long elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        int h = (int) (elapsedTime / 3600000);
        int m = (int) (elapsedTime - h * 3600000) / 60000;
        elapsedMins = m;
        int s = (int) (elapsedTime - h * 3600000 - m * 60000) / 1000;
        elapsedSeconds = s;
        Log.d("time elapsed", String.valueOf(elapsedTime));
        headerView.setVisibility(View.GONE);
    }

    public void changeFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.overview_mcq_fragment, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        AlertExitMCQ();
    }


    /**
     * Check only reveals the verdict and never changes the counters; a question is scored only
     * when Next leaves it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheck:
                // -1 means no option is checked.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, getString(R.string.select_answer), Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling the options and the Check button fixes the answer once the verdict
                    // is shown; Next turns Check back on, and updateQuiz turns the options back
                    // on.
                    setEnabledRadioGroup(false);
                    buttonCheck.setEnabled(false);
                    if (mCorrectFlag) {
                        imageViewQuizStatus.setImageResource(R.drawable.ic_done_black_24dp);
                        imageViewQuizStatus.setVisibility(View.VISIBLE);
                    } else {
                        imageViewQuizStatus.setImageResource(R.drawable.ic_clear_black_24dp);
                        imageViewQuizStatus.setVisibility(View.VISIBLE);
                        // Shows the option number from 1 to 5, the same numbering the radio
                        // buttons map to.
                        tvCorrectAnswer.setText(String.valueOf(correctAnswer));
                        tvCorrectAnswer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btnNext:
                imageViewQuizStatus.setVisibility(View.INVISIBLE);
                tvCorrectAnswer.setVisibility(View.INVISIBLE);
                // After Check the options are disabled but remain checked, so this test passes;
                // Next without Check is also allowed and still scores the current flag.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, getString(R.string.select_answer), Toast.LENGTH_SHORT).show();
                } else if (quizNo < randomQuizArray.size() - 1) {
                    //update the score before going to next quiz
                    recordCurrentScore();
                    buttonCheck.setEnabled(true);
                    try {
                        // quizNo is incremented before the lookup, and the else-if above keeps it
                        // within the list.
                        ++quizNo;
                        updateQuiz(randomQuizArray.get(quizNo), levelNo);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The last answer is recorded before finishing so that the result includes it.
                    recordCurrentScore();
                    finishQuizWithResult();
                }
                break;
        }
    }

    /**
     * Creates each level's question bank only when that level is first asked for and keeps it for
     * later questions; a level outside 1 to 5 matches no branch but still updates the counter text
     * and resets the options.
     */
    private void updateQuiz(int randomQuizNo, int level) {
        try {
            if (level == 1) {
                if (questionsL1 == null)
                    questionsL1 = new QuestionsL1();
                imageViewQuiz.setImageResource(questionsL1.getmQuestion(randomQuizNo));
                correctAnswer = questionsL1.getmCorrectAnswers(randomQuizNo);
            }
            if (level == 2) {
                if (questionsL2 == null)
                    questionsL2 = new QuestionsL2();
                imageViewQuiz.setImageResource(questionsL2.getmQuestion(randomQuizNo));
                correctAnswer = questionsL2.getmCorrectAnswers(randomQuizNo);
            }
            if (level == 3) {
                if (questionsL3 == null)
                    questionsL3 = new QuestionsL3();
                imageViewQuiz.setImageResource(questionsL3.getmQuestion(randomQuizNo));
                correctAnswer = questionsL3.getmCorrectAnswers(randomQuizNo);
            }
            if (level == 4) {
                if (questionsL4 == null)
                    questionsL4 = new QuestionsL4();
                imageViewQuiz.setImageResource(questionsL4.getmQuestion(randomQuizNo));
                correctAnswer = questionsL4.getmCorrectAnswers(randomQuizNo);
            }
            if (level == 5) {
                if (questionsL5 == null)
                    questionsL5 = new QuestionsL5();
                imageViewQuiz.setImageResource(questionsL5.getmQuestion(randomQuizNo));
                correctAnswer = questionsL5.getmCorrectAnswers(randomQuizNo);
            }
            setQuestionNo(quizNo + 1);
            setEnabledRadioGroup(true);
            // The cleared group forces a fresh selection before Next is accepted on the new
            // question.
            radioGroup.clearCheck();

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void setEnabledRadioGroup(boolean enabled) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * stopChromometer must run before levelUnlocker, because the score it computes uses the
     * elapsedSeconds value stopChromometer stores.
     */
    private void finishQuizWithResult() {
        stopChromometer();
        headerView.setVisibility(View.GONE);
        mcqView.setVisibility(View.GONE);
        overViewMcq.setVisibility(View.VISIBLE);
        // Hides the quiz and shows the result fragment in the overview container.
        changeFragment(new ResultOverviewFragment());
        Log.d("Correct answers : " + mCorrectAnswers, "CORRECT");
        Log.d("Incorrect answers : " + mIncorrectAnswers, "INCORRECT");
        levelUnlocker(levelNo, mCorrectAnswers, mIncorrectAnswers);
    }

    /**
     * Used both by the back button and by the toolbar home item; only the positive button closes
     * the activity, and setCancelable(false) stops a tap outside the dialog from dismissing it.
     */
    public void AlertExitMCQ() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.exit_quiz_message))
                .setTitle(getResources().getString(R.string.exit_quiz))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.exit_positive_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                McqDetailActivity.this.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.exit_negative_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void levelUnlocker(int level, int correctAnswers, int incorrectAnswers) {
        int currentLevel = SessionManager.getInstance(getApplicationContext()).getCurrentLevelNo();
        Log.d("Current_Level ", String.valueOf(currentLevel));
        // The score is computed from the counter fields and from elapsedSeconds, which
        // stopChromometer sets just before this call.
        int mcqPercentage = Utils.calculateScore(mCorrectAnswers, mIncorrectAnswers, elapsedSeconds);
        Log.d("MCQ Percentage ", String.valueOf(mcqPercentage));
        // Only a score strictly above 80 unlocks anything. For levels 1–4 the stored level is
        // raised to level+1 only when it is lower, so replaying an earlier level never lowers it.
        // Level 5 unlocks nothing.
        if (mcqPercentage > 80) {
            if (level == 1 && currentLevel < 2) {
                mLevelUnlockedFlag = true;
                SessionManager.getInstance(getApplicationContext()).setCurrentLevelNo(2);
            } else if (level == 2 && currentLevel < 3) {
                mLevelUnlockedFlag = true;
                SessionManager.getInstance(getApplicationContext()).setCurrentLevelNo(3);
            } else if (level == 3 && currentLevel < 4) {
                mLevelUnlockedFlag = true;
                SessionManager.getInstance(getApplicationContext()).setCurrentLevelNo(4);
            } else if (level == 4 && currentLevel < 5) {
                mLevelUnlockedFlag = true;
                SessionManager.getInstance(getApplicationContext()).setCurrentLevelNo(5);
            }
        }
    }

    /**
     * Reads mCorrectFlag as it stands, so this must run before updateQuiz loads the next question.
     */
    private void recordCurrentScore() {
        if (mCorrectFlag)
            mCorrectAnswers++;
        else
            mIncorrectAnswers++;
        Log.d("Correct count : ", "" + mCorrectAnswers);
        Log.d("Incorrect count : ", "" + mIncorrectAnswers);
    }
}
