/*
 * Holds one tag box's position, size, image source and ordering index, and converts it to and from
 * org.json objects. The constructor is private, so the two companion factories are the only way to
 * build a box. createTagBoxWithJSON reads every key that toJSON writes, so a box survives a round
 * trip. createTagBoxWithTemplate skips "src" and leaves it empty. Both factories throw
 * JSONException when a required key is missing or has the wrong type.
 */
package com.mellebex.xiaomi.Calendar.DataClass

import org.json.JSONException
import org.json.JSONObject

class TagBox private constructor() : BaseData() {
    var boxId = ""

    var name = ""

    var x = 0.0f

    var y = 0.0f

    var width = 0.0f

    var height = 0.0f

    var src = ""

    var index = 0

    @kotlin.jvm.Throws(JSONException::class)
    override fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("boxId", boxId)
        json.put("name", name)
        json.put("x", x)
        json.put("y", y)
        json.put("width", width)
        json.put("height", height)
        json.put("src", src)
        json.put("index", index)
        return json
    }

    companion object {
        /**
         * Template data carries no "src", so the returned box keeps an empty source until one is
         * assigned later.
         */
        @kotlin.jvm.Throws(JSONException::class)
        fun createTagBoxWithTemplate(jsonObject: JSONObject): TagBox {
            val tagBox = TagBox()
            tagBox.boxId = jsonObject.getString("boxId")
            tagBox.name = jsonObject.getString("name")
            // Coordinates and sizes are read as doubles and narrowed to Float, so digits beyond
            // float precision are rounded away.
            tagBox.x = jsonObject.getDouble("x").toFloat()
            tagBox.y = jsonObject.getDouble("y").toFloat()
            tagBox.width = jsonObject.getDouble("width").toFloat()
            tagBox.height = jsonObject.getDouble("height").toFloat()
            tagBox.index = jsonObject.getInt("index")
            return tagBox
        }

        @kotlin.jvm.Throws(JSONException::class)
        fun createTagBoxWithJSON(jsonObject: JSONObject): TagBox {
            val tagBox = TagBox()
            tagBox.boxId = jsonObject.getString("boxId")
            tagBox.name = jsonObject.getString("name")
            tagBox.x = jsonObject.getDouble("x").toFloat()
            tagBox.y = jsonObject.getDouble("y").toFloat()
            tagBox.width = jsonObject.getDouble("width").toFloat()
            tagBox.height = jsonObject.getDouble("height").toFloat()
            tagBox.src = jsonObject.getString("src")
            tagBox.index = jsonObject.getInt("index")
            return tagBox
        }
    }
}
