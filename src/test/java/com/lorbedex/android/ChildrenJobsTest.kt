/*
 * Drives MainActivity under Robolectric through the children screens: the bottom navigation, the
 * children list, adding, editing and deleting a child, its details, steps, growth measures,
 * statistics, an older details page and the reward bands. Most tests add a child through the UI
 * with addChild. They then check both the views and the stored record that children() returns, so
 * a UI action is followed all the way into the saved data. After an action whose effect lands
 * later, a test calls idle() or waitFor before asserting. childDetails is the shared starting
 * point for the tests that begin on one child's detail page.
 */
package com.lorbedex.android

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.Switch
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.analytics.FirebaseAnalytics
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
import com.lorbedex.android.models.PrematureConditionModel
import com.lorbedex.android.ux.GDRInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every test builds its own MainActivity through startMain or childDetails, so no screen state
 * carries over from one test to the next.
 */
class ChildrenJobsTest : AppTestBase() {

    /** Main started with one child, its details shown. */
    private fun childDetails(months: Int = 7): MainActivity {
        // Starts from the children list: the single child added here is row 0, so clicking that
        // row opens its details.
        val main = startMain()
        addChild(main, "Tom", months)
        val list = main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.rows()[0].performClick()
        // idle lets the fragment transaction started by the click commit, so current() at the next
        // line sees the new page rather than the list.
        idle()
        assertTrue(main.current() is ChildDetailsFragment)
        return main
    }

    @Test
    fun bottomNavigationOpensEachSection() {
        val main = startMain()
        assertTrue(main.current() is MyChildrenFragment)
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Setting selectedItemId runs the same navigation listener as a tap, and idle commits the
        // resulting fragment replacement before current() is read.
        navigation.selectedItemId = R.id.menu_bottom_where_to_go
        idle()
        assertTrue(main.current() is WhereToGoFragment)
        navigation.selectedItemId = R.id.menu_bottom_advises
        idle()
        assertTrue(main.current() is AdviceCategoriesFragment)
        navigation.selectedItemId = R.id.menu_bottom_my_children
        idle()
        // The assertion message carries the current fragment and the latest toast, so a failure
        // shows which screen came up and any error shown.
        assertTrue("${main.current()} ${ShadowToast.getTextOfLatestToast()}", main.current() is MyChildrenFragment)

        // the children list left before they came
        main.quickly({ navigation.selectedItemId = R.id.menu_bottom_advises }, { navigation.selectedItemId = R.id.menu_bottom_my_children },
            { navigation.selectedItemId = R.id.menu_bottom_advises })
        // turned: the same screen
        val turned = recreate(main)
        // After the activity is recreated, both the restored fragment and the selected menu item
        // must be the advice section, the last of the three quick switches.
        assertTrue(turned.current() is AdviceCategoriesFragment)
        assertEquals(R.id.menu_bottom_advises, turned.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun myChildrenShowsTheEmptyViewThenEachChildWithAgeRewardAndChart() {
        val main = startMain()
        // No child is added yet, so the list shows its empty view; that view's add action opens
        // the child form, and the left toolbar icon leaves the form without saving.
        val empty = main.current()!!.requireView().findViewById<View>(R.id.empty_view)
        assertEquals(View.VISIBLE, empty.visibility)
        empty.click(R.id.action_add_children)
        assertTrue(main.current() is AddOrEditChildFragment)
        main.current()!!.requireView().click(R.id.toolbar_ic_left)

        addChild(main, "Tom", 7)
        addChild(main, "Lina", 3, girl = true)
        val list = main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The bar charts fill asynchronously, so the wait lasts until every row's chart has data;
        // reading earlier could meet a null data object.
        waitFor { list.rows().all { it.findViewById<BarChart>(R.id.chart).data != null } }
        // Rows are keyed by first name because the test does not pin their order; the two names
        // differ, so associateBy loses no row.
        val rows = list.rows().associateBy { it.text(R.id.firstname) }
        assertEquals(setOf("Tom", "Lina"), rows.keys)
        assertEquals("7 months", rows.getValue("Tom").text(R.id.age))
        assertEquals("3 months", rows.getValue("Lina").text(R.id.age))
        // Tom has no achieved step, so his reward is the lowest band and the description reads 0%.
        assertEquals(main.getString(R.string.reward_title_below_40), rows.getValue("Tom").text(R.id.reward_title))
        assertEquals("0% of the steps achieved", rows.getValue("Tom").text(R.id.reward_description))
        // the child's share per subtype beside the statistics of its age
        val data = rows.getValue("Tom").findViewById<BarChart>(R.id.chart).data
        // Only the size of the child's own set is pinned, at seven entries; the second set, built
        // from the stored statistics for the child's age, only has to be non-empty.
        assertEquals(7, data.getDataSetByIndex(0).entryCount)
        assertTrue(data.getDataSetByIndex(1).entryCount > 0)
    }

    @Test
    fun addEditWithAvatarAndDeleteAChild() {
        val main = startMain()
        // On the list the right toolbar icon opens an empty form; saving with only a first name
        // gives the mandatory-fields toast.
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        main.current()!!.requireView().input(R.id.firstname, "Tom")
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        assertEquals(main.getString(R.string.error_msg_fill_in_all_mandatory_fields), ShadowToast.getTextOfLatestToast())
        main.current()!!.requireView().click(R.id.toolbar_ic_left)

        addChild(main, "Tom", 7)
        // single() throws if the earlier incomplete save had stored a record, so this line also
        // proves that nothing was written then.
        val child = children().single()
        assertEquals("Tom", child.getString("firstname"))
        // A child added without girl = true is stored with sex 1.0, country "ch", a Firebase
        // Timestamp birthday and an empty achieved_steps list.
        assertEquals(1.0, child.getDouble("sex")!!, 0.0)
        assertEquals("ch", child.getString("country_id"))
        assertTrue(child.get("birthday") is Timestamp)
        assertEquals(emptyList<String>(), child.get("achieved_steps"))

        // edit: new name and an avatar picked, cropped and uploaded
        org.robolectric.Shadows.shadowOf(main.application).grantPermissions(android.Manifest.permission.CAMERA)
        // The row opens the details page, and its right toolbar icon opens the edit form on the
        // same child.
        main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).rows()[0].performClick()
        idle()
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        val edit = main.current()!!.requireView()
        edit.input(R.id.firstname, "Thomas")
        edit.findViewById<Switch>(R.id.switch_premature).isChecked = true
        edit.findViewById<View>(R.id.premature_birthday).findViewById<View>(R.id.edittext).performClick()
        // The premature birthday is set to 8 months ago while the child is 7 months old, so it
        // falls before the real birthday.
        pickDate(bornMonthsAgo(8))
        val conditions = edit.findViewById<AppCompatSpinner>(R.id.condition_spinner)
        // The spinner position is found by the model's "type" value instead of a fixed index, so
        // the order of conditions does not matter; first() throws if no "twins" entry exists.
        conditions.setSelection((0 until conditions.count).first { (conditions.getItemAtPosition(it) as PrematureConditionModel).getContentValue("type") == "twins" })
        // Tapping the avatar starts a picker for result; the shadow replays it with a file URI,
        // and then a crop activity is expected to be started for result.
        edit.click(R.id.icon)
        val shadow = org.robolectric.Shadows.shadowOf(main)
        val pick = shadow.nextStartedActivityForResult
        // These three bytes are compared again at the end with the stored avatar file, which
        // proves the picked content went through crop and upload unchanged.
        val picture = java.io.File(main.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadow.receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picture)))
        idle()
        val crop = shadow.nextStartedActivityForResult
        val cropScreen = launch(com.theartofdev.edmodo.cropper.CropImageActivity::class.java, crop.intent)
        // The crop activity is really launched, and its own result code and intent, read from its
        // shadow, are handed back to the caller, so the form gets whatever the cropper produced.
        shadow.receiveResult(crop.intent, org.robolectric.Shadows.shadowOf(cropScreen).resultCode, org.robolectric.Shadows.shadowOf(cropScreen).resultIntent)
        idle()
        edit.click(R.id.toolbar_ic_right)
        idle()
        val edited = children().single()
        assertEquals("Thomas", edited.getString("firstname"))
        assertTrue(edited.get("premature_birthday") is Timestamp)
        assertEquals("twins", edited.getString("premature_condition"))
        // avatar_url is parsed as a URI whose path is read as a local file; only its bytes are
        // checked, not its location.
        val avatar = android.net.Uri.parse(edited.getString("avatar_url"))
        assertTrue(java.io.File(avatar.path!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))

        // delete, once confirmed
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        // Deleting needs two clicks: the page's delete action opens a dialog, and only the
        // dialog's own delete button removes the child.
        main.current()!!.requireView().click(R.id.action_delete_child)
        dialog().findViewById<View>(R.id.action_delete_child)!!.performClick()
        idle()
        assertEquals(0, children().size)
    }

    @Test
    fun childDetailsShowsProgressVaccinesAndValidatesPreviousSteps() {
        val main = childDetails(7)
        val view = main.current()!!.requireView()
        // next_step_text is filled later than the rest of the page, so waiting for it ensures the
        // other fields are set too.
        waitFor { view.text(R.id.next_step_text).isNotEmpty() }
        assertEquals("Tom", view.text(R.id.firstname))
        assertEquals("7 months", view.text(R.id.age))
        // With no step achieved and no measure taken, progress is 0, the weight shows 0.00 kg and
        // three vaccines remain.
        assertEquals(0, view.findViewById<ProgressBar>(R.id.progress_dev).progress)
        assertEquals("3 vaccines left", view.text(R.id.text_nb_vaccin))
        assertEquals("0.00 kg", view.text(R.id.text_weight))
        assertEquals(main.getString(R.string.steps_today_title), view.text(R.id.lastest_progress_text))
        // Only the pattern of the next-step delay is checked; the number of days is not pinned.
        assertTrue(view.text(R.id.next_step_text).matches(Regex("\\d+ days")))

        // the server marks achieved the steps of the ages before 7 months
        view.click(R.id.dev_action)
        // The positive button confirms validating the earlier steps; the count in the message
        // comes back asynchronously, hence the wait on the dialog text.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialog().isShowing && dialog().findViewById<android.widget.TextView>(android.R.id.message)?.text == "13 previous steps validated" }
        // Progress and the vaccine count change only after that answer: progress goes from 0 to 67
        // and the vaccines left from 3 to 1.
        waitFor { view.findViewById<ProgressBar>(R.id.progress_dev).progress == 67 }
        assertEquals("1 vaccines left", view.text(R.id.text_nb_vaccin))
    }

    @Test
    fun stepsOfATypeByAgeGroupAndSubtypeAreTickedOnTheChild() {
        val main = childDetails(7)
        // The development block opens the steps page; for a 7-month child the tabs run through
        // four age groups up to 1 to 2 years.
        main.current()!!.requireView().click(R.id.dev_layout)
        assertTrue(main.current() is ChildStepsFragment)
        val view = main.current()!!.requireView()
        val tabs = view.findViewById<TabLayout>(R.id.mTabLayout)
        assertEquals(listOf("0 to 2 months", "2 to 6 months", "6 to 12 months", "1 to 2 years"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val rows = view.findViewById<RecyclerView>(R.id.recycler_view).rows()
        // Section headers are told apart from step rows by their percentage view, and step rows by
        // their switch.
        val sections = rows.filter { it.findViewById<View>(R.id.text_percentage) != null }.map { it.text(R.id.text) }
        assertEquals(setOf("Social", "Global motor skills", "Fine motor skills", "Language", "Cognitive"), sections.toSet())
        val step = rows.first { it.findViewById<View>(R.id.switch_compat) != null }
        // Ticking one switch adds exactly one entry to the stored achieved_steps.
        step.findViewById<Switch>(R.id.switch_compat).isChecked = true
        idle()
        val achieved = children().single().get("achieved_steps") as List<*>
        assertEquals(1, achieved.size)
        // rows shown again for other steps and back: no tick of the user
        tabs.getTabAt(1)!!.select()
        idle()
        view.findViewById<RecyclerView>(R.id.recycler_view).rows()
        tabs.getTabAt(0)!!.select()
        idle()
        // The ticked row is found after the rebind by its checked switch, which shows that its
        // state was restored from the child.
        val ticked = view.findViewById<RecyclerView>(R.id.recycler_view).rows().first { it.findViewById<Switch>(R.id.switch_compat)?.isChecked == true }
        idle()
        // Only one completed_step event, with value true, may be logged: a rebind that fired the
        // switch listener would add a second event and alter achieved_steps.
        assertEquals(listOf(true), logged("completed_step").map { it.getBoolean("step_value") })
        assertEquals(achieved, children().single().get("achieved_steps"))
        // Unticking removes the step, leaving an empty list.
        ticked.findViewById<Switch>(R.id.switch_compat).isChecked = false
        idle()
        assertEquals(emptyList<String>(), children().single().get("achieved_steps"))
    }

    @Test
    fun growthCurvesTakeAMeasureAndShowItOverTheReferenceBands() {
        val main = childDetails(7)
        main.current()!!.requireView().click(R.id.growth_layout)
        assertTrue(main.current() is ChildGrowthCurveFragment)
        val view = main.current()!!.requireView()

        // The measure dialog rejects the non-numeric "abc" with the mandatory-fields toast and
        // leaves no loading indicator on screen.
        view.click(R.id.action_take_measure)
        takeMeasure("abc")
        assertEquals(main.getString(R.string.error_msg_fill_in_all_mandatory_fields), ShadowToast.getTextOfLatestToast())
        assertFalse(main.loadingShown())
        takeMeasure("7.5")
        // The dialog's date input holds its Date in the view tag; formatted as "M d yy", it must
        // be the date of exactly three lorbedex_curve analytics events.
        val measured = SimpleDateFormat("M d yy").format(dialog().findViewById<GDRInput>(R.id.today_date)!!.tag as Date)
        assertEquals(List(3) { measured }, FirebaseAnalytics.getInstance(null).events.filter { it.first == "lorbedex_curve" }.map { it.second.getString("date") })

        val child = children().single()
        // Each measure array stores a Timestamp followed by the value: weights gets 7.5, and
        // heights gets 68.5 from the same takeMeasure call.
        assertEquals(listOf(7.5), (child.get("weights") as List<*>).drop(1))
        assertTrue((child.get("weights") as List<*>)[0] is Timestamp)
        assertEquals(listOf(68.5), (child.get("heights") as List<*>).drop(1))
        assertEquals("7.50 kg", view.text(R.id.text_weight))

        // OMS boy references: 7 lines, each lower line filled up to its upper one, and the child's line
        val data = view.findViewById<LineChart>(R.id.chart_weight).data
        // There are eight line sets: seven reference lines and the child's own line as the last
        // one.
        assertEquals(8, data.dataSetCount)
        val sets = data.dataSets.map { it as LineDataSet }
        assertEquals(listOf(7.5f), sets[7].values.map { it.y })
        // only the reference days around the measures: 365 days, lowest line of the OMS boy weight
        assertEquals(listOf(365f), sets[0].values.map { it.x })
        // Worked value: 9.6 × 1.01 × 0.8 = 7.7568, the expected y of the lowest line at 365 days,
        // within 0.01.
        assertEquals(9.6f * 1.01f * 0.8f, sets[0].getEntryForIndex(0).y, 0.01f)
        assertEquals(sets[0].values, ((sets[6].fillFormatter) as AreaFillFormatter).getFillLineBoundary())
        assertEquals(sets[2].values, ((sets[4].fillFormatter) as AreaFillFormatter).getFillLineBoundary())
        assertTrue(sets[4].isDrawFilledEnabled && !sets[3].isDrawFilledEnabled)

        // the same measure again: each array still a date, then its value
        view.click(R.id.action_take_measure)
        takeMeasure("7.5")
        val again = children().single()
        // A second measure appends another date and value pair, so each array holds 4 items with a
        // Timestamp at index 2.
        for (field in listOf("weights", "heights", "headSizes")) {
            assertEquals(4, (again.get(field) as List<*>).size)
            assertTrue((again.get(field) as List<*>)[2] is Timestamp)
        }
    }

    @Test
    fun measuresListEditsAndDeletesAMeasure() {
        val main = childDetails(7)
        main.current()!!.requireView().click(R.id.growth_layout)
        main.current()!!.requireView().click(R.id.action_take_measure)
        takeMeasure("7.3")
        // The weight edit icon opens the list of measures, where the single row shows the 7.3 kg
        // just taken.
        main.current()!!.requireView().click(R.id.ic_edit_weight)
        assertTrue(main.current() is ChildCurvesFragment)
        val list = main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("7.3 kg", list.rows().single().text(R.id.value_text))

        list.rows().single().findViewById<View>(R.id.ic_edit).performClick()
        // Validating an empty input stores nothing and shows no loading indicator; the dialog
        // stays open for the next input.
        dialog().findViewById<GDRInput>(R.id.data_input)!!.setInputText("")
        dialog().findViewById<View>(R.id.action_validate)!!.performClick()
        idle()
        assertFalse(main.loadingShown())
        dialog().findViewById<GDRInput>(R.id.data_input)!!.setInputText("8.1")
        dialog().findViewById<View>(R.id.action_validate)!!.performClick()
        idle()
        // The stored weight equals 8.1f widened to a double (about 8.1000004), not the double 8.1,
        // so the edited value passes through a Float.
        assertEquals(listOf(8.1f.toDouble()), (children().single().get("weights") as List<*>).drop(1))
        assertEquals("8.1 kg", list.rows().single().text(R.id.value_text))

        list.rows().single().findViewById<View>(R.id.ic_edit).performClick()
        dialog().findViewById<View>(R.id.action_delete_measure)!!.performClick()
        idle()
        // Deleting the only measure removes both its date and its value, leaving an empty weights
        // list.
        assertEquals(emptyList<Any>(), children().single().get("weights"))
    }

    @Test
    fun statisticsCompareTheChildWithItsAgeAndShowItsEvolution() {
        val main = childDetails(7)
        main.current()!!.requireView().click(R.id.btn_stats)
        assertTrue(main.current() is ChildStatsFragment)
        val view = main.current()!!.requireView()
        // Both charts fill asynchronously, so the test waits until neither has null data.
        waitFor { view.findViewById<BarChart>(R.id.chart_category).data != null && view.findViewById<ScatterChart>(R.id.chart_evolution).data != null }
        val category = view.findViewById<BarChart>(R.id.chart_category).data
        // the child beside the mean of the stored children of 7 months: itself, nothing achieved yet
        assertEquals(7, category.getDataSetByIndex(0).entryCount)
        // Every value in the second set is 0, because the only stored child of 7 months is Tom
        // himself and he has achieved nothing.
        assertTrue(category.getDataSetByIndex(1).values.all { it.y == 0f })
        val evolution = view.findViewById<ScatterChart>(R.id.chart_evolution).data.getDataSetByIndex(0)
        // The evolution chart holds a single point at y = 0.
        assertEquals(listOf(0f), evolution.values.map { it.y })
    }

    @Test
    fun olderChildPageListsTheDevelopmentStepsAndTicksThem() {
        val main = childDetails(7)
        // left before its steps came
        main.quickly({ main.supportFragmentManager.beginTransaction().replace(R.id.container,
            com.lorbedex.android.fragments.ChildDetailsFragmentOld.newInstance(children().single())).addToBackStack(null).commit() }, { main.onBackPressed() })
        // Here the old page is committed without a back stack, after the quick open-and-back
        // above; the steps must still load.
        main.supportFragmentManager.beginTransaction()
            .replace(R.id.container, com.lorbedex.android.fragments.ChildDetailsFragmentOld.newInstance(children().single())).commit()
        idle()
        val view = main.current()!!.requireView()
        assertEquals("Tom", view.text(R.id.firstname))
        val steps = view.findViewById<RecyclerView>(R.id.recycler_view).rows().filter { it.findViewById<View>(R.id.switch_compat) != null }
        // A 7-month child gets 20 step rows on this page, and ticking the first stores one
        // achieved step.
        assertEquals(20, steps.size)
        steps[0].findViewById<Switch>(R.id.switch_compat).isChecked = true
        idle()
        assertEquals(1, (children().single().get("achieved_steps") as List<*>).size)
        // The second tab opens the steps page in its "vaccin" display type.
        view.click(R.id.tab_2)
        assertEquals("vaccin", (main.current() as ChildStepsFragment).displayType)
    }

    @Test
    fun rewardFollowsTheShareOfAchievedSteps() {
        val main = startMain()
        // The adapter is built with a null list, and a holder is created on a bare FrameLayout, so
        // calculateAward can be called directly.
        val adapter = com.lorbedex.android.adapters.MyChildrenAdapter(null, main)
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(main), 0)
        // The pairs give 0, 40, 50, 60, 80 and 90 percent of the steps achieved, all under the
        // single "social" key.
        val titles = listOf(0 to 10, 4 to 10, 5 to 10, 6 to 10, 8 to 10, 9 to 10).map { (achieved, total) ->
            adapter.calculateAward(hashMapOf("social" to Pair(achieved, total)), holder)
            holder.reward_title.text.toString() to holder.reward_description.text.toString()
        }
        // The bands include their upper bound: 4/10 = 40% still gets below_40 and 6/10 = 60% gets
        // below_60, while 90% gets below_100.
        assertEquals(listOf(R.string.reward_title_below_40, R.string.reward_title_below_40, R.string.reward_title_below_60,
            R.string.reward_title_below_60, R.string.reward_title_below_80, R.string.reward_title_below_100).map { main.getString(it) }, titles.map { it.first })
        assertEquals("90% of the steps achieved", titles.last().second)
    }
}
