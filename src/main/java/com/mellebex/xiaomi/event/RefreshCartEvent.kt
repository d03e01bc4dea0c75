/*
 * Empty class; an instance carries nothing beyond its type.
 */
package com.mellebex.xiaomi.event

class RefreshCartEvent {
}
