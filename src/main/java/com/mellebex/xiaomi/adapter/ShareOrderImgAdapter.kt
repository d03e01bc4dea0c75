/*
 * Shows a row of images from URL strings and highlights one of them. The item at currentPosition
 * is drawn fully opaque and the others at half alpha. A tap only reports the position through
 * onChangedListener, so the caller has to update currentPosition and rebind to move the highlight.
 * Images go through loadUrl, which prefers a copy cached under the app's files directory and
 * otherwise loads from the network while saving a copy.
 */
package com.mellebex.xiaomi.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.util.ArrayList

class ShareOrderImgAdapter(private val context: Context, private val imageList: ArrayList<String>) : RecyclerView.Adapter<ShareOrderImgAdapter.MyViewHolder>() {
    private var listener: onChangedListener? = null
    /**
     * Index of the highlighted image; the adapter never changes it itself.
     */
    var currentPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.share_order_img_item, null))
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The root view is tagged with its position, so code that holds only the view can recover
        // the index.
        holder.parentView.tag = position

        val imageView = holder.imageView

        if(position == currentPosition) imageView.alpha = 1f else imageView.alpha = 0.5f

        // The tap handler is attached only if a listener was set before binding.
        if (listener != null) {
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (listener != null) listener?.onChanged(position)
                }
            })
        }

        loadUrl(imageView, imageView.context, imageList[position], R.mipmap.placeholder)
    }

    fun setOnChangedListener(listener: onChangedListener) {
        this.listener = listener
    }

    private fun loadUrl(imageView: ImageView, context: Context, url: String, placeHolder: Int?) {
        // Cache files live in one folder under filesDir, created on first use. Each file is named
        // by CommonUtils.stringToMd5 of its URL, so the same URL always maps to the same file.
        val path = context.filesDir.absolutePath + "/mimo/cache"
        val file = File(path)
        if (!file.exists()) file.mkdirs()
        val imagePath = file.toString() + "/" + CommonUtils.stringToMd5(url)
        val localFile = File(imagePath)
        val callback = object : Callback {
            override fun onSuccess() {}
            // When a load fails, the image is loaded straight from the URL and downloaded again to
            // the cache path.
            override fun onError() {
                if (placeHolder != null) {
                    Picasso.with(context).load(url).placeholder(placeHolder).into(imageView)
                } else {
                    Picasso.with(context).load(url).into(imageView)
                }
                NetworkApi.downloadImage(url, localFile.absolutePath)
            }
        }
        if (localFile.exists()) {
            if (placeHolder != null) {
                Picasso.with(context).load(localFile).placeholder(placeHolder).into(imageView, callback)
            } else {
                Picasso.with(context).load(localFile).into(imageView, callback)
            }
        } else {
            // With no cached copy, the download to the cache path and the network load into the
            // view both start here, so a later bind can use the file.
            NetworkApi.downloadImage(url, localFile.absolutePath)
            if (placeHolder != null) {
                Picasso.with(context).load(url).placeholder(placeHolder).into(imageView, callback)
            } else {
                Picasso.with(context).load(url).into(imageView, callback)
            }
        }
    }

    class MyViewHolder(parentView: View) : RecyclerView.ViewHolder(parentView) {
        val parentView = parentView
        val imageView: ImageView = parentView.findViewById<View>(R.id.ImageView_shareOrderDetail_item) as ImageView
    }

    interface onChangedListener {
        fun onChanged(position: Int)
    }
}
