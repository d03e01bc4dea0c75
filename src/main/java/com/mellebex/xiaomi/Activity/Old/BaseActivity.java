package com.mellebex.xiaomi.Activity.Old;

/**
 * Base of the Activity.Old screens: the same as Activity.BaseActivity.
 */
public class BaseActivity extends com.mellebex.xiaomi.Activity.BaseActivity {
}
