/*
 * Shows the Firestore "steps" of one type as tabs, one per localized group title, and fills a list
 * with the selected tab's steps grouped by subtype, each group showing the share of steps this
 * child has achieved. initUi sets up the toolbar and tab listener, keeps child current through a
 * snapshot listener, then calls loadData. loadData's query result goes through extractData into
 * sections, and a tab is added per section. TabLayout selects the first tab added, which fires
 * onTabSelected, and that builds a new adapter from sections and child.
 */
package com.lorbedex.android.fragments

import android.content.ContentValues
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.adapters.ChildStepsAdapter
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.SectionObjectContainer
import com.lorbedex.android.models.StepSectionContainer

class ChildStepsFragment : CustomFragment(), View.OnClickListener, ItemClickListener, TabLayout.OnTabSelectedListener {

    companion object {
        /**
         * displayType drives both the query's "type" filter and the toolbar title, so it must be
         * one of the keys getSectionName knows for a translated title.
         */
        fun newInstance(displayType: String, child: DocumentSnapshot?): ChildStepsFragment {
            val fragment = ChildStepsFragment()
            fragment.displayType = displayType
            fragment.child = child
            return fragment
        }
    }

    /**
     * Replaced on each snapshot update, so the achieved_steps read in onTabSelected reflect the
     * latest saved state of the child.
     */
    var child: DocumentSnapshot? = null
    var snapshotListener: ListenerRegistration? = null
    var adapter: ChildStepsAdapter? = null

    /**
     * Keyed by localized group title. Insertion order follows the query's ascending age_min, so
     * tabs appear from youngest to oldest section.
     */
    var sections: LinkedHashMap<String, SectionObjectContainer> = LinkedHashMap(3)
    var displayType: String = "development"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_child_steps, container, false)
    }

    override fun initUi(fragmentView: View) {
        // getSectionName maps known type keys to string resources and otherwise returns the key
        // itself.
        view!!.findViewById<TextView>(R.id.toolbar_title)?.text = getSectionName(displayType)
        view!!.findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(this)

        view!!.findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.toolbar_ic_right).visibility = View.INVISIBLE

        // The registration is kept so onDestroy can stop these updates.
        snapshotListener = child?.reference?.addSnapshotListener(EventListener { documentSnapshot, _ ->
            child = documentSnapshot
        })
        loadData(dataType = displayType)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_ic_left -> KBus.post(OnBackPressed())
        }
    }

    private fun addTab(title: String) {
        view!!.findViewById<TabLayout>(R.id.mTabLayout).addTab(view!!.findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(title))
    }

    private fun loadData(dataType: String) {
        // Cleared first so a repeated load does not merge stale sections or rows with the new
        // result.
        sections.clear()
        adapter?.clear()
        FirebaseFirestore.getInstance()
                .collection("steps")
                .whereEqualTo("type", dataType)
                .orderBy("age_min", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener { documentSnapshots: QuerySnapshot ->
                    if (view == null) return@addOnSuccessListener
                    // Results that arrive after the view is gone are dropped by the check above,
                    // before any tab is touched.
                    extractData(documentSnapshots.documents)

                    // Tab text is the section key, and onTabSelected finds the section again by
                    // that text, so the two must stay identical.
                    for ((key, _) in sections) {
                        addTab(key)
                    }
                }
                .addOnFailureListener { context?.toast(message = it.localizedMessage) }
                .addOnCompleteListener { }
    }

    fun extractData(steps: List<DocumentSnapshot>) {
        for (step in steps) {
            // The cast requires group_title to be a map; a missing or differently typed field
            // throws here.
            val groupTitle = step.get("group_title") as HashMap<String, String>
            // Uses the current language's entry if present, else the default language's; e.g.
            // {"en":"Newborn"} with current "fr" and default "en" gives "Newborn".
            val sectionId =
                    if (groupTitle.containsKey(App.currentLanguage))
                        groupTitle[App.currentLanguage] ?: ""
                    else
                        groupTitle[App.defaultLanguage] ?: ""

            val type = step.getString("type")

            // Only the first step seen in a section sets its type and age bounds; because of the
            // ascending sort, ageMin is the section's lowest age_min.
            var sectionContainer = sections[sectionId]
            if (sectionContainer == null) {
                sectionContainer = SectionObjectContainer(sectionId)
                sectionContainer.sectionName = sectionId
                sectionContainer.sectionType = type ?: ""
                sectionContainer.ageMin = step.getDouble("age_min")?.toInt()
                sectionContainer.ageMax = step.getDouble("age_max")?.toInt()
                sections[sectionContainer.sectionId] = sectionContainer
            }

            val stepTitleMap = step.get("title") as HashMap<String, String>
            val title =
                    if (stepTitleMap.containsKey(App.currentLanguage))
                        stepTitleMap[App.currentLanguage] ?: ""
                    else
                        stepTitleMap[App.defaultLanguage] ?: ""

            val commentMap = step.get("comment") as HashMap<String, String>
            val comment =
                    if (commentMap.containsKey(App.currentLanguage))
                        commentMap[App.currentLanguage] ?: ""
                    else
                        commentMap[App.defaultLanguage] ?: ""

            val linkMap = step.get("link") as HashMap<String, String>
            val link =
                    if (linkMap.containsKey(App.currentLanguage))
                        linkMap[App.currentLanguage] ?: ""
                    else
                        linkMap[App.defaultLanguage] ?: ""

            // Each step is flattened into these seven values; id is later matched against the
            // child's achieved_steps and link is opened on click.
            val values = ContentValues(7)
            values.put("id", step.id)
            values.put("title", title)
            values.put("comment", comment)
            values.put("link", link)
            values.put("age_min", step.getDouble("age_min")?.toInt())
            values.put("age_max", step.getDouble("age_max")?.toInt())
            values.put("subtype", step.getString("subtype"))

            // Keyed by document id, so the same id twice keeps only the last step.
            sectionContainer.children[step.id] = GenericModel(values)
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // Opens the clicked row's link through the adapter built in onTabSelected.
        context?.let { ctx ->
            context?.openExternalUrl(ctx, adapter?.getItemAtPosition(position)?.getContentValue("link") ?: "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the snapshot listener so child is no longer updated after the fragment is
        // destroyed.
        snapshotListener?.remove()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The lookup uses the tab's text; a null tab gives the key "null", no section is found and
        // the list is built empty.
        val currentSection = sections["${tab?.text}"]
        // Group the steps of the selected section by subtype
        val subtypes = HashMap<String, StepSectionContainer>()
        currentSection?.children?.entries?.forEach { stepModel ->
            val subtype = stepModel.value.getContentValue("subtype")
            // The first step of a subtype creates its group, named through getSectionName; later
            // steps are appended to that group.
            if (!subtypes.containsKey(subtype)) {
                val ssc = StepSectionContainer()
                ssc.sectionName = getSectionName(subtype) ?: ""
                ssc.sectionType = subtype ?: ""
                ssc.percentage = 0.0f
                ssc.children.add(stepModel.value)
                subtypes[subtype] = ssc
            } else {
                subtypes[subtype]?.let { ssc ->
                    ssc.children.add(stepModel.value)
                    subtypes[subtype] = ssc
                }
            }
        }

        // Safe cast: if the field is missing or not a list, achievedSteps is null and no step
        // counts as achieved.
        val achievedSteps = child?.get("achieved_steps") as? ArrayList<String>

        // Share of achieved steps per subtype, in percent
        subtypes.entries.forEach({
            var nbAchievedSteps = 0

            it.value?.children?.forEach({
                // A step counts when its document id appears in the child's achieved_steps.
                if (achievedSteps?.contains(it.getContentValue("id")) == true) {
                    nbAchievedSteps++
                }
            })
            // For example, 2 achieved out of 5 steps gives 2 / 5 × 100 = 40.0. A group is only
            // created together with its first step, so size is never zero.
            it.value?.percentage = nbAchievedSteps.toFloat() / it.value?.children!!.size.toFloat() * 100
            subtypes[it.key] = it.value
        })

        // A fresh adapter is built on every selection and replaces the previous one, which
        // onItemClick then no longer sees.
        adapter = ChildStepsAdapter(context)
        adapter?.itemClickListener = this@ChildStepsFragment
        adapter?.setItems(subtypes, dataType = displayType, notifyDataSetChanged = true, child = child)

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Unknown keys come back unchanged; known keys give null while the fragment has no context.
     */
    fun getSectionName(subtype: String): String? {
        return when (subtype) {
            "development" -> context?.getString(R.string.development_text)
            "social" -> context?.getString(R.string.social_text)
            "motorSkills" -> context?.getString(R.string.global_motorskills_text)
            "cognitive" -> context?.getString(R.string.cognitif_text)
            "langage" -> context?.getString(R.string.language_text)
            "vaccin" -> context?.getString(R.string.vaccine_text)
            "food" -> context?.getString(R.string.nutrition_text)
            "fineMotorSkills" -> context?.getString(R.string.motorskills_text)
            else -> subtype
        }
    }
}
