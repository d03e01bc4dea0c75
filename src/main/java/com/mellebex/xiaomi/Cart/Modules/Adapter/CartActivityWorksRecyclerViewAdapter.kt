/*
 * Shows shopping-cart rows in a RecyclerView, binding each CartItem's name, prices, count,
 * warning, thumbnail and the edit and preview buttons for its type. Selection is kept in
 * selectedMap, keyed by workId; a missing key counts as unselected, and the select-all call and
 * the selected and unselected getters all read or write that map. The count buttons store the new
 * count through CartTool and, only if that succeeds, tell the count listener and rebind the row.
 * Type "3" thumbnails go through loadUrl, while other types are composed on a worker thread by
 * drawThumbnail and posted back to the UI thread only if the ImageView's tag still holds that
 * row's workId. resetCartItems merges freshly fetched prices and types, then reloads attributes,
 * warnings and cover paths from local data.
 */
package com.mellebex.xiaomi.Cart.Modules.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity
import com.mellebex.xiaomi.Calendar.Activity.CalendarOverviewActivity
import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.Database.Tool.CartTool
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.Photoprint.Activity.PhotoprintOverviewActivity
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Utils
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.File

import org.jetbrains.anko.runOnUiThread
import org.json.JSONException

/**
 * cartItems is kept as the same list the caller passed, and the count buttons and resetCartItems
 * change its CartItem objects in place, so a caller sharing the list sees those changes.
 */
class CartActivityWorksRecyclerViewAdapter(
    private val mContext: Context,
    private val cartItems: ArrayList<CartItem>
) : RecyclerView.Adapter<CartActivityWorksRecyclerViewAdapter.MyViewHolder>() {

    //记录哪些项被选中
    var selectedMap = HashMap<String, Boolean>()
    /**
     * Both listeners stay null until their setters run, and while they are null onBindViewHolder
     * attaches no checkbox or count-button handlers.
     */
    private var mOnCountChangeListener: OnCountChangeListener? = null
    private var mOnSelectedChangeListener: OnSelectedChangeListener? = null

    /**
     * MyViewHolder looks up all its views as soon as it is built, so cart_listview_item must
     * contain every id that it expects.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder = MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cart_listview_item, null))

    override fun getItemCount(): Int = cartItems.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val cartItem = cartItems[position]

        holder.tv_name.text = cartItem.prodName
        holder.tv_prodDetail.text = cartItem.prodDetail
        holder.tv_prodHint.text = cartItem.prodHintText

        // warningHint is filled by resetCartItems from the design check; a non-empty hint shows
        // the warning row and an empty one hides it, so a reused holder never keeps another row's
        // warning.
        if (cartItem.warningHint.isNotEmpty()) {
            holder.ll_warning.visibility = View.VISIBLE
            holder.tv_warning.text = cartItem.warningHint
        } else {
            holder.ll_warning.visibility = View.GONE
        }

        holder.tv_price.text = cartItem.price
        //不能显示和原价相同的原价
        if (cartItem.originalPrice.isNotEmpty() && cartItem.originalPrice != cartItem.price) {
            holder.tv_originalPrice.text = cartItem.originalPrice
            // Crosses out the original price so it reads as the earlier price beside the current
            // one.
            holder.tv_originalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.tv_originalPrice.visibility = View.VISIBLE
        } else {
            holder.tv_originalPrice.visibility = View.GONE
        }
        holder.tv_count.text = cartItem.count.toString()

        // The workId tag is set before any image load starts; drawThumbnail and loadUrl's caller
        // compare this tag with their own workId, so a holder rebound to another row while an
        // image was still being built keeps the newer row's image.
        holder.iv_thumblis.tag = cartItem.workId
        // Type "3" rows load thumbnailUri straight through loadUrl on the calling thread; every
        // other type starts a new thread per bind, so the decoding, drawing and any download in
        // drawThumbnail stay off the UI thread.
        if (cartItem.prodType == "3") {
            //设置为加载中图片  图书封面在等待消息返回时缺省
            loadUrl(holder.iv_thumblis, mContext, cartItem.thumbnailUri, R.mipmap.none)
        } else {
            //根据不同类型生成封面
            object : Thread() {
                override fun run() {
                    drawThumbnail(holder.iv_thumblis, cartItem)
                }
            }.start()
        }
        /**
         * 如果没有记录位置则默认为没选中
         * 防止刷新刷没了。
         */
        holder.cb_select.isChecked = if (!selectedMap.containsKey(cartItem.workId)) false
        else selectedMap[cartItem.workId] as Boolean
        /**
         * 如果设置了选择选品列表则为添加选择监听
         */
        if (mOnSelectedChangeListener != null) {
            // Records the checkbox's new state under the row's workId, then counts the true values
            // across the whole selectedMap rather than only the shown rows; for example, with
            // three items of which two are checked, the listener gets selectedCount 2. The row is
            // looked up by the position captured at bind time.
            holder.cb_select.setOnClickListener {
                //记录所有选中的
                selectedMap[cartItems[position].workId] = (it as CheckBox).isChecked
                var selectedCount = 0
                //统计有几个选中了的
                for ((_, value) in selectedMap) {
                    if (value) {
                        selectedCount++
                    }
                }
                //选择监听不为空则通知
                mOnSelectedChangeListener?.onSelected(cartItems[position], (it).isChecked, selectedCount)
            }
        }
        /**
         * 改变减少按钮背景
         */
        if (cartItem.count > 1) {
            // The reduce button's background shows whether the count can still go down: a count of
            // 2 or more gets cart_reduce_button, and 1 or less gets the other background.
            holder.bt_sub.setBackgroundResource(R.drawable.cart_reduce_button)
        } else {
            holder.bt_sub.setBackgroundResource(R.drawable.down_shuliangjianshao)
        }
        /**
         * 如果设置了选择数量监听则添加各种按钮监听
         */
        if (mOnCountChangeListener != null) {
            //先清除旧的监听再重新设置
            holder.bt_add.setOnClickListener(null)
            // Add turns a zero or negative count into 1 and otherwise adds one, making the reduce
            // button clickable again once the count passes 1; for example, 1 becomes 2 and the
            // reduce button becomes active.
            holder.bt_add.setOnClickListener {
                if (cartItem.count <= 0) {
                    cartItem.count = 1
                } else {
                    cartItem.count += 1
                    if (cartItem.count > 1) {
                        holder.bt_sub.isClickable = true
                        holder.bt_sub.setBackgroundResource(R.drawable.cart_reduce_button)
                    }
                }
                //更新数据库
                if (CartTool.updateCountInShoppingCart(mContext, cartItem.workId, cartItem.count)) {
                    //通知监听器改变数量
                    val adapter_isSelected = selectedMap[cartItem.workId]
                    // A row that was never touched in selectedMap is reported as unselected.
                    if (adapter_isSelected != null) {
                        // The listener receives a new CartItem built from the row, and by this
                        // point cartItem already holds the new count.
                        mOnCountChangeListener?.onChanged(position, CartItem(cartItem), adapter_isSelected)
                    } else {
                        mOnCountChangeListener?.onChanged(position, CartItem(cartItem), false)
                    }
                    // Rebinding the row refreshes tv_count and the reduce button's background from
                    // the updated count.
                    notifyItemChanged(position)
                }
            }
            // Reduce only lowers counts above 1, so the count never drops below 1 here, and going
            // from 2 to 1 also makes the button unclickable until add raises the count again. The
            // database write and the listener call still run when the count was already 1.
            holder.bt_sub.setOnClickListener {
                if (cartItem.count > 1) {
                    cartItem.count -= 1
                    if (cartItem.count <= 1) {
                        it.isClickable = false
                        it.setBackgroundResource(R.drawable.down_shuliangjianshao)
                    }
                }
                //更新数据库
                if (CartTool.updateCountInShoppingCart(mContext, cartItem.workId, cartItem.count)) {
                    //通知监听器改变数量
                    val adapter_isSelected = selectedMap[cartItem.workId]
                    if (adapter_isSelected != null) {
                        mOnCountChangeListener?.onChanged(position, CartItem(cartItem), adapter_isSelected)
                    } else {
                        mOnCountChangeListener?.onChanged(position, CartItem(cartItem), false)
                    }
                    notifyItemChanged(position)
                }
            }
        }
        // prodType decides which activity bt_edit opens and whether bt_preview shows: type "1"
        // shows both buttons, "2" and "4" show only edit, and "3" shows neither.
        when (cartItem.prodType) {
            "1" -> {
                /**
                 * 照片书
                 */
                holder.bt_edit.visibility = View.VISIBLE
                //编辑按钮
                holder.bt_edit.setOnClickListener {
                    // Type "1" sends workId as an Int extra under "id", so workId must parse as an
                    // integer or toInt throws when the button is clicked; types "2" and "4" send
                    // it as a String under "workId".
                    val intent = Intent(mContext, PhotoBooksListActivity::class.java)
                    intent.putExtra("Activity", "CartActivity")
                    intent.putExtra("id", cartItem.workId.toInt())
                    mContext.startActivity(intent)
                }
                holder.bt_preview.visibility = View.VISIBLE
                //预览编辑按钮
                holder.bt_preview.setOnClickListener {
                    val intent = Intent(mContext, PhotoBookPreviewActivity::class.java)
                    intent.putExtra("Activity", "CartActivity")
                    intent.putExtra("id", cartItem.workId.toInt())
                    mContext.startActivity(intent)

                }
            }
            "2" -> {
                /**
                 * 证件照
                 */
                holder.bt_edit.visibility = View.VISIBLE
                //编辑按钮
                holder.bt_edit.setOnClickListener {
                    val intent = Intent(mContext, PhotoprintOverviewActivity::class.java)
                    intent.putExtra("workId", cartItem.workId)
                    intent.putExtra("isCreate", false)
                    mContext.startActivity(intent)
                }
                //预览编辑按钮
                holder.bt_preview.visibility = View.GONE
            }
            "3" -> {
                /**
                 * 图书
                 */
                holder.bt_edit.visibility = View.GONE
                //预览编辑按钮
                holder.bt_preview.visibility = View.GONE
            }
            "4" -> {
                /**
                 * 台历
                 */
                holder.bt_edit.visibility = View.VISIBLE
                holder.bt_edit.setOnClickListener {
                    val intent = Intent(mContext, CalendarOverviewActivity::class.java)
                    intent.putExtra("workId", cartItem.workId)
                    mContext.startActivity(intent)
                }
                //预览编辑按钮
                holder.bt_preview.visibility = View.GONE
            }
        }

    }

    //控制全选按钮
    fun isSelectedAll(selectedAll: Boolean) {
        // Writes the same flag for every row in cartItems and rebinds all rows so each checkbox
        // shows it. Checkboxes set this way do not fire the click handler, so no onSelected call
        // is made.
        cartItems.forEach { selectedMap[it.workId] = selectedAll }
        notifyDataSetChanged()
    }


    //获取选中 设计的选品Id
    val selectedWorks: ArrayList<String>
        get() {
            // Results follow selectedMap's iteration order, not the list order. Only true entries
            // are kept, and only when a row with that workId exists and is not type "3"; a workId
            // with no matching row is dropped.
            val selectedWorks = arrayListOf<String>()
            for ((key, value) in selectedMap) {
                if (value) { //循环遍历 哪个对应的key = true
                    cartItems.firstOrNull { it.workId == key && it.prodType != "3" }?.let { selectedWorks.add(it.workId) }
                }
            }
            return selectedWorks
        }

    /**
     * 获取已选中的列表。
     */
    val selectedCartItems: ArrayList<CartItem>
        get() = ArrayList(cartItems.filter { selectedMap.containsKey(it.workId) && selectedMap[it.workId]!! })

    /**
     * 获得未选中的，因为系统默认是不用选择的
     */
    val notSelectedCartItems: ArrayList<CartItem>
        get() = ArrayList(cartItems.filterNot { selectedMap.containsKey(it.workId) && selectedMap[it.workId]!! })

    /**
     * Returns null when no row has this workId; otherwise it returns a new CartItem built from the
     * first match.
     */
    fun getCartItemByWorkId(workId: String): CartItem? = cartItems.find { it.workId == workId }?.let { CartItem(it) }


    /**
     * 重新获取数据后应该做的事
     */
    @Throws(JSONException::class)
    fun resetCartItems(cartItemList: HashMap<String, CartItem>) {
        /**
         * 遍历map
         */
        for ((key, value) in cartItemList) {
            // Every row whose workId matches the key is updated. The branch tests the row's
            // prodType before it is overwritten, so only rows that were type "3" also take the
            // fetched thumbnailUri.
            cartItems.filter { it.workId == key }.forEach {
                when {
                    it.prodType == "3" -> {
                        it.prodType = value.prodType
                        it.price = value.price
                        it.originalPrice = value.originalPrice
                        it.prodHintText = value.prodHintText
                        it.thumbnailUri = value.thumbnailUri
                    }
                    else -> {
                        it.prodType = value.prodType
                        it.price = value.price
                        it.originalPrice = value.originalPrice
                        it.prodHintText = value.prodHintText
                    }
                }
            }
        }
        //重新读取属性和封面路径
        //如果图片未下载到本地则显示警告
        val cartItemsLength = cartItems.size
        // After the merge, each row whose type is now not "3" reloads its attributes from
        // MimoDBManager, gets a warning from WorkTool's design check and gets a cover path from
        // WorkTool, which drawThumbnail reads later.
        for (i in 0 until cartItemsLength) {
            if (cartItems[i].prodType != "3") {
                cartItems[i].attributes = MimoDBManager.getInstance(mContext).getWorkAttributesByWorkId(cartItems[i].workId)
                val checkResult = WorkTool.checkWorkDesignData(mContext, cartItems[i].workId)
                // A failed check picks one message in priority order: image loss, then blank
                // pages, then too few pages. For example, a type "2" work whose errorType holds
                // only TYPE_NOT_ENOUGHT and whose minPageCount is 10 gets the minimum-count text
                // with 10, while any other type gets an empty hint, which hides the warning row.
                cartItems[i].warningHint = when {
                    !checkResult.result ->
                        when {
                            checkResult.errorType.contains(WorkTool.WorkCheckResult.TYPE_LOSS) -> "图片丢失"
                            checkResult.errorType.contains(WorkTool.WorkCheckResult.TYPE_NULL) -> "有空白页"
                            checkResult.errorType.contains(WorkTool.WorkCheckResult.TYPE_NOT_ENOUGHT) ->
                                if (cartItems[i].prodType == "2") {
                                    "最低" + cartItems[i].attributes?.get("minPageCount") + '张'
                                } else {
                                    ""
                                }
                            else -> ""
                        }
                    else -> ""
                }
                // This cover path replaces any thumbnailUri the merge set on a row whose type
                // changed away from "3".
                cartItems[i].thumbnailUri = WorkTool.getWorkCoverPath(mContext, cartItems[i].workId, cartItems[i].prodType)
            }
        }
        // Rebinds all rows so the merged prices, warnings and covers are shown, and the thumbnails
        // of rows not of type "3" are drawn again on new threads.
        notifyDataSetChanged()
    }

    /**
     * ImageView 加图片内容
     */
    private fun drawThumbnail(imageView: ImageView, cartItem: CartItem) {
        // Runs on the worker thread started by onBindViewHolder, and every view update is posted
        // with runOnUiThread and skipped if the ImageView's tag no longer equals this workId. When
        // no file exists at thumbnailUri, the path is handed to loadUrl instead.
        if (File(cartItem.thumbnailUri).exists()) {
            val sb = StringBuilder()
            // sb starts as the app's resource folder and is extended only in the type "4" branch.
            sb.append(mContext.filesDir.absolutePath + "/mimo/resource")
            when (cartItem.prodType) {
                "1" -> {

                    /**
                     * 照片书封面。
                     */
                    var width: Int
                    var height: Int

                    val bitmap = getBitmap(cartItem.thumbnailUri)
                    width = bitmap.width
                    height = bitmap.height
                    // Pads the cover by 10 pixels on every side over a light-gray fill; for
                    // example, a 600x400 bitmap gives a 620x420 result with the cover drawn at
                    // (10, 10), which is what the offset formula reduces to.
                    val averageValue = 10
                    width += averageValue * 2
                    height += averageValue * 2
                    val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                    //最终返回的内容
                    val canvas = Canvas(resultBitmap)
                    val paintColor = Paint()
                    paintColor.color = Color.LTGRAY
                    canvas.drawRect(Rect(0, 0, width, height), paintColor)
                    canvas.drawBitmap(bitmap, ((width - bitmap.width - averageValue * 2) / 2 + averageValue).toFloat(), ((height - bitmap.height - averageValue *
                            2) / 2 + averageValue).toFloat(), null)
                    canvas.save(Canvas.ALL_SAVE_FLAG)
                    canvas.restore()
                    // The source bitmap is recycled only after resultBitmap, into which it was
                    // drawn, has been handed to the view.
                    mContext.runOnUiThread {
                        if (imageView.tag == cartItem.workId) imageView.setImageBitmap(resultBitmap)
                        if (!bitmap.isRecycled) {
                            bitmap.recycle()
                            System.gc()
                        }
                    }
                }
                "2" -> {

                    /**
                     * 证件照封面。
                     */
                    //底图
                    val bitmap = getBitmap(cartItem.thumbnailUri)
                    // The placeholder becomes layer 0, drawn at full size, and the work image
                    // becomes layer 1.
                    val placeholder = BitmapFactory.decodeResource(mContext.resources, R.drawable.photoprint_placeholder)

                    val bitmaps = arrayOf<Drawable>(BitmapDrawable(placeholder), BitmapDrawable(bitmap))
                    val bitmapDrawable = LayerDrawable(bitmaps)

                    //缩放图片
                    val scale = 20 / (Utils.getScale(mContext) / 2)
                    val x = Utils.dip2px(mContext, scale).toFloat()
                    val y = Utils.dip2px(mContext, scale).toFloat()

                    bitmapDrawable.setLayerInset(0, 0, 0, 0, 0)
                    // Layer 1 is inset on the right and bottom by the scale value converted from
                    // dip to pixels, so the placeholder stays visible along those two edges behind
                    // the work image.
                    bitmapDrawable.setLayerInset(1, 0, 0, x.toInt(), y.toInt())
                    mContext.runOnUiThread { if (imageView.tag == cartItem.workId) imageView.setImageDrawable(bitmapDrawable) }
                }
                "4" -> {

                    /**
                     * 台历
                     */
                    val frontBitmap = Utils.decodeFile(cartItem.thumbnailUri, 800, 800)
                    val sizeId = cartItem.attributes?.getString("sizeId")
                    val skinId = cartItem.attributes?.getString("skinId")
                    val detail = cartItem.attributes?.getString("prodId")
                    val baseUrl = "http://cdn.printshop.example/resource/calendar/BaseHolderRes/"
                    val savePath = "$baseUrl${sizeId}_${skinId}"
                    sb.append("/calendar")
                    val fileDirs = File(sb.toString())
                    if (!fileDirs.exists()) {
                        fileDirs.mkdirs()
                    }

                    // The background's file name is the MD5 of its address built from sizeId and
                    // skinId, inside the calendar folder, so each size and skin pair is downloaded
                    // only when its file is not already on disk.
                    sb.append("/" + CommonUtils.stringToMd5(savePath))
                    val saveImagePath = sb.toString()
                    val fileImages = File(saveImagePath)
                    if (!fileImages.exists()) {
                        // The download is started from this worker thread, and the UI block below
                        // checks again whether the file exists, using the plain border when it
                        // still does not.
                        CommonUtils.downloadResource(hashSetOf(savePath), fileDirs.toString())
                    }

                    //给背景图一个边框和一个背景颜色
                    val lineW = 10
                    val lineH = 10
                    mContext.runOnUiThread {
                        if (File(sb.toString()).exists()) {
                            //有底色时
                            val bitmap1 = Utils.decodeFile(sb.toString(), 800, 800)
                            val bg = Bitmap.createBitmap(bitmap1.width, bitmap1.height, Bitmap.Config.ARGB_8888)
                            val c = Canvas(bg)
                            val paintColor = Paint()
                            paintColor.color = Color.LTGRAY
                            paintColor.isAntiAlias = true
                            c.drawBitmap(bitmap1, 0f, 0f, paintColor)
                            //位图  从 左上角开始绘制。
                            val cRatio = bitmap1.width / frontBitmap.width.toFloat() * 0.95f
                            val matrix = Matrix()
                            matrix.setScale(cRatio, cRatio)
                            matrix.postTranslate((bitmap1.width * 0.05 / 2).toFloat(), 5f)
                            c.drawBitmap(frontBitmap, matrix, paintColor)
                            c.save(Canvas.ALL_SAVE_FLAG)
                            c.restore()
                            if (imageView.tag == cartItem.workId) imageView.setImageBitmap(bg)

                            if (!bitmap1.isRecycled) {
                                bitmap1.recycle()
                                System.gc()
                            }
                            if (!frontBitmap.isRecycled) {
                                frontBitmap.recycle()
                                System.gc()
                            }

                        } else {
                            //目前先无底色时也加底色
                            val width = frontBitmap.width + lineW * 2
                            // Without the background file, the front image gets the same 10-pixel
                            // gray border as type "1"; for example, 500x700 becomes 520x720.
                            val height = frontBitmap.height + lineH * 2
                            val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                            //最终返回的内容
                            val canvas = Canvas(resultBitmap)
                            val paintColor = Paint()
                            paintColor.color = Color.LTGRAY
                            canvas.drawRect(Rect(0, 0, width, height), paintColor)
                            canvas.drawBitmap(frontBitmap, ((width - frontBitmap.width - lineW * 2) / 2 + lineW).toFloat(), ((height - frontBitmap.height
                                    - lineH * 2) / 2 + lineH).toFloat(), null)

                            canvas.save(Canvas.ALL_SAVE_FLAG)
                            canvas.restore()
                            if (imageView.tag == cartItem.workId) imageView.setImageBitmap(resultBitmap)
                            if (!frontBitmap.isRecycled) {
                                frontBitmap.recycle()
                                System.gc()
                            }
                        }
                    }
                }
            }
        } else {
            // The tag is checked before loadUrl, so a holder already rebound to another row is not
            // given this path.
            mContext.runOnUiThread { if (imageView.tag == cartItem.workId) loadUrl(imageView, mContext, cartItem.thumbnailUri, R.mipmap.none) }
        }
    }

    /**
     * 用于得到被缩放的图片
     */
    private fun getBitmap(srcPath: String): Bitmap {
        // Decodes twice: first only the bounds to read the size, then the pixels with an
        // inSampleSize taken from the longer side. For example, 2000x1500 gives 2000/800 = 2.5,
        // truncated to 2; 1000x600 gives 1; 700x500 stays at 1. A file that cannot be decoded
        // reports -1 sizes and also falls to 1.
        val opts = BitmapFactory.Options()
        //只返回图片大小
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcPath, opts)
        //关闭
        opts.inJustDecodeBounds = false
        val width = opts.outWidth
        val height = opts.outHeight

        var inSampleSize = 1
        //压缩
        inSampleSize = if (width >= height && width > 800f) {
            (opts.outWidth / 800f).toInt()
        } else if (width < height && height > 800f) {
            (opts.outHeight / 800f).toInt()
        } else {
            1
        }
        opts.inSampleSize = if (inSampleSize > 0) inSampleSize else 1
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        return BitmapFactory.decodeFile(srcPath, opts)
    }

    /**
     * 设置按钮调用接口。
     * @param listener
     */
    fun setOnCountChangeListener(listener: OnCountChangeListener) {
        // Takes effect only for rows bound after this call, because the count buttons' handlers
        // are attached in onBindViewHolder.
        mOnCountChangeListener = listener
    }


    /**
     * 设置选择数量改变的监听器
     * @param listener
     */
    fun setOnSelectedChangeListener(listener: OnSelectedChangeListener) {
        // Like the count listener, this reaches only rows bound after the call, because the
        // checkbox handler is attached during binding.
        mOnSelectedChangeListener = listener
    }

    /**
     * 数量改变的监听器
     */
    interface OnCountChangeListener {
        /**
         * Called after the count has been stored through CartTool, with the row's bind-time
         * position, a new CartItem holding the new count, and the row's selection state, which is
         * false if it was never set.
         */
        fun onChanged(position: Int, cartItem: CartItem, isSelected: Boolean)
    }

    /**
     * 选择改变的监听器
     */
    interface OnSelectedChangeListener {
        /**
         * selectedCount is the number of true entries in selectedMap at the moment of the click.
         */
        fun onSelected(cartItem: CartItem, isSelected: Boolean, selectedCount: Int)
    }


    /**
     * Every view is looked up once per holder and asserted non-null, so a layout missing any of
     * these ids fails as soon as the holder is created.
     */
    class MyViewHolder(val parentView: View) : RecyclerView.ViewHolder(parentView) {
        //各种需要用到的组件
        val tv_name: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_product_name)!!
        val tv_prodDetail: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_product_message)!!
        val tv_prodHint: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_product_alert)!!
        val ll_warning: LinearLayout = parentView.findViewById<LinearLayout>(R.id.ll_cart_listview_item_product_warning)!!
        val tv_warning: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_product_warning)!!
        val tv_price: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_product_price)!!
        val tv_originalPrice: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_product_orgin_price)!!
        val tv_count: TextView = parentView.findViewById<TextView>(R.id.tv_cart_listview_item_buttons_count)!!
        val iv_thumblis: ImageView = parentView.findViewById<ImageView>(R.id.tv_cart_listview_item_product_cover)!!
        //显示按钮
        val bt_add: Button = parentView.findViewById<Button>(R.id.btn_cart_listview_item_buttons_add)!!
        val bt_sub: Button = parentView.findViewById<Button>(R.id.btn_cart_listview_item_buttons_sub)!!
        val bt_edit: Button = parentView.findViewById<Button>(R.id.btn_cart_listview_item_buttons_edit)!!
        val bt_preview: Button = parentView.findViewById<Button>(R.id.btn_cart_listview_item_buttons_preview)!!
        // 选择框
        val cb_select: CheckBox = parentView.findViewById<CheckBox>(R.id.cb_cart_listview_item_product_select)!!
    }

    private fun load(imageView: ImageView, context: Context, drawable: Any?) {
        if (drawable is Int) {
            Picasso.with(context).load(drawable).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView)
        } else if (drawable is File) {
            Picasso.with(context).load(drawable).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView)
        }
    }

    /**
     * For http URLs, a cache file under the external mimo/cache folder, named by the URL's MD5, is
     * tried first; the URL itself is loaded when that file is absent or fails to load. Any other
     * string is taken as a local path, which falls back to image_load_failure and does not use the
     * placeholder.
     */
    private fun loadUrl(imageView: ImageView, context: Context, url: String, placeHolder: Int?) {
        if (url.contains("http")) {
            val cache = File("${Environment.getExternalStorageDirectory().absolutePath}/mimo/cache")
            if (!cache.exists()) {
                cache.mkdirs()
            }
            val fileName = "$cache/${CommonUtils.stringToMd5(url)}"
            val file = File(fileName)

            val callback = object : Callback {
                override fun onSuccess() {

                }

                // This reload from the network passes no callback, so a second failure does not
                // call onError again. The image is then saved to the cache path.
                override fun onError() {
                    if (placeHolder != null) {
                        Picasso.with(context).load(url).placeholder(placeHolder).into(imageView)
                    } else {
                        Picasso.with(context).load(url).into(imageView)
                    }

                    //在磁盘没有找到时，下载一遍保存到磁盘以便下次不用下载图片。
                    NetworkApi.downloadImage(url, file.absolutePath)
                }
            }

            if (file.exists()) {

                //如果在磁盘里找到图片便从磁盘里读取，省去了网络IO过于耗时，以此提高加载效率
                if (placeHolder != null) {
                    Picasso.with(context).load(file).placeholder(placeHolder).into(imageView, callback)
                } else {
                    Picasso.with(context).load(file).into(imageView, callback)
                }
            } else {

                //下载图片到指定地址
                NetworkApi.downloadImage(url, file.absolutePath)

                if (placeHolder != null) {
                    Picasso.with(context).load(url).placeholder(placeHolder).into(imageView, callback)
                } else {
                    Picasso.with(context).load(url).into(imageView, callback)
                }
            }
        } else {

            //url不是http连接路径则为本地路径
            val file = File(url)
            if (file.exists()) {
                Picasso.with(context).load(file).into(imageView)
            } else {
                Picasso.with(context).load(R.drawable.image_load_failure).into(imageView)
            }
        }
    }
}
