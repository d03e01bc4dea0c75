/*
 * Loads the start dates the server allows for one product and fills a year spinner and a month
 * spinner that depends on the chosen year. The create button hands the product parameters, the
 * chosen start and the photo list to CreateWorkService. The result arrives only as a broadcast,
 * caught by a receiver registered in onCreate and unregistered in onDestroy. On success the
 * activity opens CalendarOverviewActivity with the returned workId and closes itself. Any of the
 * three failure actions re-enables the button for another try. The button starts disabled and is
 * first enabled once the dates are shown.
 */
package com.mellebex.xiaomi.Calendar.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.mellebex.xiaomi.Activity.BaseActivity
import com.mellebex.xiaomi.Calendar.DataClass.OptionalDate
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.service.CreateWorkService
import com.mellebex.xiaomi.util.CustomProgress
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame

import java.io.IOException

import org.json.JSONObject

/**
 * Takes the photos picked for a calendar, lets the user choose the start year and month the server
 * offers, then creates the work through CreateWorkService and opens its overview.
 */
class CalendarParamsActivity : BaseActivity() {
    override val TAG = "CalendarParamsActivity"
    /**
     * Read from the launching intent on first use; the non-null cast means a missing extra throws
     * at that moment.
     */
    private val productInfo: HashMap<*, *> by lazy {
        intent.getSerializableExtra("productInfo") as HashMap<*, *>
    }
    /**
     * An explicit prodId extra wins; only without it is productInfo read and its prodId entry
     * used.
     */
    private val prodId: String by lazy {
        intent.getStringExtra("prodId") ?: productInfo["prodId"] as String
    }
    /**
     * Not read here; passed as it is to CreateWorkService in createCalendar.
     */
    private val photoObjectList: ArrayList<*> by lazy {
        intent.getSerializableExtra("photoObjectList") as ArrayList<*>
    }
    /**
     * Null until the date request succeeds; showMonths returns early while it is null, so year
     * selections before then do nothing.
     */
    private var optionalDate: OptionalDate? = null
    private lateinit var spinnerYear: Spinner
    private lateinit var spinnerMonth: Spinner
    private lateinit var tvCreate: TextView

    /**
     * Listens for the outcome of the create work started in createCalendar.
     */
    private val createReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                CreateWorkService.ACTION_CREATE_SUCCESS -> {
                    CustomProgress.disms()
                    val overview = Intent(this@CalendarParamsActivity, CalendarOverviewActivity::class.java)
                    overview.putExtra("workId", intent.getStringExtra("workId"))
                    startActivity(overview)
                    finish()
                }
                // The three failure actions are handled alike: hide the progress, let the user
                // retry, show one message.
                CreateWorkService.ACTION_GET_WORKID_FAILURE,
                CreateWorkService.ACTION_GET_TEMPLATE_FAILURE,
                CreateWorkService.ACTION_CREATE_FAILURE -> {
                    CustomProgress.disms()
                    // createCalendar disabled the button; enabling it here is what allows a second
                    // attempt.
                    tvCreate.isEnabled = true
                    showToast(getString(R.string.calendar_create_failure))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_params_activity)
        (findViewById(R.id.tv_title) as TextView).setText(R.string.calendar_params_title)
        findViewById(R.id.iv_back)!!.setOnClickListener { finish() }
        spinnerYear = findViewById(R.id.spinner_calendar_year) as Spinner
        spinnerMonth = findViewById(R.id.spinner_calendar_month) as Spinner
        tvCreate = findViewById(R.id.tv_calendar_create) as TextView
        // Kept disabled until showOptionalDate has filled the spinners.
        tvCreate.isEnabled = false
        tvCreate.setOnClickListener { createCalendar() }
        // Every year change rebuilds the month list for that year.
        spinnerYear.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showMonths(spinnerYear.selectedItem as String)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val filter = IntentFilter()
        filter.addAction(CreateWorkService.ACTION_CREATE_SUCCESS)
        filter.addAction(CreateWorkService.ACTION_GET_WORKID_FAILURE)
        filter.addAction(CreateWorkService.ACTION_GET_TEMPLATE_FAILURE)
        filter.addAction(CreateWorkService.ACTION_CREATE_FAILURE)
        registerReceiver(createReceiver, filter)
        // Started after the receiver is registered; the response fills the spinners.
        getCalendarDateInfo()
    }

    private fun getCalendarDateInfo() {
        NetworkApi.getCalendarDateInfo(object : NetworkFrame.Callback() {
            override fun onFailure(e: IOException) {
                runOnUiThread { showToast(getString(R.string.calendar_date_failure)) }
            }

            override fun onResponse(code: Int, response: JSONObject) {
                // Both the HTTP status and the code field in the body must be 200; anything else
                // is reported as a failure.
                if (code == 200 && response.getInt("code") == 200) {
                    val date = OptionalDate.getOptionalDate(response.getJSONObject("data"))
                    // Views are touched only inside runOnUiThread.
                    runOnUiThread { showOptionalDate(date) }
                } else {
                    LogUtils.d(TAG, "获取日期信息失败：$response")
                    runOnUiThread { showToast(getString(R.string.calendar_date_failure)) }
                }
            }
        }, prodId)
    }

    private fun showOptionalDate(date: OptionalDate) {
        optionalDate = date
        val years = date.optionalYears!!
        spinnerYear.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, years)
        // indexOf gives -1 when the default year is not in the list, and max turns that into
        // position 0. For example, a default missing from a two-year list selects the first year.
        spinnerYear.setSelection(Math.max(0, years.indexOf(date.defaultYear)))
        // Months are filled directly here instead of relying on when the year listener fires after
        // setSelection.
        showMonths(spinnerYear.selectedItem as String)
        tvCreate.isEnabled = true
    }

    private fun showMonths(year: String) {
        val date = optionalDate ?: return
        // A year with no month entry gets an empty list, which leaves the month spinner with no
        // selection.
        val months = date.optionalMonths!![year] ?: ArrayList()
        spinnerMonth.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, months)
        // The default month is preselected only for the default year; other years start at their
        // first month.
        if (year == date.defaultYear) {
            spinnerMonth.setSelection(Math.max(0, months.indexOf(date.defaultMonth)))
        }
    }

    private fun createCalendar() {
        // An empty month spinner has no selected item, so the click does nothing.
        val month = spinnerMonth.selectedItem as String? ?: return
        // Blocks repeat submits until a failure broadcast turns it back on.
        tvCreate.isEnabled = false
        val params = HashMap<String, String>()
        // Every productInfo entry is copied as a string; a key or value of another type makes the
        // cast throw.
        productInfo.forEach { params[it.key as String] = it.value as String }
        // Written after the copy so these three keys replace any same-named entries from
        // productInfo.
        params["prodId"] = prodId
        params["startYear"] = spinnerYear.selectedItem as String
        params["startMonth"] = month
        LogUtils.i(TAG, "开始创建台历->$params")
        CustomProgress.show(this, getString(R.string.calendar_creating), false, false, null)
        CreateWorkService.startCreateWork(this, params, photoObjectList)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The progress is dismissed here too, in case the activity closes while a create is still
        // running.
        CustomProgress.disms()
        unregisterReceiver(createReceiver)
    }
}
