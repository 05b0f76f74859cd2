/*
 * Lists the signed-in user's children from the Firestore subcollection users/{uid}/childs and
 * turns taps into KBus events. initUi sets up the RecyclerView, starts the asynchronous query
 * behind a loading indicator, and registers the app-bar, toolbar and empty-view listeners. Clicks
 * reach onClick or onItemClick, which post OnAddChildClick, OnSettings or OnShowChildDetails for
 * other components to handle.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.R
import com.lorbedex.android.adapters.MyChildrenAdapter
import com.lorbedex.android.events.OnAddChildClick
import com.lorbedex.android.events.OnSettings
import com.lorbedex.android.events.OnShowChildDetails
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment

class MyChildrenFragment : CustomFragment(), View.OnClickListener, ItemClickListener {

    /**
     * Set only after a non-empty query result arrives; until then onItemClick resolves items to
     * null through the safe call.
     */
    var adapter: MyChildrenAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_my_children, container, false)

    override fun initUi(fragmentView: View) {

        forceHideKeyboard(view)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        // Loading stays visible until the complete listener runs, which fires after success or
        // failure alike. With no signed-in user, the document id falls back to an empty string.
        showLoading()
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser?.uid
                ?: "").collection("childs").get().addOnSuccessListener { snapshot: QuerySnapshot? ->
            if (view == null) return@addOnSuccessListener

            if (snapshot != null && snapshot.isEmpty) requireView().findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.VISIBLE
            else {

                adapter = MyChildrenAdapter(snapshot!!, context)
                adapter!!.itemClickListener = this
                requireView().findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
            }
        }?.addOnFailureListener { view?.findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.VISIBLE }
                ?.addOnCompleteListener { super.hideLoading() }

        // Show the toolbar title only once the app bar is mostly collapsed
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener { _, verticalOffset ->

            if (Math.abs(verticalOffset) > 150) {
                // For example, an offset of -200 gives 200, which is above 150, so the title
                // appears; -100 hides it with INVISIBLE, which keeps its layout space.
                requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.my_children_title)
                requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.toolbar_title)?.text = ""
                requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.INVISIBLE
            }
        }

        // The left icon maps to settings, and the right icon and the empty-view button both map to
        // adding a child, as decided in onClick.
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.empty_view)?.findViewById<View>(R.id.action_add_children)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        if (v?.id == R.id.action_add_children || v?.id == R.id.toolbar_ic_right) KBus.post(OnAddChildClick())
        else if (v?.id == R.id.toolbar_ic_left) KBus.post(OnSettings())
    }

    override fun onItemClick(view: View, position: Int) {

        // A null adapter posts the event with a null item.
        KBus.post(OnShowChildDetails(adapter?.getItemAtPosition(position)))
    }

    companion object {

        fun newInstance() = MyChildrenFragment()
    }
}
