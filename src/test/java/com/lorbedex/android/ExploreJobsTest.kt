/*
 * Drives the map search and the advice screens of MainActivity under Robolectric. The map tests
 * grant permissions, set a last known location, and pass to handle the intent actions the row
 * buttons fire. They open a section through the bottom navigation and check that the list and the
 * map markers agree. The advice tests go through categories, articles, sharing, search text, the
 * info dialog, and filtering by category and by a child's age tag. Several tests also call quickly
 * to leave a screen before its data arrive.
 */
package com.lorbedex.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorbedex.android.activities.MainActivity
import com.lorbedex.android.fragments.AdviceArticleDetailFragment
import com.lorbedex.android.fragments.AdviceArticleSearchFragment
import com.lorbedex.android.fragments.AdviceInfoDialogFragment
import com.lorbedex.android.fragments.AdvicesArticleListFragment
import com.lorbedex.android.fragments.AdvicesFragment
import com.lorbedex.android.models.PoiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ExploreJobsTest : AppTestBase() {

    /**
     * Sets the selected bottom item, lets idle commit the fragment change, and returns the root
     * view of the fragment now current.
     */
    private fun MainActivity.open(menu: Int): View {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = menu
        idle()
        return current()!!.requireView()
    }

    @Test
    fun whereToGoSearchesTheVisibleRegionFiltersByTypeAndOpensActions() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Location permissions are granted before startMain, and with them the map turns on its
        // my-location layer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CALL_PHONE)
        // The same coordinates are used by the refused-permission test as the camera target, and
        // both searches find the same two places.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.518; longitude = 6.6245 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        // VIEW and CALL are the actions started later by the phone, direction and info buttons.
        handle(Intent.ACTION_VIEW, Intent.ACTION_CALL)
        val main = startMain()
        val view = main.open(R.id.menu_bottom_where_to_go)
        lateinit var map: GoogleMap
        // The map arrives through a callback that runs on idle, so map is only set after the next
        // line.
        view.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        idle()
        assertTrue(map.isMyLocationEnabled)

        // the places of the region around this position: a park and a library, not the pool nor Lyon
        view.click(R.id.action_search)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Search results arrive asynchronously; the list and the markers must then hold the same
        // two names.
        waitFor { list.adapter!!.itemCount > 0 }
        assertEquals(setOf("Parc de Milan", "Bibliothèque jeunesse"), list.rows().map { it.text(R.id.name) }.toSet())
        assertEquals(setOf("Parc de Milan", "Bibliothèque jeunesse"), map.markers.map { it.title }.toSet())

        val filter = view.findViewById<AppCompatSpinner>(R.id.pois_filter)
        // The filter position is looked up by the "park" type, not a fixed index; position 0 shows
        // every type again, which brings back both markers.
        val types = (0 until filter.adapter.count).map { (filter.adapter.getItem(it) as PoiModel).getContentValue("type") }
        filter.setSelection(types.indexOf("park"))
        idle()
        assertEquals(listOf("Parc de Milan"), list.rows().map { it.text(R.id.name) })
        assertEquals(listOf("Parc de Milan"), map.markers.map { it.title })
        assertEquals("Park", list.rows().single().text(R.id.type))
        filter.setSelection(0)
        idle()
        assertEquals(2, map.markers.size)

        val library = list.rows().first { it.text(R.id.name) == "Bibliothèque jeunesse" }
        library.click(R.id.action_phone)
        // Each button starts its own intent: a tel: URI for phone, a geo: query for directions,
        // and the place's web page for info.
        assertEquals("tel:+41210000001", shadowOf(main.application).nextStartedActivity.dataString)
        library.click(R.id.action_direction)
        assertTrue(shadowOf(main.application).nextStartedActivity.dataString!!.startsWith("geo:0.0,0.0?q=Chauderon"))
        library.click(R.id.action_info)
        assertEquals("https://company.example/poi/biblio", shadowOf(main.application).nextStartedActivity.dataString)

        // nothing around the camera: the empty view
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 15f), null)
        // The camera has been moved to 0,0 at zoom 15; a search there finds nothing and shows the
        // empty view.
        view.click(R.id.action_search)
        waitFor { list.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun whereToGoSearchesTheRegionShownWhenTheLocationIsRefused() {
        val main = startMain()
        val view = main.open(R.id.menu_bottom_where_to_go)
        // Dexter's permission activity is launched from the intent MainActivity started, and both
        // permissions are answered with -1, which means denied.
        val dexter = launch(com.karumi.dexter.DexterActivity::class.java, shadowOf(main).nextStartedActivity)
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        dexter.onRequestPermissionsResult(shadowOf(dexter).lastRequestedPermission.requestCode, permissions, IntArray(2) { -1 })
        idle()
        lateinit var map: GoogleMap
        view.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        idle()
        // Without a location the camera is moved by hand, and searching the visible region still
        // finds the two places.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.518, 6.6245), 15f), null)
        view.click(R.id.action_search)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount > 0 }
        assertEquals(setOf("Parc de Milan", "Bibliothèque jeunesse"), list.rows().map { it.text(R.id.name) }.toSet())
    }

    @Test
    fun advicesCategoriesArticlesPageShareSearchAndInfo() {
        val main = startMain()
        var view = main.open(R.id.menu_bottom_advises)
        val categories = view.findViewById<RecyclerView>(R.id.recycler_view).rows()
        // Categories appear in a fixed order; the second one, Sleep, lists its two articles.
        assertEquals(listOf("Food", "Sleep"), categories.map { it.text(R.id.title) })
        categories[1].performClick()
        idle()
        assertTrue(main.current() is AdvicesArticleListFragment)
        val articles = main.current()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).rows()
        assertEquals(listOf("Bedtime rituals", "Sleeping safely"), articles.map { it.text(R.id.title) })

        articles[0].performClick()
        idle()
        assertTrue(main.current() is AdviceArticleDetailFragment)
        view = main.current()!!.requireView()
        assertEquals("Bedtime rituals", view.text(R.id.toolbar_title))
        // The article page loads its URL in the WebView, and the toolbar title is the article
        // title.
        assertEquals("https://company.example/en/articles/bedtime", shadowOf(view.findViewById<WebView>(R.id.article_webview)).lastLoadedUrl)
        view.click(R.id.toolbar_ic_right)
        // Sharing starts a chooser, so the real share intent is read from its EXTRA_INTENT, and
        // its text is the title, a space, then the URL.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Bedtime rituals https://company.example/en/articles/bedtime", share.getStringExtra(Intent.EXTRA_TEXT))

        view = main.open(R.id.menu_bottom_advises)
        view.click(R.id.toolbar_ic_right)
        assertTrue(main.current() is AdviceArticleSearchFragment)
        view = main.current()!!.requireView()
        val results = view.findViewById<RecyclerView>(R.id.recycler_view)
        // An empty query lists three articles; typing "sl" filters at once, with no idle, down to
        // one title.
        assertEquals(3, results.rows().size)
        view.findViewById<EditText>(R.id.search_edit_text).setText("sl")
        assertEquals(listOf("Sleeping safely"), results.rows().map { it.text(R.id.title) })

        view = main.open(R.id.menu_bottom_advises)
        view.click(R.id.toolbar_ic_left)
        // The left toolbar icon on the categories page adds the info dialog fragment.
        assertTrue(main.supportFragmentManager.fragments.any { it is AdviceInfoDialogFragment })

        // the categories left before they came
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Switching back and forth quickly leaves the categories page before its data arrive.
        main.quickly({ navigation.selectedItemId = R.id.menu_bottom_my_children }, { navigation.selectedItemId = R.id.menu_bottom_advises },
            { navigation.selectedItemId = R.id.menu_bottom_my_children })
    }

    @Test
    fun advicesListFilteredByCategoryAndChildAgeTags() {
        // VIEW is handled for the advice icon tapped at the end.
        handle(Intent.ACTION_VIEW)
        val main = startMain()
        addChild(main, "Tom", 14)
        // left before its data came
        main.quickly({ main.supportFragmentManager.beginTransaction().replace(R.id.container, AdvicesFragment.newInstance()).addToBackStack(null).commit() },
            { main.onBackPressed() })

        // Committed without a back stack after the quick open-and-back above; three advices are
        // shown, unfiltered.
        main.supportFragmentManager.beginTransaction().replace(R.id.container, AdvicesFragment.newInstance()).commit()
        idle()
        val view = main.current()!!.requireView()
        val advices = view.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(3, advices.rows().size)
        val categoryTags = view.findViewById<RecyclerView>(R.id.recycler_view_tags_category).rows()
        categoryTags.first { it.text(R.id.text) == "Play" }.performClick()
        idle()
        assertEquals(listOf("Tummy time", "Reading together"), advices.rows().map { it.text(R.id.title) })
        val ageTags = view.findViewById<RecyclerView>(R.id.recycler_view_tags_ages).rows()
        // The age tags are "All ages" plus one tag per child, made of name and age; the 14-month
        // tag leaves only the matching advice.
        assertEquals(listOf("All ages", "Tom - 14 months"), ageTags.map { it.text(R.id.text) })
        ageTags[1].performClick()
        idle()
        assertEquals(listOf("Reading together"), advices.rows().map { it.text(R.id.title) })
        // no child selected any more: all ages again
        ageTags[1].performClick()
        // A second click on the same tag deselects it, and both Play advices come back.
        idle()
        assertEquals(listOf("Tummy time", "Reading together"), advices.rows().map { it.text(R.id.title) })
        // A third click selects the tag again, so a single row remains, and its icon opens that
        // advice's page.
        ageTags[1].performClick()
        idle()

        advices.rows().single().click(R.id.icon)
        assertEquals("https://company.example/en/advices/reading", shadowOf(main.application).nextStartedActivity.dataString)
    }
}
