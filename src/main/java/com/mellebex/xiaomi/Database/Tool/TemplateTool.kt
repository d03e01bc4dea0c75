/*
 * Chooses a stored template for a product and size by comparing the height-to-width ratio of each
 * template's first image box. findTemplate picks by scale: above 1 it takes the tallest box, below
 * 1 the widest, and at exactly 1 the default. Both ratio searches start from the default template
 * and keep it when no candidate beats the starting bound. All lookups read MimoDBManager's
 * template rows for the product and size and filter them by type.
 */
package com.mellebex.xiaomi.Database.Tool

import android.content.Context
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.common.Template

object TemplateTool {
    fun insertOrUpdateTemplates(context: Context, templates:ArrayList<Template>) {
        val manager = MimoDBManager.getInstance(context)
        templates.forEach {
            manager.insertOrUpdateTemplate(it)
        }
    }

    fun findTemplateByInfo(context: Context, prodId: String, sizeId: String): ArrayList<Template> {
        return MimoDBManager.getInstance(context).findTemplatesByProdInfo(prodId, sizeId)
    }

    fun findTemplate(context: Context, prodId: String, sizeId: String, templateType: Int, scale: Double): Template? {
        return when {
            scale > 1 -> findMostVerticalTemplate(context, prodId, sizeId, templateType)
            scale < 1 -> findMostHorizontalTemplate(context, prodId, sizeId, templateType)
            else -> findDefaultTemplate(context, prodId, sizeId, templateType)
        }
    }

    /**
     * Keeps the candidate with the largest height/width ratio. Because the bound starts at 0.0,
     * any positive ratio replaces the default. For example, boxes of 300x200 (1.5) and 200x200
     * (1.0) give the 1.5 template, and ties keep the earlier one.
     */
    fun findMostVerticalTemplate(context: Context, prodId: String, sizeId: String, templateType: Int): Template? {
        var targetTemplate : Template? = findDefaultTemplate(context, prodId, sizeId, templateType)
        var minHwRatio = 0.0

        val templates = findTemplateByInfo(context, prodId, sizeId)
        val availableTemplates = ArrayList<Template>()
        templates.forEach {
            if (templateType == it.type) {
                availableTemplates.add(it)
            }
        }

        availableTemplates.forEach {
            // Only the first entry of imageBoxList is measured. A template with null data throws
            // NullPointerException, and an empty list throws JSONException.
            val jsonArray = it.data?.getJSONArray("imageBoxList") ?: throw NullPointerException()
            val jsonHeight = jsonArray.getJSONObject(0).getDouble("height")
            val jsonArray2 = (it.data?.getJSONArray("imageBoxList") ?: throw NullPointerException())
            val jsonWidth = jsonArray2.getJSONObject(0).getDouble("width")

            val hwRatio = jsonHeight / jsonWidth

            if (hwRatio > minHwRatio) {
                targetTemplate = it
                minHwRatio = hwRatio
            }
        }

        return targetTemplate
    }

    fun findMostHorizontalTemplate(context: Context, prodId: String, sizeId: String, templateType: Int): Template? {
        var targetTemplate : Template? = findDefaultTemplate(context, prodId, sizeId, templateType)
        // Starting the bound at 1.0 means only templates whose first box is wider than tall can
        // replace the default. For example, ratios 0.8 and 0.5 end with the 0.5 template, while
        // all-square boxes keep the default.
        var maxHwRatio = 1.0

        val templates = findTemplateByInfo(context, prodId, sizeId)
        val availableTemplates = ArrayList<Template>()
        templates.forEach {
            if (templateType == it.type) {
                availableTemplates.add(it)
            }
        }

        availableTemplates.forEach {
            val jsonArray = it.data?.getJSONArray("imageBoxList") ?: throw NullPointerException()
            val jsonHeight = jsonArray.getJSONObject(0).getDouble("height")
            val jsonArray2 = (it.data?.getJSONArray("imageBoxList") ?: throw NullPointerException())
            val jsonWidth = jsonArray2.getJSONObject(0).getDouble("width")

            val hwRatio = jsonHeight / jsonWidth

            if (hwRatio < maxHwRatio) {
                targetTemplate = it
                maxHwRatio = hwRatio
            }
        }

        return targetTemplate
    }

    /**
     * Returns the first template of the given type marked as default, or null when there is none.
     */
    fun findDefaultTemplate(context: Context, prodId: String, sizeId: String, templateType: Int): Template? {
        val templates = findTemplateByInfo(context, prodId, sizeId)
        templates.forEach {
            if (templateType == it.type && it.isDefault) {
                return it
            }
        }
        return null
    }
}
