package com.mellebex.xiaomi.event

/**
 * Posted when the server asks the user to sign in again.
 */
class LoginAgainEvent(val msg: String)
