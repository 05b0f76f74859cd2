/*
 * Shows the documents of the advice_articles_categories collection as a two-column grid and
 * forwards user actions as KBus events. initUi shows the loading indicator and fetches the
 * categories once. On a non-empty result it creates the adapter, registers this fragment as its
 * item click listener and attaches it to the RecyclerView. The indicator is hidden whether the
 * fetch succeeds or fails. The right toolbar icon posts OnAdviceSearchClick, the left one posts
 * OnAdviceInfoClick, and a tapped category posts OnAdviceCategoryClick.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.R
import com.lorbedex.android.adapters.AdviceCategoriesAdapter
import com.lorbedex.android.events.OnAdviceCategoryClick
import com.lorbedex.android.events.OnAdviceInfoClick
import com.lorbedex.android.events.OnAdviceSearchClick
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment

class AdviceCategoriesFragment : CustomFragment(), View.OnClickListener, ItemClickListener {

    companion object {
        fun newInstance(): AdviceCategoriesFragment {
            return AdviceCategoriesFragment()
        }
    }

    /**
     * Null until the fetch returns at least one category. An empty result or a failure leaves the
     * grid without an adapter.
     */
    var adapter: AdviceCategoriesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_advice_category, container, false)
    }

    override fun initUi(fragmentView: View) {
        super.forceHideKeyboard(view)

        // setup RecyclerView
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The second argument is the span count, which gives two columns.
        recyclerView.layoutManager = GridLayoutManager(this.context, 2)

        super.showLoading()
        val db = FirebaseFirestore.getInstance()
        db.collection("advice_articles_categories")
            .get()
            .addOnSuccessListener {snapshots ->
                if (!snapshots.isEmpty) {
                    adapter = AdviceCategoriesAdapter(snapshots, context)
                    (adapter as AdviceCategoriesAdapter).itemClickListener = this
                    // Found again with a safe call because the view may already be destroyed when
                    // the asynchronous result comes back.
                    val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
                    recyclerView?.adapter = adapter
                }
            }
            .addOnFailureListener { context?.toast(message = it.localizedMessage) }
            .addOnCompleteListener {
                // The complete listener runs after both success and failure, so the indicator
                // shown above does not stay visible.
                super.hideLoading()
            }

        // Setup listeners
        view!!.findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)
    }

    // Override

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_right -> KBus.post(OnAdviceSearchClick())
            view?.id == R.id.toolbar_ic_left -> KBus.post(OnAdviceInfoClick())
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // With no adapter, the event carries null instead of a category.
        KBus.post(OnAdviceCategoryClick(adapter?.getItemAtPosition(position)))
    }
}
