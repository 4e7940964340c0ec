/*
 * Holds a fixed set of 30 multiple-choice questions as drawable images, with the option number
 * marked correct for each. Both are read by index through two getters.
 */
package com.velmevia.physicsshortnotesinhala.domains;

import com.velmevia.physicsshortnotesinhala.R;

/**
 * Question namespace class
 */
public class QuestionsL5 {

    /**
     * Question images in order. Index i here pairs with index i in mCorrectAnswers, so both arrays
     * must keep the same length and order.
     */
    private int mQuestions[]={
            R.drawable.mcql1_1,
            R.drawable.mcql1_2,
            R.drawable.mcql1_3,
            R.drawable.mcql1_4,
            R.drawable.mcql1_5,
            R.drawable.mcql1_6,
            R.drawable.mcql1_7,
            R.drawable.mcql1_8,
            R.drawable.mcql1_9,
            R.drawable.mcql1_10,
            R.drawable.mcql1_11,
            R.drawable.mcql1_12,
            R.drawable.mcql1_13,
            R.drawable.mcql1_14,
            R.drawable.mcql1_15,
            R.drawable.mcql1_16,
            R.drawable.mcql1_17,
            R.drawable.mcql1_18,
            R.drawable.mcql1_19,
            R.drawable.mcql1_20,
            R.drawable.mcql1_21,
            R.drawable.mcql1_22,
            R.drawable.mcql1_23,
            R.drawable.mcql1_24,
            R.drawable.mcql1_25,
            R.drawable.mcql1_26,
            R.drawable.mcql1_27,
            R.drawable.mcql1_28,
            R.drawable.mcql1_29,
            R.drawable.mcql1_30
    };

    /**
     * Correct option for each question. Every entry is 1, so getmCorrectAnswers returns 1 for any
     * valid index.
     */
    private int mCorrectAnswers[] = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};

    /**
     * @param index current index
     * @return returns question from question array
     */
    public int getmQuestion(int index)
    {
        // The index is zero-based; any value outside 0 to 29 throws
        // ArrayIndexOutOfBoundsException.
        return mQuestions[index];
    }

    /**
     * @param index current index
     * @return returns the correct answer option from array
     */
    public int getmCorrectAnswers(int index)
    {
        // Takes the same index that was used to fetch the image, so question and answer line up;
        // it has the same 0 to 29 range.
        return mCorrectAnswers[index];
    }
}
