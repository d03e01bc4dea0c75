/*
 * Loads the calendar work from WorkTool by "workId", picks the page at "pageIndex" and hands it to
 * CalendarEditorView, which edits that page's box lists in place. The view calls back into
 * changeText, changePhoto and showAlertLayout. A picked photo comes back through onActivityResult
 * into the page's first image box. save first pulls the view's pending image edits and stores the
 * whole calendar. Only then does it write the page preview and post RefreshCalendarPreviewEvent,
 * so the overview can redraw that page.
 */
package com.mellebex.xiaomi.Calendar.Activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.mellebex.xiaomi.Activity.BaseActivity
import com.mellebex.xiaomi.Activity.PushGalleryActivity
import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Calendar.DataClass.Page
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.Gallery.PhotoObject
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.event.RefreshCalendarPreviewEvent
import com.mellebex.xiaomi.ui.CalendarEditorView

import de.greenrobot.event.EventBus

/**
 * Edits one page (extras "workId", "pageIndex") in CalendarEditorView: move and zoom the photo,
 * rotate it, change it, change the cover titles; save stores the work and its page preview.
 */
class CalendarEditorActivity : BaseActivity() {
    override val TAG = "CalendarEditorActivity"
    private val REQUEST_PHOTO = 1
    /**
     * Throws on first use if the extra is missing, and onCreate uses it at once.
     */
    private val workId: String by lazy {
        intent.getStringExtra("workId")!!
    }
    /**
     * Defaults to the first page when the extra is absent.
     */
    private val pageIndex: Int by lazy {
        intent.getIntExtra("pageIndex", 0)
    }
    private lateinit var calendar: Calendar
    private lateinit var page: Page
    private lateinit var editorView: CalendarEditorView
    private lateinit var alertLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_editor_activity)
        calendar = WorkTool.findCalendarWithWorkId(this, workId)!!
        page = calendar.pageList[pageIndex]
        (findViewById(R.id.tv_title) as TextView).text = calendar.name
        findViewById(R.id.iv_back)!!.setOnClickListener { finish() }
        alertLayout = findViewById(R.id.layout_calendar_editor_alert)!!
        editorView = findViewById(R.id.calendar_editor_view) as CalendarEditorView
        // Queued with post, so the page is loaded once the view is attached rather than during
        // onCreate.
        editorView.post { editorView.reloadViewAsCalendarPage(page, calendar.isHasCover) }
        findViewById(R.id.tv_calendar_rotate)!!.setOnClickListener { editorView.rotatePhoto(90f) }
        findViewById(R.id.tv_calendar_change_photo)!!.setOnClickListener { changePhoto() }
        findViewById(R.id.tv_calendar_save)!!.setOnClickListener { save() }
    }

    /** Called by CalendarEditorView when a text box of the cover is touched. */
    fun changeText() {
        val view = LayoutInflater.from(this).inflate(R.layout.calendar_text_dialog, null)
        val etMainTitle = view.findViewById<EditText>(R.id.et_calendar_main_title)!!
        val etSubTitle = view.findViewById<EditText>(R.id.et_calendar_sub_title)!!
        val textBoxList = editorView.currentTextBoxList
        // Entry 0 is the main title and entry 1 the subtitle, so the cover's list needs at least
        // two boxes.
        etMainTitle.setText(textBoxList[0].content)
        etSubTitle.setText(textBoxList[1].content)
        // Cancel only closes the dialog; the view gets the new titles only on confirm.
        AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(R.string.calendar_cancel, null)
                .setPositiveButton(R.string.calendar_confirm) { _, _ ->
                    editorView.changeTitle(etMainTitle.text.toString(), etSubTitle.text.toString())
                }
                .show()
    }

    /** Called by CalendarEditorView when the empty image box is touched. */
    fun changePhoto() {
        val intent = Intent(this, PushGalleryActivity::class.java)
        intent.putExtra("sourcePage", TAG)
        // At most one photo; TAG tells the gallery which screen asked.
        intent.putExtra("maxCount", 1)
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    fun showAlertLayout(isShowAlertLayout: Boolean) {
        alertLayout.visibility = if (isShowAlertLayout) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val photoObjectList = data.getSerializableExtra("photoObjectList") as ArrayList<*>
            if (photoObjectList.isNotEmpty()) {
                // Only the first photo and only image box 0 are used. setImage covers the box,
                // centres the photo, resets its rotation and turns colour balance on; the view
                // then reloads to show it.
                page.imageBoxList[0].setImage(this, photoObjectList[0] as PhotoObject, true)
                editorView.reloadViewAsCalendarPage(page, calendar.isHasCover)
            }
        }
    }

    private fun save() {
        // The view edits the page's own box lists, so the calendar already holds the changes.
        editorView.updateCurrentImageBox()
        // On failure nothing is written, and the screen stays open with the edits.
        if (WorkTool.insertOrUpdateCalendar(this, calendar)) {
            editorView.saveCalendarPreview(this, workId, pageIndex)
            EventBus.getDefault().post(RefreshCalendarPreviewEvent(pageIndex))
            finish()
        } else {
            showToast(getString(R.string.calendar_save_failure))
        }
    }
}
