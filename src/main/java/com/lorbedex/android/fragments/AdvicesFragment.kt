/*
 * Shows advices loaded from Firestore, with two horizontal tag rows that filter them by the
 * signed-in user's children's ages and by advice category. initUi starts three independent reads:
 * the user's childs subcollection, advice_categories and advices. Each successful read builds its
 * adapter and attaches it to its RecyclerView, but only while the fragment still has a view. Tag
 * clicks recompute the shared filter state (minAge, maxAge, categories) and always pass both
 * criteria to the advices adapter, so changing one row keeps the other row's current choice.
 * Tapping an advice opens its link in the current language.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.adapters.AdvicesAdapter
import com.lorbedex.android.adapters.TagsCategoriesAdapter
import com.lorbedex.android.adapters.TagsChildsAdapter
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.ChildModel

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONObject

class AdvicesFragment : CustomFragment(), View.OnClickListener, ItemClickListener, TagsChildsAdapter.ItemClickListener, TagsCategoriesAdapter.ItemClickListener {
    companion object {
        fun newInstance(): AdvicesFragment {
            return AdvicesFragment()
        }
    }

    private val db = FirebaseFirestore.getInstance()
    var adapterAdvices     : AdvicesAdapter?      = null
    var adapterAge         : TagsChildsAdapter?    = null
    var adapterCategory    : TagsCategoriesAdapter? = null
    /**
     * Age range in months passed to the advices filter. Each child tag click resets it to 0..1000
     * before narrowing it to the selected children.
     */
    var minAge = 0
    var maxAge = 1000
    /**
     * Selected category document ids. It is rebuilt on each category tag click and reused
     * unchanged by age tag clicks.
     */
    val categories = ArrayList<String>()
    /**
     * Each access looks the view up again. requireView throws once the view is gone, which is why
     * every Firestore callback returns early when view is null.
     */
    private val recycler_view_tags_ages get() = requireView().findViewById<RecyclerView>(R.id.recycler_view_tags_ages)
    private val recycler_view_tags_category get() = requireView().findViewById<RecyclerView>(R.id.recycler_view_tags_category)
    private val recycler_view get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    override fun onCreateView(inflater : LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_advices, container, false)
    }

    override fun initUi(fragmentView : View) {
        // Ages tags
        val tagsAges = JSONArray()
        // The "all ages" entry is added first, marked selected and is_main. Children are appended
        // after it, so the child at document index i shows at adapter position i + 1.
        val allAges = JSONObject()
        allAges.put("title", context?.getString(R.string.advice_tag_all_ages))
        allAges.put("selected", true)
        allAges.put("is_main", true)
        tagsAges.put(allAges)

        // Categories tags
        val tagsCategories = JSONArray()
        val allCategories = JSONObject()
        allCategories.put("title", context?.getString(R.string.advice_tag_all_categories))
        allCategories.put("selected", true)
        allCategories.put("is_main", true)
        tagsCategories.put(allCategories)

        // Load tags
        val docRef = db.collection("users")
        val auth = FirebaseAuth.getInstance()
        val userId = auth.currentUser?.uid ?: ""
        docRef.document(userId)
            .collection("childs")
            .get()
            .addOnSuccessListener { ds ->
                if (view == null) return@addOnSuccessListener
                for (doc in ds.documents) {
                    val age = JSONObject()
                    age.put("title", ChildModel.getFormatedName(context, doc.getString("firstname"), doc.getDate("birthday")))
                    // The age in months is stored here so onChildTagClick can read it back with
                    // getInt.
                    age.put("age_in_months", ChildModel.getAge(context, doc.getDate("birthday")))
                    tagsAges.put(age)
                }
                adapterAge = TagsChildsAdapter(tagsAges, context)
                recycler_view_tags_ages.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
                recycler_view_tags_ages.adapter = adapterAge
                (adapterAge as TagsChildsAdapter).itemClickListener = this
            }
            .addOnFailureListener { context?.toast(message = it.localizedMessage) }
            .addOnCompleteListener {
                // Each of the three completion listeners calls hideLoading, so it runs once per
                // finished read, in whatever order the reads complete.
                super.hideLoading()
            }
        // Load categories tags
        db.collection("advice_categories")
            .get()
            .addOnSuccessListener { ds ->
                if (view == null) return@addOnSuccessListener
                for (doc in ds.documents) {
                    // The title field maps language codes to localized titles.
                    val categoryTitles : HashMap<String, String> = doc.get("title") as HashMap<String, String>
                    val category = JSONObject()
                    // Uses the current language's title when it is present, otherwise the title
                    // for the default language.
                    if (categoryTitles.containsKey(App.currentLanguage)) {
                        category.put("title", categoryTitles[App.currentLanguage])
                    } else {
                        category.put("title", categoryTitles[App.defaultLanguage])
                    }
                    // The document id is kept as category_id, which onCategoryTagClick collects
                    // for filtering.
                    category.put("category_id", doc.id)
                    tagsCategories.put(category)
                }
                adapterCategory = TagsCategoriesAdapter(tagsCategories, context)
                recycler_view_tags_category.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
                recycler_view_tags_category.adapter = adapterCategory
                (adapterCategory as TagsCategoriesAdapter).itemClickListener = this
            }
            .addOnFailureListener { context?.toast(message = it.localizedMessage) }
            .addOnCompleteListener {
                super.hideLoading()
            }

        // Load advices
        db.collection("advices")
            .get()
            .addOnSuccessListener { ds ->
                if (view == null) return@addOnSuccessListener
                // The adapter receives the whole query snapshot, and filtering happens later
                // inside it.
                adapterAdvices = AdvicesAdapter(ds, context)
                recycler_view.layoutManager = LinearLayoutManager(context)
                recycler_view.adapter = adapterAdvices
                (adapterAdvices as AdvicesAdapter).itemClickListener = this
            }
            .addOnCompleteListener {
                super.hideLoading()
            }
    }

    override fun onClick(v: View?) {
        when(v?.id) {

        }
    }

    override fun onItemClick(view: View, position: Int) {
        context?.let { ctx ->
            val link = adapterAdvices?.getItemAtPosition(position)?.get("link") as? HashMap<String, String>
            link?.let {
                // If the current language is "fr" and the map has only "en", the URL comes from
                // the default-language entry. A missing entry gives an empty URL.
                val url = if(link.containsKey(App.currentLanguage)) link[App.currentLanguage] ?: "" else link[App.defaultLanguage] ?: ""
                context?.openExternalUrl(ctx, url)
            }
        }
    }

    /**
     * Finds the min and max age over the selected child tags. For example, selected ages 14, 30
     * and 6 give a range of 6..30. If getSelectedItems returns null or an empty array, the range
     * stays 0..1000.
     */
    override fun onChildTagClick(view: View, position: Int) {
        minAge = 0
        maxAge = 1000
        adapterAge?.getSelectedItems()?.let { childs ->
            for (i in 0 until childs.length()) {
                val age = childs.getJSONObject(i).getInt("age_in_months")
                // The first selected child seeds both bounds, so the defaults never mix with real
                // ages.
                if (i == 0) {
                    minAge = age
                    maxAge = age
                } else {
                    if (age < minAge) { minAge = age }
                    if (age > maxAge) { maxAge = age }
                }
            }
        }
        adapterAdvices?.filter(categories, minAge, maxAge)
    }

    /**
     * Rebuilds the category list from the current selection and keeps the last computed age range.
     * If nothing is selected, an empty list is passed to the filter.
     */
    override fun onCategoryTagClick(view: View, position: Int) {
        categories.clear()
        adapterCategory?.getSelectedItems()?.let { itemsSelected ->
            for (i in 0 until itemsSelected.length()) {
                val item = itemsSelected.getJSONObject(i)
                // optString falls back to an empty string for a selected item that has no
                // category_id.
                categories.add(item.optString("category_id", ""))
            }
        }
        adapterAdvices?.filter(categories, minAge, maxAge)
    }
}
