package com.mellebex.xiaomi.activity

/**
 * Base of the activity-package screens: the same as Activity.BaseActivity. (Kotlin, and not in a
 * file named BaseActivity.java, because this folder also holds Activity.BaseActivity.)
 */
open class BaseActivity : com.mellebex.xiaomi.Activity.BaseActivity()
