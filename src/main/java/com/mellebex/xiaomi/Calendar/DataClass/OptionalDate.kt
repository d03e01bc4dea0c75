/*
 * Builds a year and month choice model from a JSON object through the companion factory, the only
 * way to construct it. The factory fills every field; a missing key or a mistyped value makes
 * org.json throw JSONException, so fields are never left null after it returns.
 */
package com.mellebex.xiaomi.Calendar.DataClass

import org.json.JSONObject

class OptionalDate private constructor(){
    var optionalYears: ArrayList<String>? = null
    /**
     * Maps each "year" string to its month strings; if a year repeats in the input, the last
     * entry's months replace the earlier ones.
     */
    var optionalMonths: HashMap<String, ArrayList<String>>? = null
    var defaultYear: String? = null
    var defaultMonth: String? = null

    companion object {
        fun getOptionalDate(json: JSONObject): OptionalDate{
            val optionalDate = OptionalDate()
            val optionalYears = ArrayList<String>()
            val OptionalYearsArray = json.getJSONArray("optionalYears")
            for (i in 0 until OptionalYearsArray.length()) {
                optionalYears.add(OptionalYearsArray.getString(i))
            }
            optionalDate.optionalYears = optionalYears
            val optionalMonths = HashMap<String, ArrayList<String>>()
            val optionalMonthsArray = json.getJSONArray("optionalMonths")
            for (i in 0 until optionalMonthsArray.length()) {
                val key = optionalMonthsArray.getJSONObject(i).getString("year")
                val optionalMonthsSubArray = optionalMonthsArray.getJSONObject(i).getJSONArray("month")
                val value = ArrayList<String>()
                for (j in 0 until optionalMonthsSubArray.length()) {
                    value.add(optionalMonthsSubArray.getString(j))
                }
                optionalMonths[key] = value
            }
            optionalDate.optionalMonths = optionalMonths
            // Both defaults come from one "defaultDate" object and are not checked against the
            // option lists.
            optionalDate.defaultYear = json.getJSONObject("defaultDate").getString("year")
            optionalDate.defaultMonth = json.getJSONObject("defaultDate").getString("month")
            return optionalDate
        }
    }
}
