/*
 * Fills cart rows for items that have lost pages. Each row shows the product texts, a list of lost
 * page numbers looked up in lossInfo by the item's workId, and a thumbnail decoded from a local
 * file. The thumbnail is built according to prodType: type "1" gets a light grey border, type "2"
 * is layered over a placeholder drawable, and type "4" is scaled onto a downloaded calendar frame,
 * or gets the grey border if the frame is absent. getBitmap downsamples every thumbnail first. The
 * ImageView tag holds the bound CartItem, so the threads started for types "1" and "2" only apply
 * their result if the view still shows that item.
 */
package com.mellebex.xiaomi.Cart.Modules.Adapter

import android.content.Context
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
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.Cart.Modules.CartItem
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.Utils
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Arrays

import org.jetbrains.anko.runOnUiThread

/**
 * lossInfo maps a workId to zero-based page indices, and every item in cartItems needs an entry
 * there when it is bound.
 */
class CartActivityLossImageRecyclerViewAdapter(
        val mContext: Context,
        private val cartItems: ArrayList<CartItem>,
        private val lossInfo: HashMap<String, ArrayList<Int>>) //创建适配器
    : RecyclerView.Adapter<CartActivityLossImageRecyclerViewAdapter.MyViewHolder>() {

    //将布局实例化出来
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // With a null root, the layout_* attributes of the item layout's root view are not applied
        // from a parent.
        val view = LayoutInflater.from(mContext).inflate(R.layout.cart_listview_loss_item,null)
        //得到View之后.那么就可以建立出ViewHolder了 然后返回
        val viewHolder = MyViewHolder(view)
        return viewHolder
    }

    //返回条目的总数的方法
    override fun getItemCount(): Int {
        return cartItems.size
    }

    //绑定ViewHolder的
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //绑定的时候去赋值即可
        val item = cartItems[position]
        holder.tv_name.text = item.prodName
        holder.tv_prodDetail.text = item.prodDetail
        holder.tv_prodHint.text = item.prodHintText
        holder.tv_price.text = item.price
        holder.tv_originalPrice.text = item.originalPrice
        holder.tv_warning.text = item.warningHint
        val ivthumblist = holder.iv_thumblis
        val tvLossInfo = holder.tv_lossInfo

        // The !! throws if this item's workId has no entry in lossInfo.
        val lossPageArray = lossInfo[item.workId]!!
        val sb = StringBuilder()

        // Indices [0, 2] give " 第1张 | 第3张 ": each index is shown one-based, and the separator is
        // skipped after the last entry.
        for (i in lossPageArray.indices) {
            sb.append(" 第" + (lossPageArray[i] + 1) + "张 ")
            if (i != lossPageArray.size - 1) {
                sb.append("|")
            }
        }
        tvLossInfo.text = sb.toString()
        drawThumbnail(ivthumblist, item)
    }

    private fun drawThumbnail(imageView: ImageView, cartItem: CartItem) {
        // Marks which item this view now shows; background work compares against this tag by
        // identity before touching the view.
        imageView.tag = cartItem
        val thumbnailUri = File(cartItem.thumbnailUri)
        // Without the source file only the placeholder is loaded, and no per-type drawing happens.
        if (!thumbnailUri.exists()) {
            mContext.runOnUiThread {
                load(imageView, mContext, R.mipmap.none)
            }
            return
        }

        // Holds the base resource path, which only the "4" branch extends with the calendar folder
        // and file name.
        val filesDir = StringBuilder()
        filesDir.append(mContext.filesDir.absolutePath + "/mimo/resource")

        when (cartItem.prodType) {
            "1" -> {
                // Decoding runs on the calling thread; only the composing step moves to a new
                // thread.
                val originBitmap = getBitmap(cartItem.thumbnailUri)
                val lineW = 10
                val lineH = 10
                Thread(Runnable {
                    val width = originBitmap.width
                    val height = originBitmap.height

                    // A 400x300 thumbnail gives a 420x320 bitmap, with 10 px of border on each
                    // side.
                    val toBitmapWidth = width + lineW * 2
                    val toBitmapHeight = height + lineH * 2
                    val newBitmap = Bitmap.createBitmap(toBitmapWidth, toBitmapHeight, Bitmap.Config.RGB_565)
                    val canvas = Canvas(newBitmap)
                    val paint = Paint()
                    paint.color = Color.LTGRAY
                    canvas.drawRect(Rect(0, 0, toBitmapWidth, toBitmapHeight), paint)

                    // The centering term is (420 - 400 - 20) / 2 = 0, so the image always lands at
                    // (lineW, lineH).
                    canvas.drawBitmap(originBitmap, (lineW + (toBitmapWidth - width - lineW * 2) / 2).toFloat(),
                            (lineH + (toBitmapHeight - height - lineH * 2) / 2).toFloat(), null)
                    canvas.save(Canvas.ALL_SAVE_FLAG)
                    canvas.restore()

                    mContext.runOnUiThread {
                        // Skips the result if the holder has since been bound to another item.
                        if (imageView.tag === cartItem) {
                            imageView.setImageBitmap(newBitmap)
                        }
                    }
                    // The source is recycled after being drawn, because newBitmap keeps its own
                    // pixels.
                    if (!originBitmap.isRecycled) {
                        originBitmap.recycle()
                        System.gc()
                    }
                }).start()
            }

            "2" -> {
                val originBitmap = getBitmap(cartItem.thumbnailUri)

                val backBitmap = BitmapFactory.decodeResource(mContext.resources,
                        R.drawable.photoprint_placeholder)
                Thread(Runnable {
                    // The placeholder is layer 0 and sits underneath, and the thumbnail is layer 1
                    // on top.
                    val bitmapArray = arrayOf<Drawable>(BitmapDrawable(backBitmap),BitmapDrawable(originBitmap))
                    val layerDrawable = LayerDrawable(bitmapArray)
                    val offset = 20/(Utils.getScale(mContext)/2)
                    val top = Utils.dip2px(mContext, offset)
                    val right = Utils.dip2px(mContext, offset)
                    layerDrawable.setLayerInset(0, 0, 0, 0, 0)
                    // setLayerInset takes left, top, right, bottom, so the thumbnail is pulled in
                    // from the right and bottom edges and the placeholder shows along them.
                    layerDrawable.setLayerInset(1, 0, 0, top.toInt(), right.toInt())
                    mContext.runOnUiThread {
                        if (imageView.tag === cartItem) {
                            imageView.setImageDrawable(layerDrawable)
                        }
                    }
                }).start()
            }

            "4" -> {
                val originBitmap = getBitmap(cartItem.thumbnailUri)
                val lineW = 10
                val lineH = 10

                val sizeID = cartItem.attributes?.getString("sizeId")
                val skinID = cartItem.attributes?.getString("skinId")
                // If attributes or either id is null, the template inserts the text "null".
                val calendarFrameUrl = "http://cdn.printshop.example/resource/calendar/BaseHolderRes/${sizeID}_${skinID}"

                filesDir.append("/calendar")
                val calendarPath = filesDir.toString()
                val calendarFile = File(calendarPath)
                if (!calendarFile.exists()) {
                    calendarFile.mkdirs()
                }
                // The cached frame is named by CommonUtils.stringToMd5 of its URL, so each
                // sizeId/skinId pair maps to one file.
                filesDir.append("/${CommonUtils.stringToMd5(calendarFrameUrl)}")
                val file = File(filesDir.toString())
                if (!file.exists()) {
                    // Downloads only when no cached copy exists; whether the download worked is
                    // judged below by the file existing.
                    CommonUtils.downloadResource(HashSet(Arrays.asList(calendarFrameUrl)), calendarPath)
                }

                mContext.runOnUiThread {
                    // Checks again because the download may not have produced the file.
                    if (File(filesDir.toString()).exists()) {
                        val baseBitmap = Utils.decodeFile(filesDir.toString(), 800, 800)
                        val newBitmap = Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(newBitmap)
                        val paint = Paint()
                        paint.color = Color.LTGRAY
                        paint.isAntiAlias = true
                        canvas.drawBitmap(baseBitmap, 0f, 0f, paint)

                        // For an 800 px wide frame and a 400 px wide thumbnail, the scale is 800 /
                        // 400 * 0.95 = 1.9, so the thumbnail fills 95% of the frame width.
                        var scaleRate = baseBitmap.width.toFloat() / originBitmap.width * 0.95f
                        val matrix = Matrix()
                        matrix.setScale(scaleRate, scaleRate)
                        // Shifts right by half the unused 5%, here 800 * 0.05 / 2 = 20 px, and
                        // down by 5 px.
                        matrix.postTranslate((baseBitmap.width * 0.05 / 2).toFloat(), 5f)

                        canvas.drawBitmap(originBitmap, matrix, paint)

                        canvas.save(Canvas.ALL_SAVE_FLAG)
                        canvas.restore()

                        imageView.setImageBitmap(newBitmap)
                        if (!baseBitmap.isRecycled) {
                            baseBitmap.recycle()
                            System.gc()
                        }

                        if (!originBitmap.isRecycled) {
                            originBitmap.recycle()
                            System.gc()
                        }
                    } else {
                        // Without a frame, this falls back to the same grey border drawing as type
                        // "1".
                        val width = originBitmap.width
                        val height = originBitmap.height

                        val toBitmapWidth = width + lineW * 2
                        val toBitmapHeight = height + lineH * 2
                        val newBitmap = Bitmap.createBitmap(toBitmapWidth, toBitmapHeight, Bitmap.Config.RGB_565)
                        val canvas = Canvas(newBitmap)
                        val paint = Paint()
                        paint.color = Color.LTGRAY
                        canvas.drawRect(Rect(0, 0, toBitmapWidth, toBitmapHeight), paint)

                        canvas.drawBitmap(originBitmap, (lineW + (toBitmapWidth - width - lineW * 2) / 2).toFloat(),
                                (lineH + (toBitmapHeight - height - lineH * 2) / 2).toFloat(), null)
                        canvas.save(Canvas.ALL_SAVE_FLAG)
                        canvas.restore()

                        imageView.setImageBitmap(newBitmap)
                        if (!originBitmap.isRecycled) {
                            originBitmap.recycle()
                            System.gc()
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes in two passes, first reading only the size, so that the longer side ends up near 800
     * px at most.
     */
    private fun getBitmap(srcPath: String): Bitmap {
        val newOpts = BitmapFactory.Options()
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in.
        var bitmap = BitmapFactory.decodeFile(srcPath, newOpts)//此时返回bm为空

        newOpts.inJustDecodeBounds = false
        // A 1600x1200 image gives be = 2. A 900x2500 image is taller than wide, so it gives be =
        // 2500 / 800 = 3.125, truncated to 3.
        val w = newOpts.outWidth.toFloat()
        val h = newOpts.outHeight.toFloat()
        val hh = 800f//这里设置高度为800f
        val ww = 800f//这里设置宽度为800f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var be = 1 //be=1表示不缩放
        // A square image is scaled by its width, like a landscape one.
        if (w >= h && w > ww) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (newOpts.outWidth / ww).toInt()
        } else if (w < h && h > hh) {
            //如果高度高的话根据高度固定大小缩放
            be = (newOpts.outHeight / hh).toInt()
        }
        // Keeps inSampleSize at 1 or more.
        if (be <= 0) be = 1
        newOpts.inSampleSize = be//设置缩放比例
        // RGB_565 uses 2 bytes per pixel instead of 4, and has no alpha.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts)
        return bitmap
    }

    /**
     * 加载图片
     */
    private fun load(imageView: ImageView, context: Context, image: Any) {
        // NO_CACHE makes Picasso neither read from nor store into its memory cache.
        val defaultOptions = MemoryPolicy.NO_CACHE

        // Only resource ids and files are loaded; any other value leaves the view unchanged.
        if (image is Int) {
            Picasso.with(context)
                    .load(image)
                    .memoryPolicy(defaultOptions)
                    .into(imageView)
        } else if (image is File) {
            Picasso.with(context)
                    .load(image)
                    .memoryPolicy(defaultOptions)
                    .into(imageView)
        }
    }

    //获取该条目ID的方法
    override fun getItemId(position: Int): Long {
        // The id is the row position, so it changes when items move.
        return position.toLong()
    }

    //定义一个MyViewHolder继承ViewHolder的
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //在这里就去找到显示数据的控件
        val parentView = itemView
        /**
         * The views are looked up once per inflated row and reused on every bind.
         */
        val tv_name = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_name) as TextView
        val tv_prodDetail = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_message) as TextView
        val tv_prodHint = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_alert) as TextView
        val tv_warning = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_warning) as TextView
        val tv_price = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_price) as TextView
        val tv_originalPrice = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_orgin_price) as TextView
        val iv_thumblis = itemView.findViewById<View>(R.id.tv_cart_listview_item_product_cover) as ImageView
        val tv_lossInfo = itemView.findViewById<View>(R.id.tv_lossPosition) as TextView
    }
}
