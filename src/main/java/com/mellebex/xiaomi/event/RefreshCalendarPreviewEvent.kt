/*
 * Event object carrying one page index, set when it is constructed.
 */
package com.mellebex.xiaomi.event

class RefreshCalendarPreviewEvent(val refreshPageIndex :Int) {
}
