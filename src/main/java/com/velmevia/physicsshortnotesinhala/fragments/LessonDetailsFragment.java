/*
 * Shows a host-supplied list of lesson images inside MainActivity2. The activity's title and menu
 * items are set first, then the int array from the arguments is boxed for LessonsListAdapter. The
 * adapter is attached once the activity's views are ready.
 */
package com.velmevia.physicsshortnotesinhala.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.activity.old.MainActivity2;
import com.velmevia.physicsshortnotesinhala.adapters.LessonsListAdapter;

public class LessonDetailsFragment extends Fragment {

    MainActivity2 mainActivity2;
    /**
     * Argument key under which the caller must put an int array of drawable ids.
     */
    public static final String LESSON_ARRAY = "lessons";

    ListView listView;
    private Integer[] lessonNumber;

    public LessonDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Casts the host directly, so this fragment works only inside MainActivity2; any other
        // host throws ClassCastException.
        mainActivity2 = (MainActivity2) getActivity();
        mainActivity2.getSupportActionBar().setTitle(AppConstants.LESSON_FRAGMENT_TITLE);
        mainActivity2.showOverflowMenu(false);
        mainActivity2.showCloseMenuItem(true);

        // The arguments must exist and hold an int array under LESSON_ARRAY; a missing bundle or
        // array throws NullPointerException.
        lessonNumber = getArrayInteger(getArguments().getIntArray(LESSON_ARRAY));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lesson_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is looked up through the activity, not the fragment's own view, so this waits
        // until the fragment's layout is attached.
        listView = mainActivity2.findViewById(R.id.lesson_list);
        listView.setAdapter(new LessonsListAdapter(mainActivity2, lessonNumber));

    }

    /**
     * Boxes each int in order because LessonsListAdapter takes Integer[]; for example, {5, 7}
     * becomes {5, 7} as Integers.
     */
    private Integer[] getArrayInteger(int[] intArray) {

        Integer[] intValue = new Integer[intArray.length];
        int i = 0;
        for (int value : intArray) {
            intValue[i++] = value;
        }
        return intValue;
    }
}
