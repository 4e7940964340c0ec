/*
 * Holds a fixed set of 30 multiple-choice questions as drawable images, with the option number
 * marked correct for each. Both are read by index through two getters.
 */
package com.velmevia.physicsshortnotesinhala.domains;

import com.velmevia.physicsshortnotesinhala.R;

/**
 * Question namespace class
 */
public class QuestionsL3 {

    /**
     * Question images in order. Index i here pairs with index i in mCorrectAnswers, so both arrays
     * must keep the same length and order.
     */
    private int mQuestions[]={
            R.drawable.mcql3_1,
            R.drawable.mcql3_2,
            R.drawable.mcql3_3,
            R.drawable.mcql3_4,
            R.drawable.mcql3_5,
            R.drawable.mcql3_6,
            R.drawable.mcql3_7,
            R.drawable.mcql3_8,
            R.drawable.mcql3_9,
            R.drawable.mcql3_10,
            R.drawable.mcql3_11,
            R.drawable.mcql3_12,
            R.drawable.mcql3_13,
            R.drawable.mcql3_14,
            R.drawable.mcql3_15,
            R.drawable.mcql3_16,
            R.drawable.mcql3_17,
            R.drawable.mcql3_18,
            R.drawable.mcql3_19,
            R.drawable.mcql3_20,
            R.drawable.mcql3_21,
            R.drawable.mcql3_22,
            R.drawable.mcql3_23,
            R.drawable.mcql3_24,
            R.drawable.mcql3_25,
            R.drawable.mcql3_26,
            R.drawable.mcql3_27,
            R.drawable.mcql3_28,
            R.drawable.mcql3_29,
            R.drawable.mcql3_30
    };

    /**
     * Correct option for each question, with values from 1 to 5. For example, index 0 gives 2, so
     * option 2 is correct for the first image.
     */
    private int mCorrectAnswers[] = {2,3,4,4,4,1,4,5,2,2,3,2,3,4,5,1,2,5,5,5,5,4,3,3,2,5,3,4,5,3};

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
