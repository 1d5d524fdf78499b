package com.zallalin.aplication.template.resources;

import com.AnimalFaceSelfieCamera.R;

/**
 * The face-part drawables that ship, one numbered field each. SharedState.countFaceParts counts
 * these fields by name, so adding a part drawable means adding its field here.
 */
public class FaceParts {
    /**
     * Each new field keeps its part's name pattern, e.g. eyes_3, and points to the drawable of the
     * same name.
     */
    public static final int eyes_1 = R.drawable.eyes_1;
    public static final int eyes_2 = R.drawable.eyes_2;
    public static final int nose_1 = R.drawable.nose_1;
    public static final int nose_2 = R.drawable.nose_2;
    public static final int head_1 = R.drawable.head_1;
    public static final int head_2 = R.drawable.head_2;
    public static final int mouth_1 = R.drawable.mouth_1;
    public static final int mouth_2 = R.drawable.mouth_2;
}
