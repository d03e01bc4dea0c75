/*
 * Parses a product JSON payload into a ProductInfo and works out which attribute combination is
 * selected and what it costs. getProductInfo fills the media and attribute lists and keeps the raw
 * allAttributes and productInfoTable arrays. It then builds a tag-to-attributeId selection from
 * the defaults and passes it to updateSelectedOptionalAttributes. That method picks the matching
 * allAttributes row as currentAttributes, then calls resetProdInfoByAttributes, which copies
 * price, original price and description from the matching productInfoTable row. Later selection
 * changes go through the same two lookups against the stored arrays.
 */
package com.mellebex.xiaomi.common

import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so getProductInfo is the only place that creates instances and the
 * only one that sets the two private JSON arrays.
 */
class ProductInfo private constructor() {

    //1-照片书，2-冲印，3-附加产品，4-台历
    var prodType:String? = null
    var prodId:String? = null
    var prodName:String? = null

    var videoUrlList:ArrayList<Video>? = null
    var bannerUrlList:ArrayList<String>? = null
    var detailUrlList:ArrayList<String>? = null
    var optionalAttributeList:ArrayList<Attribute>? = null
    /**
     * getProductInfo sorts this by index, and its tag/attributeId pairs become the first
     * selection.
     */
    var defaultOptionalAttributes: ArrayList<Attribute>? = null

    /**
     * Each key is looked up as a field name in every row of allAttributes and productInfoTable;
     * the first map built maps tag to attributeId.
     */
    var selectedOptionalAttributes: HashMap<String,String>? = null
    /**
     * Holds every field of the last allAttributes row that matched the selection, with values read
     * as strings; it keeps its previous value when no row matches.
     */
    var currentAttributes: HashMap<String,String>? = null

    /**
     * Only resetProdInfoByAttributes sets these three, and they keep their old values when no
     * table row matches.
     */
    var prodPrice:String? = null
    var prodOriginalPrice:String? = null
    var prodDesc:String? = null

    /**
     * Keeps the first name seen for each tag, in first-seen order; for example [size/A, size/B,
     * color/C] gives {size=A, color=C}. A null list gives an empty map.
     */
    fun getProdAttributeMap(): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        optionalAttributeList?.forEach {
            if (!map.containsKey(it.tag)) {
                map[it.tag] = it.name
            }
        }
        return map
    }

    /**
     * Raw payload rows, scanned again on every selection change.
     */
    private var allAttributes: JSONArray? = null
    private var productDetail: JSONArray? = null //产品信息表

    /**
     * Scans every allAttributes row and matches it only when every selected key equals the row's
     * value for that key. It then refreshes the price fields from productDetail.
     */
    fun updateSelectedOptionalAttributes(selectedOptionalAttributes: HashMap<String, String>) {
        this.selectedOptionalAttributes = selectedOptionalAttributes
        var currentJsonObject : JSONObject?
        val allLength = allAttributes!!.length()
        for(i in 0 until allLength) {
            currentJsonObject = allAttributes?.getJSONObject(i)
            var isMatch = true
            for ((key, value) in selectedOptionalAttributes) {
                // org.json getString throws JSONException when a row lacks the key, and that
                // aborts the whole update.
                if (value != currentJsonObject?.getString(key)) {
                    isMatch = false
                    break
                }
            }
            // The loop does not stop at the first match, so the last matching row wins. An empty
            // selection matches every row, so the last row is chosen.
            if (isMatch){
                val attributeList = HashMap<String,String>()
                val keys = currentJsonObject!!.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = currentJsonObject.getString(key)
                    attributeList[key] = value
                }
                currentAttributes = attributeList
            }
        }

        // This runs even when no row matched, so the price can change while currentAttributes
        // stays as it was.
        resetProdInfoByAttributes()
    }

    private fun resetProdInfoByAttributes() {
        // Either array being null leaves the price fields untouched.
        productDetail ?: return
        selectedOptionalAttributes ?: return
        val length = productDetail!!.length()
        var currentJsonObject : JSONObject?
         for(i in 0 until length) {
            currentJsonObject = productDetail?.getJSONObject(i)
             var isMatch = true
            // A mismatch does not stop the iteration, but isMatch stays false once cleared.
            selectedOptionalAttributes!!.forEach {
                if (it.value != currentJsonObject?.getString(it.key)) {
                    isMatch = false
                }
            }
             // A later matching row overwrites an earlier one, and the keys are read exactly as
             // spelled, including the capitalised ProductDescription.
             if (isMatch) {
                 prodPrice = currentJsonObject?.getString("price")
                 prodOriginalPrice = currentJsonObject?.getString("originalPrice")
                 prodDesc = currentJsonObject?.getString("ProductDescription")
             }
        }
    }

    class Video(val url: String, val thumbnailUrl: String)

    class Attribute(val index: Int, val tag: String, val name: String, val attributeId: String, val detail: String)

    companion object {
        //产品类别
        const val PRODUCT_TYPE_PHOTOBOOK = "1" //照片书
        const val PRODUCT_TYPE_PHOTOPRINT = "2" //冲印
        const val PRODUCT_TYPE_ADDITION = "3" //附加产品
        const val PRODUCT_TYPE_CALENDAR = "4" //台历

        //产品ID
        const val PRODUCT_ID_PHOTOBOOK_HARD_COVER = "PROD0004"
        const val PRODUCT_ID_PHOTOPRINT = "PROD0003"
        const val PRODUCT_ID_CALENDAR = "PROD0005"
        const val PRODUCT_ID_CALENDAR_WOODEN = "PROD0006"
        const val PRODUCT_ID_CALENDAR_WOODEN_SEASONS = "PROD0007"
        const val PRODUCT_ID_CALENDAR_YAKELI = "PROD0008"

        //产品名称
        const val PRODUCT_NAME_PHOTOBOOK = "照片书"
        const val PRODUCT_NAME_PHOTOPRINT = "冲印"
        const val PRODUCT_NAME_CALENDAR = "台历"
        const val PRODUCT_NAME_CALENDAR_WOODEN = "原木台历"
        const val PRODUCT_NAME_CALENDAR_WOODEN_SEASONS = "原木台历-四季相伴"
        const val PRODUCT_NAME_CALENDAR_YAKELI = "亚克力台历"

        //冲印套餐
        const val PHOTOPRINT_NO_PACKAGE :String = "SP0001"
        const val PHOTOPRINT_PACKAGE_2 :String = "SP0002"
        const val PHOTOPRINT_PACKAGE_3 :String = "SP0003"

        /**
         * Only the four calendar IDs are mapped; the photobook, photoprint and any other ID get
         * the fixed fallback name.
         */
        fun getProdNameByProdId(prodId: String): String {
            return when (prodId) {
                PRODUCT_ID_CALENDAR_WOODEN -> PRODUCT_NAME_CALENDAR_WOODEN
                PRODUCT_ID_CALENDAR_YAKELI -> PRODUCT_NAME_CALENDAR_YAKELI
                PRODUCT_ID_CALENDAR -> PRODUCT_NAME_CALENDAR
                PRODUCT_ID_CALENDAR_WOODEN_SEASONS -> PRODUCT_NAME_CALENDAR_WOODEN_SEASONS
                else -> "作品名称"
            }
        }

        /**
         * With null data, this returns an instance whose fields are all null. With non-null data,
         * any missing key makes getString, getInt or getJSONArray throw JSONException.
         */
        fun getProductInfo(data: JSONObject?): ProductInfo {
            val productInfo = ProductInfo()
            data?.let {
                productInfo.prodName = it.getString("prodName")
                productInfo.prodType = it.getString("prodType")
                productInfo.prodId = it.getString("prodId")

                //bannerList
                val bannerList = arrayListOf<String>()
                val banner = it.getJSONArray("bannerList")
                val bannerLength = banner.length()
                for (i in 0 until bannerLength) {
                    bannerList.add(banner.getString(i))
                }
                productInfo.bannerUrlList = bannerList
                //videoList
                val videoList = arrayListOf<Video>()
                val video = it.getJSONArray("videoList")
                val videoLength = video.length()
                for (i in 0 until videoLength) {
                    // Each video entry must carry both url and thumbnailUrl.
                    val videoUrl = video.getJSONObject(i).getString("url")
                    val thumbnailUrl = video.getJSONObject(i).getString("thumbnailUrl")
                    videoList.add(Video(videoUrl, thumbnailUrl))
                }
                productInfo.videoUrlList = videoList
                //detailList
                val detailList = arrayListOf<String>()
                val detail = it.getJSONArray("detailList")
                val detailLength = detail.length()
                for (i in 0 until detailLength) {
                    detailList.add(detail.getString(i))
                }
                productInfo.detailUrlList = detailList
                //optionalAttributeList，元素类别
                val attributeList = arrayListOf<Attribute>()
                val attribute = it.getJSONArray("optionalAttributeList")
                val attributeLength = attribute.length()
                for (i in 0 until attributeLength) {
                    val tag = attribute.getJSONObject(i).getString("tag")
                    val name = attribute.getJSONObject(i).getString("name")
                    val attributeId = attribute.getJSONObject(i).getString("attributeId")
                    val detailText = attribute.getJSONObject(i).getString("detail")
                    val index = attribute.getJSONObject(i).getInt("index")
                    attributeList.add(Attribute(index, tag, name, attributeId, detailText))
                }
                productInfo.optionalAttributeList = attributeList
                //defaultOptionalAttributes,元素类别
                val defaultList = arrayListOf<Attribute>()
                val default = it.getJSONArray("defaultOptionalAttributes")
                val defaultLength = default.length()
                for (i in 0 until defaultLength) {
                    val tag = default.getJSONObject(i).getString("tag")
                    val name = default.getJSONObject(i).getString("name")
                    val attributeId = default.getJSONObject(i).getString("attributeId")
                    val detailText = default.getJSONObject(i).getString("detail")
                    val index = default.getJSONObject(i).getInt("index")
                    defaultList.add(Attribute(index, tag, name, attributeId, detailText))
                }
                productInfo.defaultOptionalAttributes = defaultList
                // sortBy is stable, so defaults with equal index keep their payload order.
                productInfo.defaultOptionalAttributes?.let {
                    if (it.size > 1) {
                        it.sortBy{ ite->
                            ite.index
                        }
                    }
                }

                //allAttributes*
                productInfo.allAttributes = it.getJSONArray("allAttributes")
                //productInfoTable*
                productInfo.productDetail = it.getJSONArray("productInfoTable")

                // If two defaults share a tag, the later one overwrites the earlier, so after
                // sorting the one with the highest index wins.
                val attributeMap = HashMap<String, String>()
                productInfo.defaultOptionalAttributes?.forEach {
                    attributeMap[it.tag] = it.attributeId
                }
                // This call must come after both arrays are assigned:
                // updateSelectedOptionalAttributes dereferences allAttributes with !!, and the
                // price lookup needs productDetail.
                productInfo.updateSelectedOptionalAttributes(attributeMap)
            }
            return productInfo
        }

    }
}
