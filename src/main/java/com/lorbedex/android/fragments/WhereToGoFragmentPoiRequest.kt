/*
 * A Volley request for a JSON array that sends an API key header with each call; response and
 * error handling go to the given listeners.
 */
package com.lorbedex.android.fragments

import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.android.gms.maps.GoogleMap
import org.json.JSONArray

class WhereToGoFragmentPoiRequest(private val fragment: WhereToGoFragment,
                          private val url: String,
                          private val googleMap: GoogleMap?, method: Int,
                          requestUrl: String?, array: JSONArray?, listener: Response.Listener<JSONArray>, errorListener: Response.ErrorListener)
    : JsonArrayRequest(method, requestUrl, array, listener, errorListener) {

    /**
     * Builds a new map holding only this key, so it replaces any headers the base request would
     * supply.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["x-api-key"] = "YOUR_API_KEY"
        return map
    }
}
