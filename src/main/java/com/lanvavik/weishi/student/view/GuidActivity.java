/*
 * Gives the shared guide screen its four slide images, in array order, and names MainActivity as
 * its target class.
 */
package com.lanvavik.weishi.student.view;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.GuideActivity;

public class GuidActivity extends GuideActivity {

    @Override
    protected int[] getGuideImages() {
        return new int[] {
                R.drawable.guide_1,
                R.drawable.guide_2,
                R.drawable.guide_3,
                R.drawable.guide_4
        };
    }

    @Override
    protected Class getTargetClass() {
        return MainActivity.class;
    }

}
