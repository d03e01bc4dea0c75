/*
 * Lists every page of a calendar work as a preview image with its label. The calendar is read from
 * WorkTool in onCreate and read again whenever a RefreshCalendarPreviewEvent arrives. The adapter
 * reads the current calendar field each time, so a reload plus notifyItemChanged redraws just the
 * saved page. The screen registers with EventBus in onCreate and unregisters in onDestroy, so
 * events reach it only while it exists.
 */
package com.mellebex.xiaomi.Calendar.Activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.mellebex.xiaomi.Activity.BaseActivity
import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.event.RefreshCalendarPreviewEvent
import com.mellebex.xiaomi.util.CommonUtils

import de.greenrobot.event.EventBus

import java.io.File

/**
 * The pages of one calendar work (extra "workId"); a page opens in CalendarEditorActivity, which
 * posts RefreshCalendarPreviewEvent when it has saved that page.
 */
class CalendarOverviewActivity : BaseActivity() {
    override val TAG = "CalendarOverviewActivity"
    private val workId: String by lazy {
        intent.getStringExtra("workId")!!
    }
    private var calendar: Calendar? = null
    /**
     * Created with the activity; it shows no rows until calendar is loaded, since getItemCount
     * falls back to 0.
     */
    private val adapter = PageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_overview_activity)
        findViewById(R.id.iv_back)!!.setOnClickListener { finish() }
        calendar = WorkTool.findCalendarWithWorkId(this, workId)
        (findViewById(R.id.tv_title) as TextView).text = calendar?.name
        val recyclerView = findViewById(R.id.rv_calendar_overview_pages) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus delivers this on the main thread because of its method name.
     */
    fun onEventMainThread(event: RefreshCalendarPreviewEvent) {
        calendar = WorkTool.findCalendarWithWorkId(this, workId)
        adapter.notifyItemChanged(event.refreshPageIndex)
    }

    private fun getPagePreview(index: Int): Bitmap? {
        // A saved preview file wins. Without one, the preview is built from the page on every
        // bind, and a calendar or page that cannot be found gives null, leaving the image empty.
        val path = CommonUtils.getWorkPreviewPath(this, workId, "normal") + "/page_" + index
        if (!File(path).exists()) {
            return calendar?.pageList?.get(index)?.createPagePreview(this)
        }
        return BitmapFactory.decodeFile(path)
    }

    inner class PageAdapter : RecyclerView.Adapter<PageAdapter.PageHolder>() {
        inner class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivPage = view.findViewById<ImageView>(R.id.iv_calendar_page)!!
            val tvIndex = view.findViewById<TextView>(R.id.tv_calendar_page_index)!!
        }

        override fun getItemCount(): Int = calendar?.pageList?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            return PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_overview_item, parent, false))
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // Non-null here, since getItemCount is 0 while calendar is null.
            val page = calendar!!.pageList[position]
            holder.ivPage.setImageBitmap(getPagePreview(position))
            // The cover label depends on the page's own index and on the calendar having a cover.
            // Other pages show position + 1, so with a cover the first inner page reads 2.
            holder.tvIndex.text = if (page.index == 0 && calendar!!.isHasCover)
                getString(R.string.calendar_cover) else getString(R.string.calendar_page_index, position + 1)
            holder.itemView.setOnClickListener {
                val intent = Intent(this@CalendarOverviewActivity, CalendarEditorActivity::class.java)
                intent.putExtra("workId", workId)
                // The adapter position is the index the editor uses in pageList.
                intent.putExtra("pageIndex", position)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
