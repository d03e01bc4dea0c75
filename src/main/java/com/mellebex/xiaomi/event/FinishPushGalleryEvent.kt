/*
 * An empty class whose type alone can serve as an event signal.
 */
package com.mellebex.xiaomi.event

class FinishPushGalleryEvent
