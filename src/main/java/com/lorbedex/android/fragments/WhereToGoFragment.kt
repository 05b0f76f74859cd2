/*
 * Shows points of interest both as map markers and as a list, and lets the user open directions, a
 * phone call or an external link for each one. The MapView is created in onCreateView, and
 * onMapReady styles the map and starts the location permission check. The search action stays
 * inactive until googleMapIsInitialized is set, which WhereToGoFragmentCameraMovedClosure does
 * when a camera animation finishes or is cancelled. Each search fetches the POIs inside the
 * visible map area, redraws the markers and refills the adapter, and the spinner filter redraws
 * the markers from the adapter's filtered rows.
 */
package com.lorbedex.android.fragments

import android.content.ContentValues
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.adapters.WhereToGoAdapter
import com.lorbedex.android.extensions.getDrawableByName
import com.lorbedex.android.extensions.openDirection
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.extensions.openPhone
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.PoiModel
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

class WhereToGoFragment : CustomFragment(), View.OnClickListener, ItemClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, WhereToGoAdapter.ActionClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The same adapter feeds the RecyclerView, the spinner-filter redraw in onItemSelected and the
     * marker-to-row scrolling in onMarkerClick.
     */
    private var adapter: WhereToGoAdapter? = null
    private var googleMap: GoogleMap? = null
    private var map: MapView? = null
    /**
     * Kept across view recreation (onCreateView reuses it) and stopped only in onDestroy.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Every POI request carries this tag, so one cancelAll call drops all requests still in
     * flight.
     */
    private val POI_REQUEST_TAG = "POI_REQUEST_TAG"
    private var lastPosition: Long = SystemClock.elapsedRealtime()
    /**
     * Set to true from WhereToGoFragmentCameraMovedClosure, which is why it is internal rather
     * than private; onClick checks it before searching.
     */
    internal var googleMapIsInitialized = AtomicBoolean(false)

    companion object {
        fun newInstance(): WhereToGoFragment {
            return WhereToGoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_where_to_go, container, false)
        requestQueue = requestQueue ?: Volley.newRequestQueue(context)

        // Holds MapView state under the same key that onSaveInstanceState writes, so the map state
        // survives recreation.
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey")
        }

        // MapView needs onCreate before getMapAsync, and it needs the lifecycle calls forwarded in
        // onStart through onDestroy below.
        map = view.findViewById<View>(R.id.map) as MapView?
        (map as MapView).onCreate(mapViewBundle)
        (map as MapView).getMapAsync(this)

        return view
    }

    /**
     * Dereferences view!!, so it must run after onCreateView has returned the view.
     */
    override fun initUi(fragmentView: View) {
        adapter = WhereToGoAdapter(context = context)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.itemClickListener = this
        adapter?.actionClickListener = this

        // Builds the spinner, whose listener can redraw markers and needs adapter to be set first.
        setPoisFilters()

        view!!.findViewById<LinearLayout>(R.id.action_search).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.action_search -> {
                // Taps made before the map camera has settled are ignored, so the visible region
                // is never read from an unready map.
                if (googleMapIsInitialized.get()) {
                    makeRequest(googleMap)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reuses an existing bundle under the key if there is one, so the MapView writes into the
        // bundle that onCreateView will read.
        var mapViewBundle = outState.getBundle("MapViewBundleKey")
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle("MapViewBundleKey", mapViewBundle)
        }

        map?.onSaveInstanceState(mapViewBundle)
    }

    override fun onMapReady(gMap: GoogleMap) {
        googleMap = gMap
        googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_map_style))
        googleMap?.setOnMarkerClickListener(this)

        // Permissions are checked only once the map exists, because the closure receives this
        // GoogleMap instance.
        checkLocationPermissions(googleMap)
    }

    private fun checkLocationPermissions(googleMap: GoogleMap?) {
        Dexter.withActivity(this.activity)
                .withPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(WhereToGoFragmentCheckLocationPermissionsClosure(this, googleMap))
                .withErrorListener(WhereToGoFragmentPermissionsErrorClosure)
                .check()
    }

    private fun makeRequest(googleMap: GoogleMap?) {
        showLoading()

        // Cancelled Volley requests deliver no response, so results for an older map area cannot
        // overwrite a newer search.
        requestQueue?.cancelAll(POI_REQUEST_TAG)
        googleMap?.let {
            val visibleRegion = googleMap.projection?.visibleRegion
            // The query describes the four corners of the visible map area
            val url = getString(R.string.load_pois) +
                "bl_lat=" + visibleRegion?.nearLeft?.latitude +
                "&bl_lon=" + visibleRegion?.nearLeft?.longitude +
                "&br_lat=" + visibleRegion?.nearRight?.latitude +
                "&br_lon=" + visibleRegion?.nearRight?.longitude +
                "&tl_lat=" + visibleRegion?.farLeft?.latitude +
                "&tl_lon=" + visibleRegion?.farLeft?.longitude +
                "&tr_lat=" + visibleRegion?.farRight?.latitude +
                "&tr_lon=" + visibleRegion?.farRight?.longitude

            // On success, markers and list rows are rebuilt from the same array, so marker tag i
            // matches list row i. On error, only the loading indicator is hidden, and the old
            // markers and rows stay.
            WhereToGoFragmentPoiRequest(this, url, googleMap, Request.Method.GET, url, null, object: Response.Listener<JSONArray> {
                override fun onResponse(response: JSONArray) {
                    addMarkers(googleMap, response)
                    updateAdapter(response)
                    // For example, an empty array [] clears the map and list and shows the empty
                    // view.
                    if (response.length() > 0) {
                        view?.findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.GONE
                    } else {
                        view?.findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.VISIBLE
                    }
                    hideLoading()
                }
            }, object: Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    hideLoading()
                }
            }).also { it.tag = POI_REQUEST_TAG }.also { (requestQueue as RequestQueue).add(it) }
        }
    }

    private fun addMarkers(googleMap: GoogleMap?, pois: JSONArray) {
        // Clears every marker first, so repeated searches or filter changes do not pile up
        // markers.
        googleMap?.clear()
        // For an empty array the range is 0..-1, which is empty, so no markers are added.
        for (i in 0..pois.length() - 1) {
            val poi = pois.getJSONObject(i)
            var drawableId: Int? = null
            context?.let {
                // A POI of type "museum" looks up "pin_museum". A result of 0 leaves drawableId
                // null, and pin_default is used.
                val drawableByName = context?.getDrawableByName(it, "pin_" + poi?.optString("type"))
                // Unknown types fall back to the default pin
                if (drawableByName != 0) {
                    drawableId = drawableByName
                }
            }

            var marker = googleMap?.addMarker(MarkerOptions()
                    .position(LatLng(poi?.optDouble("latitude")!!, poi?.optDouble("longitude")!!))
                    .title(poi.optString("name"))
                    .icon(BitmapDescriptorFactory.fromResource(drawableId ?: R.drawable.pin_default)))
            // The tag is the index in the array drawn. For example, tapping the third marker gives
            // tag 2, and onMarkerClick scrolls row 2 to the top.
            marker?.tag = i
        }
    }

    /**
     * Markers carry an index tag only if addMarkers created them; markers without one leave the
     * list where it is.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        val clickedIndex = marker?.tag as? Int
        if (clickedIndex != null) {
            val layoutManager = view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager as? LinearLayoutManager
            layoutManager?.scrollToPositionWithOffset(clickedIndex, 0)
        }
        // Returning false keeps the Maps default behaviour: the camera centres on the marker and
        // its info window opens.
        return false
    }

    private fun updateAdapter(pois: JSONArray) {
        adapter?.setItems(pois)
    }

    override fun onItemClick(view: View, position: Int) {

    }

    /**
     * The first entry is always the "poi_default" item, which onItemSelected treats as clearing
     * the filter. One more entry follows for each category in App.instance.POIS data, keyed by
     * type.
     */
    private fun setPoisFilters() {
        var poisList: ArrayList<PoiModel> = ArrayList()

        var defaultContentValues = ContentValues(2).apply {
            put("type", "poi_default")
            put("localized_value", context?.getString(R.string.poi_default))
        }
        poisList.add(PoiModel(defaultContentValues))

        App.instance.POIS?.data?.let { categoriesData ->
            for ((key, value) in categoriesData) {
                val contentValues = ContentValues(2).apply {
                    put("type", key)
                    put("localized_value", GenericModel.getLocalizedContent(context, value as? HashMap<String, String?>))
                }
                poisList.add(PoiModel(contentValues))
            }
        }
        // The spinner setup is skipped without a context, because ArrayAdapter needs a non-null
        // one.
        if (context != null) {
            val adapter = ArrayAdapter<PoiModel>(context!!, R.layout.list_element_spinner_mediumer, R.id.text, poisList)
            view!!.findViewById<AppCompatSpinner>(R.id.pois_filter).adapter = adapter
            view!!.findViewById<AppCompatSpinner>(R.id.pois_filter).setSelection(0, false)
            view!!.findViewById<AppCompatSpinner>(R.id.pois_filter).onItemSelectedListener = this
        }
    }

    override	fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Compares against the "poi_default" type set in setPoisFilters to choose between
        // filtering and clearing the filter.
        val selectedPoi = parent?.selectedItem as PoiModel
        if (selectedPoi.getContentValue("type") != "poi_default") {
            adapter?.filter(selectedPoi.getContentValue("type")!!)
        } else {
            adapter?.unsetFilter()
        }
        // Markers are redrawn from the adapter's filtered rows, so marker tags index the filtered
        // list shown in the RecyclerView rather than the full response.
        val currentlyDisplayedPois = adapter?.mCurrentRows as JSONArray
        addMarkers(googleMap, currentlyDisplayedPois)
        if (currentlyDisplayedPois.length() > 0) {
            this.view!!.findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
        } else {
            this.view!!.findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    private fun checkPhonePermissions(number: String) {
        Dexter.withActivity(this.activity)
                .withPermissions(android.Manifest.permission.CALL_PHONE)
                .withListener(object: MultiplePermissionsListener {
                    // Continuing the request after a rationale callback still shows the system
                    // permission dialog.
                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        if (token != null) {
                            token.continuePermissionRequest()
                        }
                    }

                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // A null report counts as denied, and in that case nothing happens.
                        if (report?.areAllPermissionsGranted() ?: false) {
                            context?.let {
                                context?.openPhone(it, number)
                            }
                        }
                    }
                })
                .withErrorListener(WhereToGoFragmentPermissionsErrorClosure)
                .check()
    }

    override fun onPhoneClick(item: JSONObject?) {
        if (item != null) {
            // optString returns "" when there is no phone field, and that empty number is still
            // passed on to the permission check.
            val phone = item.optString("phone")
            checkPhonePermissions(phone)
        }
    }

    override fun onInfoClick(item: JSONObject?) {
        val link = item?.optString("link")
        // A missing link gives "" from optString, so both null and missing links do nothing.
        if (!link.isNullOrEmpty()) {
            context?.let {
                context?.openExternalUrl(it, link)
            }
        }
    }

    override fun onDirectionClick(item: JSONObject?) {
        if (item != null) {
            context?.let {
                val name = item.optString("name")
                val address = item.optString("address")
                context?.openDirection(it, name, address)
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        map?.onStart()
    }

    public override fun onResume() {
        super.onResume()
        map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onStop() {
        super.onStop()
        map?.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        map?.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
        // Cancels pending POI requests before stopping the queue, so no response reaches a
        // destroyed fragment.
        requestQueue?.cancelAll(POI_REQUEST_TAG)
        requestQueue?.stop()
    }
}
