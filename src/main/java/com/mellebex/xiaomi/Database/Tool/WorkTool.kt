/*
 * Saves, reloads and checks design works kept in MimoDBManager under a workId, with the prodType
 * string choosing the model: "1" is read as PhotoBook, "2" as Photoprint and "4" as Calendar. Each
 * save first refreshes the work's shopping-cart time through CartTool, then stores an attributes
 * JSON beside the serialized design data. Each lookup turns the stored design data back into its
 * model. checkWorkDesignData reloads a work, walks its image boxes and collects error codes and
 * page indices into a WorkCheckResult.
 */
package com.mellebex.xiaomi.Database.Tool

import android.content.Context

import com.google.gson.Gson
import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.Database.Old.OldDBManager
import com.mellebex.xiaomi.Photoprint.Module.Photoprint
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.SharedPreferencesUtil

import java.io.File

import org.json.JSONObject

object WorkTool {

    /**
     * Returns "" for any prodType other than "1", "2" or "4", and also when a photo-print lookup
     * finds nothing or throws.
     */
    fun getWorkCoverPath(context: Context, workId: String, prodType: String):String{
        var coverTitle = ""
        when(prodType){
            "1" -> coverTitle = OldDBManager.getInstance(context).findPhotoBookCoverByWorkId(workId)
            "2" -> {
                try{
                    val photoprint = findPhotoPrintByWorkId(context, workId)
                    if(photoprint != null){
                        // The photo-print cover is "<normal preview dir>/<printId of the first
                        // print object>.jpg". An exception here, such as from an empty
                        // printObjectList, is caught and leaves the result as "".
                        val path = CommonUtils.getWorkPreviewPath(context, workId, "normal")
                        coverTitle = path + "/" + photoprint.printObjectList[0].printId + ".jpg"
                    }
                } catch (e:Exception){
                }
            }
            "4" -> coverTitle = CommonUtils.getWorkPreviewPath(context, workId, "normal") + "/page_0"
        }
        return coverTitle
    }

    fun isWorkIdExist(context: Context, workId: String):Boolean{
        // Passes the literal key name "workId" along with the value to look up.
        return MimoDBManager.getInstance(context).isWorkExists("workId", workId)
    }

    /**
     * PhotoBook
     */
    fun insertOrUpdatePhotoBook(context: Context, workId: String, prodId: String, sizeId: String, paperId: String, designData: String):Boolean{
        // Runs before the database write, so the cart time is refreshed even when the save then
        // fails.
        CartTool.updateTimeInShoppingCart(context, workId)
        val mimoDBManager = MimoDBManager.getInstance(context)
        // "1" is the same code that getWorkCoverPath and checkWorkDesignData use to decode the
        // design data as a PhotoBook.
        val prodType = "1"
        val jsonAttributes = JSONObject()
        jsonAttributes.put("prodType", prodType)
        jsonAttributes.put("prodId", prodId)
        jsonAttributes.put("sizeId", sizeId)
        jsonAttributes.put("paperId", paperId)

        val result = mimoDBManager.insertOrUpdateWork(workId, prodType, prodId, jsonAttributes.toString(), designData)
        // Only -1L counts as failure. Any other row result, including 0, is treated as success.
        return result != -1L
    }

    fun findPhotoBookByWorkId(context: Context, workId: String):PhotoBook? {
        val mimoDBManager = MimoDBManager.getInstance(context)
        val designData = mimoDBManager.getWorkDesignDataByWorkId(workId)
        return try {
            // Any Gson parse error is turned into a null return instead of being thrown.
            Gson().fromJson(designData.toString(), PhotoBook::class.java)
        } catch (e:Exception){
            null
        }
    }

    /**
     * PhotoPrint
     */
    fun insertOrUpdatePhotoPrint(context: Context, photoPrint: Photoprint):Boolean{
        CartTool.updateTimeInShoppingCart(context, photoPrint.workId)
        val mimoDBManager = MimoDBManager.getInstance(context)

        val jsonAttributes = JSONObject()
        jsonAttributes.put("prodType", photoPrint.prodType)
        jsonAttributes.put("prodId", photoPrint.prodId)
        jsonAttributes.put("sizeId", photoPrint.sizeId)
        jsonAttributes.put("paperId", photoPrint.paperId)
        // Unlike the photo-book attributes, the photo-print attributes also carry specId.
        jsonAttributes.put("specId", photoPrint.specId)

        val result = mimoDBManager.insertOrUpdateWork(photoPrint.workId, photoPrint.prodType, photoPrint.prodId, jsonAttributes.toString(), photoPrint.createJsonPhotoprint().toString())
        return result != -1L
    }

    fun findPhotoPrintByWorkId(context: Context, workId: String):Photoprint? {
        val mimoDBManager = MimoDBManager.getInstance(context)
        val jsonPhotoprint = mimoDBManager.getWorkDesignDataByWorkId(workId)

        // The Photoprint constructor is not wrapped in try/catch here, so its parse errors reach
        // the caller.
        return if(jsonPhotoprint == null) null else Photoprint(jsonPhotoprint.toString())
    }

    /**
     * Calendar
     */
    fun insertOrUpdateCalendar(context: Context, calendar: Calendar):Boolean{
        CartTool.updateTimeInShoppingCart(context, calendar.workId)
        val mimoDBManager = MimoDBManager.getInstance(context)

        val jsonAttributes = JSONObject()
        (calendar.attributes as Map<*, *>).forEach {
            jsonAttributes.put(it.key as String, it.value)
        }

        val result = mimoDBManager.insertOrUpdateWork(calendar.workId, calendar.prodType, calendar.prodId, jsonAttributes.toString(), calendar.toJSON().toString())
        return result != -1L
    }

    fun findCalendarWithWorkId(context: Context, workId: String):Calendar? {
        val mimoDBManager = MimoDBManager.getInstance(context)
        val jsonCalendar = mimoDBManager.getWorkDesignDataByWorkId(workId)

        // A null design data gives null. Otherwise the JSON is handed to
        // Calendar.createCalendarWithJSON unchanged.
        return if(jsonCalendar == null) null else Calendar.createCalendarWithJSON(jsonCalendar)
    }

    /**
     * WorkCheck
     */
    class WorkCheckResult(val workId: String, var result: Boolean){

        companion object {
            /**
             * Error codes stored in errorType: an image box with no image or file name, an image
             * file missing on disk, and too few prints for the purchase rule.
             */
            val TYPE_NULL = 0x01
            val TYPE_LOSS = 0x02
            val TYPE_NOT_ENOUGHT = 0x03
        }

        /**
         * A set, so each code appears at most once, however many boxes hit it.
         */
        var errorType = HashSet<Int>()
        /**
         * Page indices of missing image files, one entry per missing file, so the same page can
         * appear more than once.
         */
        var lossList = ArrayList<Int>()
    }

    fun checkWorkDesignData(context: Context, workId: String): WorkCheckResult {
        val mimoDBManager = MimoDBManager.getInstance(context)

        val work = mimoDBManager.getWorkByWorkId(workId)
        // An unknown workId is reported as passing, with no errors.
        if(work == null) return WorkCheckResult(workId, true)
        val testStr = work.designData.toString()
        LogUtils.i(testStr)

        val workResult = WorkCheckResult(workId, true)
        when(work.prodType){
            "1" -> {
                val photobook = Gson().fromJson(work.designData.toString(), PhotoBook::class.java)
                val lossPageList = ArrayList<Int>()
                photobook.front_cover.imagebox_list.forEach {
                    // An empty box only adds TYPE_NULL. Only a named file that does not exist adds
                    // a page index.
                    if(it==null || it.image==null || it.image.fileName.isNullOrEmpty()){
                        workResult.errorType.add(WorkCheckResult.TYPE_NULL)
                    } else {
                        if(!File(it.image.fileName).exists()){
                            workResult.errorType.add(WorkCheckResult.TYPE_LOSS)
                            lossPageList.add(0)
                        }
                    }
                }
                photobook.title_page.imagebox_list.forEach {
                    if(it==null || it.image==null || it.image.fileName.isNullOrEmpty()){
                        workResult.errorType.add(WorkCheckResult.TYPE_NULL)
                    } else {
                        if(!File(it.image.fileName).exists()){
                            workResult.errorType.add(WorkCheckResult.TYPE_LOSS)
                            lossPageList.add(1)
                        }
                    }
                }
                for(i in photobook.page_list.indices){
                    val page = photobook.page_list[i] as com.mellebex.xiaomi.entity.PhotoBookBean.Page
                    page.imagebox_list.forEach {
                        if(it==null || it.image==null || it.image.fileName.isNullOrEmpty()){
                            workResult.errorType.add(WorkCheckResult.TYPE_NULL)
                        } else {
                            if(!File(it.image.fileName).exists()){
                                workResult.errorType.add(WorkCheckResult.TYPE_LOSS)
                                lossPageList.add(i+2)
                            }
                        }
                    }
                }
                photobook.copyright.imagebox_list.forEach {
                    if(it==null || it.image==null || it.image.fileName.isNullOrEmpty()){
                        workResult.errorType.add(WorkCheckResult.TYPE_NULL)
                    } else {
                        if(!File(it.image.fileName).exists()){
                            workResult.errorType.add(WorkCheckResult.TYPE_LOSS)
                            lossPageList.add(photobook.page_list.size+2)
                        }
                    }
                }

                // result and lossList change only when at least one error code was found.
                if(workResult.errorType.size > 0){
                    workResult.result = false
                    workResult.lossList = lossPageList
                }
            }
            "2" -> {
                val photoprint = Photoprint(work.designData.toString())
                val lossPageList = ArrayList<Int>()

                // For photo prints, the "page" index is the position of the print object in
                // printObjectList.
                photoprint.printObjectList.forEachIndexed { index, po ->
                    po.designData.imageBoxList.forEach {
                        if(it==null || it.image==null || it.image.fileName.isNullOrEmpty()){
                            workResult.errorType.add(WorkCheckResult.TYPE_NULL)
                        } else {
                            if(!File(it.image.fileName).exists()){
                                workResult.errorType.add(WorkCheckResult.TYPE_LOSS)
                                lossPageList.add(index)
                            }
                        }
                    }
                }

                var imageCount = 0
                // Sums the count field of every print object.
                photoprint.printObjectList.forEach { imageCount += it.count }

                val cartItem = CartTool.findCartItemByWorkId(context, workId)
                // The quantity rule is applied only when the work is in the shopping cart.
                if(cartItem != null){
                    val photoPrintRule = SharedPreferencesUtil.getPhotoPrintPurchaseRule()
                    when (photoPrintRule) {
                        // Rule 1 compares one copy of the work against minPageCount. Rule 2
                        // multiplies by the cart quantity. For example, with 3 prints, a cart
                        // count of 4 and a minimum of 10, rule 1 fails (3 < 10) and rule 2 passes
                        // (12). Any other rule value skips the check.
                        1 -> if (imageCount < photoprint.minPageCount){
                            workResult.errorType.add(WorkCheckResult.TYPE_NOT_ENOUGHT)
                        }
                        2 -> if(imageCount*cartItem.count<photoprint.minPageCount) {
                            workResult.errorType.add(WorkCheckResult.TYPE_NOT_ENOUGHT)
                        }
                    }
                }

                // TYPE_NOT_ENOUGHT alone also makes result false, with an empty lossList.
                if(workResult.errorType.size > 0){
                    workResult.result = false
                    workResult.lossList = lossPageList
                }
            }
            "4" -> {
                val calendar = Calendar.createCalendarWithJSON(work.designData)
                val lossPageList = ArrayList<Int>()
                // For calendars, the recorded index is the page's position in pageList.
                calendar.pageList.forEachIndexed { index, page ->
                    page.imageBoxList.forEach {
                        if(it.image==null || it.image.fileName.isNullOrEmpty()) {
                            workResult.errorType.add(WorkCheckResult.TYPE_NULL)
                        } else {
                            if(!File(it.image.fileName).exists()){
                                workResult.errorType.add(WorkCheckResult.TYPE_LOSS)
                                lossPageList.add(index)
                            }
                        }
                    }
                }

                if(workResult.errorType.size > 0){
                    workResult.result = false
                    workResult.lossList = lossPageList
                }
            }
        }

        // When the prodType is not "1", "2" or "4", the result is returned unchanged, passing with
        // no errors.
        return workResult
    }
}
