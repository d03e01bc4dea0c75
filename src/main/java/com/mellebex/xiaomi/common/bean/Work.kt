/*
 * Plain holder for a work's IDs, JSON attributes, design data and update time.
 */
package com.mellebex.xiaomi.common.bean

import org.json.JSONObject

class Work constructor(
    val workId: String,
    val prodType: String,
    val prodId: String,
    val attributes: JSONObject,
    val designData: JSONObject,
    val updatetime: Long,
)
