/*
 * Shows every document of the advice_articles collection in a list sorted by its alphabetic_filter
 * field, and narrows that list as the user types. initUi fetches the articles once from Firestore.
 * On a non-empty result it builds the adapter, makes this fragment its item click listener and
 * attaches it to the RecyclerView. Each text change in the search field is passed to the adapter's
 * filter. Clicks become KBus events: the left toolbar icon posts OnBackPressed, and a tapped row
 * posts OnAdviceClick with that row's item.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorbedex.android.R
import com.lorbedex.android.adapters.AdviceArticleAdapter
import com.lorbedex.android.events.OnAdviceClick
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment

class AdviceArticleSearchFragment : CustomFragment(), View.OnClickListener, ItemClickListener {

    companion object {
        fun newInstance(): AdviceArticleSearchFragment {
            return AdviceArticleSearchFragment()
        }
    }

    /**
     * Stays null until the query returns at least one document, so every use goes through a safe
     * call.
     */
    var adapter: AdviceArticleAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_advice_articles_search, container, false)
    }

    override fun initUi(fragmentView: View) {
        super.forceHideKeyboard(view)

        // setup RecyclerView
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val db = FirebaseFirestore.getInstance()
        // The fetch is asynchronous, so its listeners run later, after initUi has already returned
        // and the text watcher is registered.
        db.collection("advice_articles")
            .orderBy("alphabetic_filter", Query.Direction.ASCENDING)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    adapter = AdviceArticleAdapter(null, queryDocumentSnapshots, context)
                    (adapter as AdviceArticleAdapter).itemClickListener = this
                    // Looked up again with a safe call because the fragment's view may no longer
                    // exist by the time the result arrives.
                    val recycler_view = view?.findViewById<RecyclerView>(R.id.recycler_view)
                    recycler_view?.adapter = adapter
                }
            }
            .addOnFailureListener { context?.toast(message = it.localizedMessage) }
            .addOnCompleteListener { super.hideLoading() }

        // Setup listeners
        view!!.findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        // Only onTextChanged does any work. Each change hands the whole current text to the
        // adapter, so anything typed before a successful fetch has no effect.
        view!!.findViewById<EditText>(R.id.search_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // init adapter may be null if exception thrown in firestore
                adapter?.setFilter(charSequence)
            }
        })
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_left -> KBus.post(OnBackPressed())
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes the adapter's current items. If no adapter was ever created, the
        // event carries null.
        KBus.post(OnAdviceClick(adapter?.getItemAtPosition(position)))
    }
}
