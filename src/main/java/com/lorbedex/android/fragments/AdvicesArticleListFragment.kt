/*
 * Lists the advice articles that belong to one category, sorted by their alphabetic_filter field,
 * under a toolbar titled with that category's localized name. newInstance stores the category
 * DocumentSnapshot on the fragment, and initUi later reads the title map and the document id from
 * it. The article query runs once. A non-empty result becomes an adapter that also receives the
 * category, with this fragment as its item click listener. The left toolbar icon posts
 * OnBackPressed, and a tapped row posts OnAdviceClick with the adapter's item.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorbedex.android.R
import com.lorbedex.android.adapters.AdviceArticleAdapter
import com.lorbedex.android.events.OnAdviceClick
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.AdviceCategoryModel

class AdvicesArticleListFragment : CustomFragment(), View.OnClickListener, ItemClickListener {

    companion object {
        /**
         * The category may be null. initUi then passes a null title map and filters on a null
         * category id.
         */
        fun newInstance(category: DocumentSnapshot?): AdvicesArticleListFragment {
            val fragment = AdvicesArticleListFragment()
            fragment.category = category
            return fragment
        }
    }

    var category: DocumentSnapshot? = null
    var adapter: AdviceArticleAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_advice_articles_list, container, false)
    }

    override fun initUi(fragmentView: View) {
        super.forceHideKeyboard(view)

        // setup RecyclerView
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // set toolbar item/text title
        val title = category?.get("title") as? HashMap<String, String>
        val toolbarTitle = view!!.findViewById<TextView>(R.id.toolbar_title)
        // The title map above is null when the field is missing or not a HashMap. The safe cast
        // does not check its key and value types, and the possibly null map is passed as is.
        toolbarTitle.text = AdviceCategoryModel.getLocalizedTitle(context, title)

        val db = FirebaseFirestore.getInstance()
        // Null when no category was given, in which case the query below matches documents whose
        // category_id is null.
        val catId = category?.id
        // Filtering on category_id while ordering by alphabetic_filter needs a matching composite
        // Firestore index. Without that index the query fails and the failure listener shows the
        // error as a toast.
        db.collection("advice_articles")
            .orderBy("alphabetic_filter", Query.Direction.ASCENDING)
            .whereEqualTo("category_id", catId)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    // The adapter receives the category alongside the snapshots. The click
                    // listener is set right after this, so taps reach onItemClick.
                    adapter = AdviceArticleAdapter(category, queryDocumentSnapshots, context)
                    (adapter as AdviceArticleAdapter).itemClickListener = this
                    val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
                    recyclerView?.adapter = adapter
                }
            }
            .addOnFailureListener { context?.toast(message = it.localizedMessage) }
            .addOnCompleteListener {
                // Runs after success and failure alike.
                super.hideLoading()
            }

        // Setup listeners
        view!!.findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_left -> KBus.post(OnBackPressed())
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // If the query returned nothing or failed, the adapter is null and OnAdviceClick carries
        // null.
        KBus.post(OnAdviceClick(adapter?.getItemAtPosition(position)))
    }
}
