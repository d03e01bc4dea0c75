/*
 * Represents one product template and converts it to and from JSON. The companion factory takes
 * product type, product id and size id as arguments and reads id, type, default flag and data from
 * the keys templateId, templateType, isDefault and templateData. toJSON writes all seven fields
 * back, using those same four keys plus prodType, prodId and sizeId.
 */
package com.mellebex.xiaomi.common

import com.mellebex.xiaomi.Calendar.DataClass.BaseData
import org.json.JSONObject

class Template : BaseData() {

    companion object {

        /**
         * Values for type, grouped by hundreds: book pages 100 to 105, print 200, calendar cover
         * and content 300 and 301.
         */
        val TYPE_BOOK_COVER = 100
        val TYPE_BOOK_SPINE = 101
        val TYPE_BOOK_TITLE = 102
        val TYPE_BOOK_CONTENT = 103
        val TYPE_BOOK_COPY_RIGHT = 104
        val TYPE_BOOK_BACK_COVER = 105

        val TYPE_PRINT = 200

        val TYPE_CALENDAR_COVER = 300

        val TYPE_CALENDAR_CONTENT = 301


        /**
         * getString and getInt throw JSONException when a key is missing, and isDefault is true
         * only for the stored value 1.
         */
        fun createTemplateWithJSON(prodType:String, prodId:String, sizeId:String, templateJson:JSONObject):Template{
            val template = Template()
            template.prodType = prodType
            template.prodId = prodId
            template.sizeId = sizeId
            template.id = templateJson.getString("templateId")
            template.type = templateJson.getInt("templateType")
            template.isDefault = templateJson.getInt("isDefault") == 1
            template.data = templateJson.getJSONObject("templateData")
            return  template
        }
    }


    var prodType = ""
    var prodId = ""
    var sizeId = ""
    var id = ""
    var type = 0
    var isDefault = true
    var data:JSONObject? = null


    /**
     * isDefault is written as 1 or 0 to mirror the factory's parsing; with org.json, putting a
     * null data drops the templateData key instead of storing a null.
     */
    override fun toJSON(): JSONObject {
        val obj = JSONObject()
        obj.put("prodType", prodType)
        obj.put("prodId",prodId)
        obj.put("sizeId",sizeId)
        obj.put("templateId",id)
        obj.put("templateType",type)
        obj.put("isDefault",if(isDefault) 1 else 0)
        obj.put("templateData",data)
        return obj
    }

}
