/*
 * Declares an activity on top of BaseActivity that adds no members of its own.
 */
package com.im.xinliao.activity;

import com.im.xinliao.android.BaseActivity;

public class Me_ZY_Activity extends BaseActivity {
}
