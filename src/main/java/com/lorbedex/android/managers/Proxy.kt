/*
 * Fetches child-related data from HTTP endpoints through Volley and hands the parsed results to
 * caller callbacks. Each loader reads a URL template from string resources and fills it with
 * values from the child document, plus a parent id for validation. It then builds a GET request
 * whose header carries an API key and enqueues it on the one queue the instance owns. Responses
 * arrive asynchronously; on failure only a log line is written and the callback is not called.
 */
package com.lorbedex.android.managers

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.libs.SingletonHolder
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.StepEvolutionModel

/**
 * The private constructor means instances are created only through the companion's
 * SingletonHolder.
 */
class Proxy private constructor(context: Context) {

    /**
     * Created once per Proxy and shared by all four loaders, so the cache clear in
     * loadStepsEvolution also drops cached responses the other loaders stored.
     */
    private val requestQueue = Volley.newRequestQueue(context)

    fun loadStatistics(child: DocumentSnapshot?, callback: (GenericModel) -> Unit) {

        val url                   = App.instance.applicationContext.getString(R.string.load_child_statistics);
        val urlWithAction: String = String.format(url, ChildModel.getAge(child))


        // The whole JSON array response is wrapped in GenericModel; the anonymous subclass exists
        // only to override the headers.
        val request = object : JsonArrayRequest(
            Method.GET, urlWithAction, null, Response.Listener { response ->
                callback(GenericModel(response))
            }, Response.ErrorListener { error ->
                Log.e("Proxy loadStatistics error", error.localizedMessage ?: "")
            }
        ) {
            // Returning a fresh map replaces Volley's default headers, so the API key is the only
            // header this request sets.
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["x-api-key"] = "YOUR_API_KEY"
                return params
            }
        }

        requestQueue.add(request)
    }

    fun loadLatestStepProgress(child: DocumentSnapshot?, callback: (GenericModel) -> Unit) {

        val url                   = App.instance.applicationContext.getString(R.string.load_child_lastest_step);
        // A null child passes a null id into the format rather than skipping the request.
        val urlWithAction: String = String.format(url, child?.id)

        val request = object : JsonObjectRequest(
            Method.GET, urlWithAction, null, Response.Listener { response ->
                callback(GenericModel(response))
            }, Response.ErrorListener { error ->
                Log.e("Proxy loadLatestStepProgress error", error.localizedMessage ?: "")
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["x-api-key"] = "YOUR_API_KEY"
                return params
            }
        }

        requestQueue.add(request)
    }

    fun loadStepsEvolution(child: DocumentSnapshot?, callback: (Array<StepEvolutionModel>) -> Unit) {

        val url                   = App.instance.applicationContext.getString(R.string.load_steps_evolution);
        val urlWithAction: String = String.format(url, child?.id)

        val request = object : JsonArrayRequest(
            Method.GET, urlWithAction, null, Response.Listener { response ->
                val fact = Gson().fromJson(response.toString(), Array<StepEvolutionModel>::class.java)
                callback(fact)
            }, Response.ErrorListener { error ->
                Log.e("Proxy loadStepsEvolution error", error.localizedMessage ?: "")
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["x-api-key"] = "YOUR_API_KEY"
                return params
            }
        }

        // Clearing the cache before enqueueing means this request cannot be answered from an
        // earlier cached response.
        requestQueue.cache.clear()
        requestQueue.add(request)
    }

    fun validPreviousSteps(parentId: String, child: DocumentSnapshot?, callback: (String) -> Unit) {

        val url                   = App.instance.applicationContext.getString(R.string.validate_previous_steps);
        val urlWithAction: String = String.format(url, parentId, child?.id)

        val request = object : JsonObjectRequest(
            Method.GET, urlWithAction, null, Response.Listener { response ->
                val status = response.optString("status", App.instance.applicationContext.getString(R.string.status_unknown));
                callback(status)
            }, Response.ErrorListener { error ->
                Log.e("Proxy validPreviousSteps error", error.localizedMessage ?: "")
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["x-api-key"] = "YOUR_API_KEY"
                return params
            }
        }

        requestQueue.add(request)
    }

    /**
     * The constructor reference is handed to SingletonHolder, which takes a Context as its
     * argument type.
     */
    companion object : SingletonHolder<Proxy, Context>(::Proxy)

}
