/*
 * Common base for calendar data objects that serialize to JSON.
 */
package com.mellebex.xiaomi.Calendar.DataClass

import org.json.JSONObject

abstract class BaseData {
  abstract fun toJSON(): JSONObject
}
