/*
 * Holds one text box's geometry, text content, font size, character limit and ordering index, and
 * converts it to and from org.json objects. The private constructor makes the companion factories
 * the only way to build one. createTextBoxWithJSON reads back every key that toJSON writes, so
 * boxes round-trip. createTextBoxWithTemplate builds a whole list from a template array. It fills
 * content from one of four built-in "#key…#value…" strings, not from the JSON.
 */
package com.mellebex.xiaomi.Calendar.DataClass

import java.util.ArrayList
import java.util.Random

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TextBox private constructor() : BaseData() {
    var boxId = ""

    var name = ""

    var x = 0.0f

    var y = 0.0f

    var width = 0.0f

    var height = 0.0f

    var textSize = 0

    var maxCount = 0

    var content = ""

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
        json.put("content", content)
        json.put("textSize", textSize)
        json.put("maxCount", maxCount)
        json.put("index", index)
        return json
    }

    companion object {
        /**
         * Appends one box per array element, in array order, without clearing textBoxList first.
         * An empty array adds nothing. A missing key throws partway through, and the boxes already
         * appended stay in the list.
         */
        @kotlin.jvm.Throws(JSONException::class)
        fun createTextBoxWithTemplate(jsonArray: JSONArray, textBoxList: ArrayList<TextBox>) {
            val textList = ArrayList<String>()
            textList.add("#key时间的记录者#value记录着我们的岁月与爱")
            textList.add("#key翻开新的篇章#value每一天都是美丽的邂逅")
            textList.add("#key精彩的365天#value给最爱的你留个纪念")
            textList.add("#key开启新旅程#value每一天都是美丽的邂逅")
            // One entry is drawn per call, so every box built in this call takes its content from
            // the same string.
            val text = textList[Random().nextInt(textList.size)]
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val textBox = TextBox()
                textBox.boxId = jsonObject.getString("boxId")
                textBox.name = jsonObject.getString("name")
                textBox.x = jsonObject.getDouble("x").toFloat()
                textBox.y = jsonObject.getDouble("y").toFloat()
                textBox.width = jsonObject.getDouble("width").toFloat()
                textBox.height = jsonObject.getDouble("height").toFloat()
                // The first box gets the "#key" part of the text, all others the "#value" part
                var content: String
                if (i == 0) {
                    val keyPrefix = "#key"
                    val valuePrefix = "#value"
                    // For a string starting with "#key", indexOf gives 0 and keyStart is 0 + 4 =
                    // 4. The slice then runs from just after the marker up to where "#value"
                    // begins.
                    val keyStart = text.indexOf(keyPrefix) + keyPrefix.length
                    val valueStart = text.indexOf(valuePrefix)
                    content = text.substring(keyStart, valueStart)
                } else {
                    val valuePrefix = "#value"
                    // Adding the 6 characters of "#value" to its position skips the marker, so
                    // everything after it to the end becomes the content.
                    val valueStart = text.indexOf(valuePrefix) + valuePrefix.length
                    val valueEnd = text.length
                    content = text.substring(valueStart, valueEnd)
                }
                textBox.content = content
                // Font size and character limit are copied from the template unchanged, and the
                // content is not cut to maxCount here.
                textBox.textSize = jsonObject.getInt("textSize")
                textBox.maxCount = jsonObject.getInt("maxCount")
                textBox.index = jsonObject.getInt("index")
                textBoxList.add(textBox)
            }
        }

        @kotlin.jvm.Throws(JSONException::class)
        fun createTextBoxWithJSON(jsonObject: JSONObject): TextBox {
            val textBox = TextBox()
            textBox.boxId = jsonObject.getString("boxId")
            textBox.name = jsonObject.getString("name")
            textBox.x = jsonObject.getDouble("x").toFloat()
            textBox.y = jsonObject.getDouble("y").toFloat()
            textBox.width = jsonObject.getDouble("width").toFloat()
            textBox.height = jsonObject.getDouble("height").toFloat()
            textBox.content = jsonObject.getString("content")
            textBox.textSize = jsonObject.getInt("textSize")
            textBox.maxCount = jsonObject.getInt("maxCount")
            textBox.index = jsonObject.getInt("index")
            return textBox
        }


    }

}
