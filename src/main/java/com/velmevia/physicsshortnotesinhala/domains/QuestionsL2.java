/*
 * Holds a fixed set of 30 multiple-choice questions as drawable images, with the option number
 * marked correct for each. Both are read by index through two getters.
 */
package com.velmevia.physicsshortnotesinhala.domains;

import com.velmevia.physicsshortnotesinhala.R;

/**
 * Question namespace class
 */
public class QuestionsL2 {

    /**
     * Question images in order. Index i here pairs with index i in mCorrectAnswers, so both arrays
     * must keep the same length and order.
     */
    private int mQuestions[]={
            R.drawable.mcql2_1,
            R.drawable.mcql2_2,
            R.drawable.mcql2_3,
            R.drawable.mcql2_4,
            R.drawable.mcql2_5,
            R.drawable.mcql2_6,
            R.drawable.mcql2_7,
            R.drawable.mcql2_8,
            R.drawable.mcql2_9,
            R.drawable.mcql2_10,
            R.drawable.mcql2_11,
            R.drawable.mcql2_12,
            R.drawable.mcql2_13,
            R.drawable.mcql2_14,
            R.drawable.mcql2_15,
            R.drawable.mcql2_16,
            R.drawable.mcql2_17,
            R.drawable.mcql2_18,
            R.drawable.mcql2_19,
            R.drawable.mcql2_20,
            R.drawable.mcql2_21,
            R.drawable.mcql2_22,
            R.drawable.mcql2_23,
            R.drawable.mcql2_24,
            R.drawable.mcql2_25,
            R.drawable.mcql2_26,
            R.drawable.mcql2_27,
            R.drawable.mcql2_28,
            R.drawable.mcql2_29,
            R.drawable.mcql2_30
    };

    /**
     * Correct option for each question, with values from 1 to 5. For example, index 1 gives 3, so
     * option 3 is correct for the second image.
     */
    private int mCorrectAnswers[] = {4,3,5,5,2,4,3,3,5,5,1,1,1,3,3,1,3,1,5,3,1,2,2,4,4,3,5,3,3,1};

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
