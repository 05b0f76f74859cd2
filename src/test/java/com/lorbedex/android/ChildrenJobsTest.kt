package com.lorbedex.android

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.activities.MainActivity
import com.lorbedex.android.charts.AreaFillFormatter
import com.lorbedex.android.fragments.AddOrEditChildFragment
import com.lorbedex.android.fragments.AdviceCategoriesFragment
import com.lorbedex.android.fragments.ChildCurvesFragment
import com.lorbedex.android.fragments.ChildDetailsFragment
import com.lorbedex.android.fragments.ChildGrowthCurveFragment
import com.lorbedex.android.fragments.ChildStatsFragment
import com.lorbedex.android.fragments.ChildStepsFragment
import com.lorbedex.android.fragments.MyChildrenFragment
import com.lorbedex.android.fragments.WhereToGoFragment
import com.lorbedex.android.ux.GDRInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

class ChildrenJobsTest : AppTestBase() {

    private fun children(): List<DocumentSnapshot> = FirebaseFirestore.getInstance().collection("users")
        .document(FirebaseAuth.getInstance().currentUser!!.uid).collection("childs").get().result.documents

    private fun View.input(id: Int, text: String) = findViewById<GDRInput>(id).setInputText(text)

    /** The rows a recycler view shows once laid out. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 10000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pickDate(calendar: Calendar) {
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Born that many months (and 10 days) ago. */
    private fun bornMonthsAgo(months: Int) = Calendar.getInstance().apply { add(Calendar.MONTH, -months); add(Calendar.DAY_OF_MONTH, -10) }

    /** Adds a child through the add screen, from the children list. */
    private fun addChild(main: MainActivity, name: String, months: Int, girl: Boolean = false) {
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        val view = main.current()!!.requireView()
        view.input(R.id.firstname, name)
        view.findViewById<RadioButton>(if (girl) R.id.gender_girl else R.id.gender_boy).isChecked = true
        view.findViewById<View>(R.id.birthday).findViewById<View>(R.id.edittext).performClick()
        pickDate(bornMonthsAgo(months))
        view.findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner).setSelection(0)
        view.click(R.id.toolbar_ic_right)
        idle()
        assertTrue("${main.current()} ${ShadowToast.getTextOfLatestToast()}", main.current() is MyChildrenFragment)
    }

    /** Main started with one child, its details shown. */
    private fun childDetails(months: Int = 7): MainActivity {
        val main = startMain()
        addChild(main, "Tom", months)
        val list = main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.rows()[0].performClick()
        idle()
        assertTrue(main.current() is ChildDetailsFragment)
        return main
    }

    @Test
    fun bottomNavigationOpensEachSection() {
        val main = startMain()
        assertTrue(main.current() is MyChildrenFragment)
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.selectedItemId = R.id.menu_bottom_where_to_go
        idle()
        assertTrue(main.current() is WhereToGoFragment)
        navigation.selectedItemId = R.id.menu_bottom_advises
        idle()
        assertTrue(main.current() is AdviceCategoriesFragment)
        navigation.selectedItemId = R.id.menu_bottom_my_children
        idle()
        assertTrue("${main.current()} ${ShadowToast.getTextOfLatestToast()}", main.current() is MyChildrenFragment)
    }

    @Test
    fun myChildrenShowsTheEmptyViewThenEachChildWithAgeRewardAndChart() {
        val main = startMain()
        val empty = main.current()!!.requireView().findViewById<View>(R.id.empty_view)
        assertEquals(View.VISIBLE, empty.visibility)
        empty.click(R.id.action_add_children)
        assertTrue(main.current() is AddOrEditChildFragment)
        main.current()!!.requireView().click(R.id.toolbar_ic_left)

        addChild(main, "Tom", 7)
        addChild(main, "Lina", 3, girl = true)
        val list = main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.rows().all { it.findViewById<BarChart>(R.id.chart).data != null } }
        val rows = list.rows().associateBy { it.text(R.id.firstname) }
        assertEquals(setOf("Tom", "Lina"), rows.keys)
        assertEquals("7 months", rows.getValue("Tom").text(R.id.age))
        assertEquals("3 months", rows.getValue("Lina").text(R.id.age))
        assertEquals(main.getString(R.string.reward_title_below_40), rows.getValue("Tom").text(R.id.reward_title))
        assertEquals("0% of the steps achieved", rows.getValue("Tom").text(R.id.reward_description))
        // the child's share per subtype beside the statistics of its age
        val data = rows.getValue("Tom").findViewById<BarChart>(R.id.chart).data
        assertEquals(7, data.getDataSetByIndex(0).entryCount)
        assertTrue(data.getDataSetByIndex(1).entryCount > 0)
    }

    @Test
    fun addEditWithAvatarAndDeleteAChild() {
        val main = startMain()
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        main.current()!!.requireView().input(R.id.firstname, "Tom")
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        assertEquals(main.getString(R.string.error_msg_fill_in_all_mandatory_fields), ShadowToast.getTextOfLatestToast())
        main.current()!!.requireView().click(R.id.toolbar_ic_left)

        addChild(main, "Tom", 7)
        val child = children().single()
        assertEquals("Tom", child.getString("firstname"))
        assertEquals(1.0, child.getDouble("sex")!!, 0.0)
        assertEquals("ch", child.getString("country_id"))
        assertTrue(child.get("birthday") is Timestamp)
        assertEquals(emptyList<String>(), child.get("achieved_steps"))

        // edit: new name and an avatar picked, cropped and uploaded
        org.robolectric.Shadows.shadowOf(main.application).grantPermissions(android.Manifest.permission.CAMERA)
        main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).rows()[0].performClick()
        idle()
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        val edit = main.current()!!.requireView()
        edit.input(R.id.firstname, "Thomas")
        edit.click(R.id.icon)
        val shadow = org.robolectric.Shadows.shadowOf(main)
        val pick = shadow.nextStartedActivityForResult
        val picture = java.io.File(main.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadow.receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picture)))
        idle()
        val crop = shadow.nextStartedActivityForResult
        val cropScreen = launch(com.theartofdev.edmodo.cropper.CropImageActivity::class.java, crop.intent)
        shadow.receiveResult(crop.intent, org.robolectric.Shadows.shadowOf(cropScreen).resultCode, org.robolectric.Shadows.shadowOf(cropScreen).resultIntent)
        idle()
        edit.click(R.id.toolbar_ic_right)
        idle()
        val edited = children().single()
        assertEquals("Thomas", edited.getString("firstname"))
        val avatar = android.net.Uri.parse(edited.getString("avatar_url"))
        assertTrue(java.io.File(avatar.path!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))

        // delete, once confirmed
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        main.current()!!.requireView().click(R.id.action_delete_child)
        dialog().findViewById<View>(R.id.action_delete_child)!!.performClick()
        idle()
        assertEquals(0, children().size)
    }
}
