/*
 * Declares an activity that inherits all of its behavior from BaseActivity.
 */
package com.im.xinliao.activity;

import com.im.xinliao.android.BaseActivity;

public class Me_XY_Activity extends BaseActivity {
}
