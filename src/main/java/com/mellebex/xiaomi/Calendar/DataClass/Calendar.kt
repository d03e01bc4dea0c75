/*
 * Models a photo calendar: product attributes, timestamps and an ordered page list, built either
 * from a product-info map plus chosen photos or from JSON that toJSON produced. The five product
 * properties copy each value into attributes, the map that gets serialized. prodId decides whether
 * page 0 is a cover and how many pages exist, and each page's year and month follow from
 * startYear, startMonth and its index. createCalendarPreview and updateAllCalendarPageSrc work on
 * an already built page list.
 */
package com.mellebex.xiaomi.Calendar.DataClass

import android.content.Context
import com.mellebex.xiaomi.Database.Tool.TemplateTool
import com.mellebex.xiaomi.Gallery.PhotoObject
import com.mellebex.xiaomi.common.ProductInfo
import com.mellebex.xiaomi.common.MIMO
import com.mellebex.xiaomi.common.Template
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.DateUtil
import com.mellebex.xiaomi.util.FileUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Utils
import org.json.JSONArray
import org.json.JSONObject

class Calendar : BaseData() {
  /**
   * Serialized as is by toJSON; keys without a property, such as skinId, live only here.
   */
  var attributes: HashMap<String, String> = HashMap()
  /**
   * Null until set; the getter throws instead of returning null, as do the four properties below.
   */
  private var prodTypeValue: String? = null
  var prodType: String
    get() {
      return prodTypeValue ?: throw UninitializedPropertyAccessException("prodType")
    }
    set(value) {
      prodTypeValue = value
      attributes["prodType"] = value
    }
  private var prodIdValue: String? = null
  var prodId: String
    get() {
      return prodIdValue ?: throw UninitializedPropertyAccessException("prodId")
    }
    set(value) {
      prodIdValue = value
      attributes["prodId"] = value
    }
  private var sizeIdValue: String? = null
  var sizeId: String
    get() {
      return sizeIdValue ?: throw UninitializedPropertyAccessException("sizeId")
    }
    set(value) {
      sizeIdValue = value
      attributes["sizeId"] = value
    }
  private var startYearValue: String? = null
  var startYear: String
    get() {
      return startYearValue ?: throw UninitializedPropertyAccessException("startYear")
    }
    set(value) {
      startYearValue = value
      attributes["startYear"] = value
    }
  private var startMonthValue: String? = null
  var startMonth: String
    get() {
      return startMonthValue ?: throw UninitializedPropertyAccessException("startMonth")
    }
    set(value) {
      startMonthValue = value
      attributes["startMonth"] = value
    }
  lateinit var workId: String
  var name: String = "照片台历"
  var createTime = 0L
  var updateTime = 0L
  var pageList = ArrayList<Page>()

  /**
   * Only PROD0006, PROD0007 and PROD0008 lack a cover; any other prodId, unknown ones included,
   * has page 0 as cover.
   */
  val isHasCover: Boolean
    get() {
      return !(prodId == "PROD0007" || prodId == "PROD0008" || prodId == "PROD0006")
    }

  val isCanChangeTemplate: Boolean
    get() {
      return true
    }

  /**
   * 13 pages by default and 12 for the three coverless products, so a covered calendar gets one
   * extra page for its cover.
   */
  val calendarPageCount: Int
    get() {
      var pageCount = 13
      when (prodId) {
        "PROD0005" -> pageCount = 13
        "PROD0006" -> pageCount = 12
        "PROD0007" -> pageCount = 12
        "PROD0008" -> pageCount = 12
      }
      return pageCount
    }

  companion object {
    /**
     * productInfo must hold String values for prodType, prodId, sizeId, startYear, startMonth and
     * skinId, or a cast throws.
     */
    fun createCalendarWithTemplate(
      context: Context,
      workId: String,
      productInfo: HashMap<*, *>,
      photoObjectList: ArrayList<*>
    ): Calendar {
      val calendar = Calendar()
      // The caller's map itself is kept, so the setters below write into productInfo; assigning it
      // after them would discard their entries.
      calendar.attributes = productInfo as HashMap<String, String>
      calendar.prodType = productInfo["prodType"] as String
      calendar.prodId = productInfo["prodId"] as String
      calendar.sizeId = productInfo["sizeId"] as String
      calendar.startYear = productInfo["startYear"] as String
      calendar.startMonth = productInfo["startMonth"] as String
      calendar.workId = workId
      calendar.name = ProductInfo.getProdNameByProdId(calendar.prodId)
      calendar.createTime = DateUtil.getTimeStamp()
      calendar.updateTime = DateUtil.getTimeStamp()

      //初始化pages
      for (i in 0 until calendar.calendarPageCount) {

        // The offset is i - 1 with a cover and i without. Example: cover, startMonth 5, i = 9
        // gives 5 + 8 = 13 > 12, so the year rolls over and month is 5 + 9 - 13 = 1; the cover (i
        // = 0) gets month 4.
        val year = if (calendar.startMonth.toInt() + (if (calendar.isHasCover) i - 1 else i) > 12) {
          (calendar.startYear.toInt() + 1).toString()
        } else {
          calendar.startYear
        }
        val month = if (calendar.startMonth.toInt() + (if (calendar.isHasCover) i - 1 else i) > 12) {
          (calendar.startMonth.toInt() + i - (calendar.calendarPageCount)).toString()
        } else {
          (calendar.startMonth.toInt() + (if (calendar.isHasCover) i - 1 else i)).toString()
        }
        val photoList = photoObjectList
        var template: Template ?= null
        if (i >= 0 && photoList.size > i) {
          val photoObject = photoList[i] as PhotoObject
          //根据图片方向获取对应尺寸模版
          val exifRotate = FileUtil.exifRotateAngle(photoObject.getFilePath(context))
          // An EXIF rotation that is an odd multiple of 90 swaps stored width and height, so the
          // ratio is inverted to match the photo as displayed.
          val ratio: Double = if ((exifRotate % 90 == 0) && (exifRotate % 180 != 0)) {
            //横竖反了
            photoObject.width.toDouble() / photoObject.height.toDouble()
          } else {
            photoObject.height.toDouble() / photoObject.width.toDouble()
          }
          // Photo i only picks page i's template; pages past the photo list fall back to the
          // default template of the same type.
          template = if (i == 0 && calendar.isHasCover) {
            TemplateTool.findTemplate(context, calendar.prodId, calendar.sizeId, Template.TYPE_CALENDAR_COVER, ratio)
          } else {
            TemplateTool.findTemplate(context, calendar.prodId, calendar.sizeId, Template.TYPE_CALENDAR_CONTENT, ratio)
          }
        } else {
          template = if (i == 0 && calendar.isHasCover) {
            TemplateTool.findDefaultTemplate(context, calendar.prodId, calendar.sizeId, Template.TYPE_CALENDAR_COVER)
          } else {
            TemplateTool.findDefaultTemplate(context, calendar.prodId, calendar.sizeId, Template.TYPE_CALENDAR_CONTENT)
          }
        }
        //初始化pages
        val skinId = productInfo["skinId"] as String
        // template!! throws if no template exists for this product, size and page type.
        calendar.pageList.add(Page.createPageWithTemplate(template!!, i, year, month, calendar.isHasCover, skinId))
      }

      //页面装填照片
      for (i in photoObjectList.indices) {
        // Each photo fills the first image box with an empty image id, scanning pages in order;
        // the labeled break stops after one placement, and a photo with no empty box left is
        // skipped.
        pages@ for (page in calendar.pageList) {
          for (imageBox in page.imageBoxList) {
            if (imageBox.image.id.isEmpty()) {
              imageBox.setImage(context, photoObjectList[i] as PhotoObject, true)
              break@pages
            }
          }
        }
      }

      return calendar
    }


    /**
     * Rebuilds a calendar saved by toJSON; attribute values are stored via toString, and a missing
     * required attribute, workId, name, time or pageList throws.
     */
    fun createCalendarWithJSON(designData: JSONObject): Calendar {
      val calendar = Calendar()
      val attributes = HashMap<String, String>()
      designData.getJSONObject("attributes").keys().forEach {
        attributes[it] = designData.getJSONObject("attributes").get(it).toString()
      }
      calendar.attributes = attributes
      calendar.prodType = attributes["prodType"]!!
      calendar.prodId = attributes["prodId"]!!
      calendar.sizeId = attributes["sizeId"]!!
      calendar.startYear = attributes["startYear"]!!
      calendar.startMonth = attributes["startMonth"]!!
      calendar.workId = designData.getString("workId")
      calendar.name = designData.getString("name")
      calendar.createTime = designData.getLong("createTime")
      calendar.updateTime = designData.getLong("updateTime")

      val pageList = ArrayList<Page>()
      for (i in 0 until designData.getJSONArray("pageList").length()) {
        val pageData = designData.getJSONArray("pageList").getJSONObject(i)
        pageList.add(Page.createPageWithJSON(pageData))
      }
      calendar.pageList = pageList
      return calendar
    }

    }

  /**
   * Saves one bitmap per page as page_<index> in the work's normal preview folder; workId must be
   * set.
   */
  fun createCalendarPreview(context: Context) {
    for (page in pageList) {
      val path =
        CommonUtils.getWorkPreviewPath(context, workId, "normal") + "/page_" + page.index
      LogUtils.i("生成路径:$path")
      Utils.saveBmp(context, page.createPagePreview(context), path)
    }
  }

  /**
   * Uses the same year and month rule as createCalendarWithTemplate, so pages follow changes to
   * startYear, startMonth or skinId.
   */
  fun updateAllCalendarPageSrc() {
    for (page in pageList) {
      val year =
        if (startMonth.toInt() + (if (isHasCover) page.index - 1 else page.index) > 12) {
          (startYear.toInt() + 1).toString()
        } else {
          startYear
        }
      val month =
        if (startMonth.toInt() + (if (isHasCover) page.index - 1 else page.index) > 12) {
          (startMonth.toInt() + page.index - calendarPageCount).toString()
        } else {
          (startMonth.toInt() + if (isHasCover) page.index - 1 else page.index).toString()
        }
      // The cover of a covered calendar keeps its src; other pages point to the background for
      // skinId and their year_month.
      if ((isHasCover && page.index != 0) || !isHasCover) {
        page.src =
          MIMO.BETAURL + "resource/calendar/" + page.templateId + "/background/" + attributes["skinId"] + "/" + year + "_" + month
      }

      LogUtils.d("page's src updated : " + page.src)
      for (tagBox in page.tagBoxList) {
        // Keeps the first two underscore-separated parts and replaces the rest, e.g. a_b_2023_4
        // becomes a_b_2024_1 for January 2024; cover tag boxes are updated too.
        tagBox.boxId = tagBox.boxId.split("_")[0] + "_" + tagBox.boxId.split("_")[1] + "_" + year + "_$month"
        tagBox.src = MIMO.BETAURL + "resource/calendar/" + page.templateId + "/tag/" + tagBox.boxId

      }
    }
  }



  /**
   * Writes the keys createCalendarWithJSON reads, with pages in list order.
   */
  override fun toJSON(): JSONObject {
    val obj = JSONObject()
    val attr = JSONObject()
    for (item in attributes.entries) {
      attr.put(item.key, item.value)
    }
    obj.put("attributes", attr)
    obj.put("workId", workId)
    obj.put("name", name)
    obj.put("createTime", createTime)
    obj.put("updateTime", updateTime)
    val pageArray = JSONArray()
    for (page in pageList) {
      pageArray.put(page.toJSON())
    }
    obj.put("pageList", pageArray)
    return obj
  }

}
