/*
 * Shows one child's profile header and a list of development steps, loaded from the Firestore
 * "steps" collection and grouped into sections. The child document arrives through newInstance
 * before the view exists. initUi reads it to fill the header, wires the click and scroll
 * listeners, and then selects the first tab, which calls loadData. loadData rebuilds the section
 * map and a fresh ChildDetailsAdapter each time it succeeds. The other tabs, the toolbar icons and
 * list item clicks publish KBus events or open links instead of changing this screen's state. A
 * Firestore snapshot listener keeps the child field current until onDestroy removes it.
 */
package com.lorbedex.android.fragments

import android.content.ContentValues
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.adapters.ChildDetailsAdapter
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnChildDevelopmentClick
import com.lorbedex.android.events.OnEditChildClick
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.SectionObjectContainer
import com.makeramen.roundedimageview.RoundedImageView

class ChildDetailsFragmentOld : CustomFragment(), View.OnClickListener, ItemClickListener {

    /**
     * Set by newInstance before the view is created, then replaced by each snapshot event, so
     * later KBus posts and adapter setups carry the latest document.
     */
    var child: DocumentSnapshot? = null
    /**
     * Registration returned by addSnapshotListener in initUi, kept only so onDestroy can detach
     * it.
     */
    var snapshotListener: ListenerRegistration? = null

    /**
     * Recreated on every successful loadData, so any reference to it is only valid until the next
     * load.
     */
    var adapter: ChildDetailsAdapter? = null
    /**
     * A LinkedHashMap keeps sections in insertion order, which follows the query's ascending
     * age_min order; the 3 is only an initial capacity.
     */
    var sections = LinkedHashMap<String, SectionObjectContainer>(3)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_child_details_old, container, false)
    }

    override fun initUi(fragmentView: View) {
        requireView().findViewById<TextView>(R.id.firstname).text = child?.getString("firstname")

        requireView().findViewById<TextView>(R.id.age).text = ChildModel.getFormatedAge(context, child?.getDate("birthday"))
        // Both the age text and its icon route to onClick, which scrolls the list to the adapter's
        // age position.
        requireView().findViewById<TextView>(R.id.age).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_age).setOnClickListener(this)

        Glide.with(this)
                .load(child?.getString("avatar_url"))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // Hides the camera placeholder only once a real avatar has loaded.
                        requireView().findViewById<ImageView>(R.id.ic_camera).visibility = View.INVISIBLE
                        // Returning false lets Glide still put the drawable into the
                        // RoundedImageView itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // Returning false leaves failure handling to Glide, so the camera icon
                        // stays visible when no avatar loads.
                        return false
                    }

                })
                .centerCrop()
                .into(requireView().findViewById<RoundedImageView>(R.id.icon))


        // AppBarLayout OnScroll Listener to display child name in the toolbar
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Show/hide child name in the toolbar
                if (Math.abs(verticalOffset) > 190) {
                    // The toolbar title only shows once the app bar has scrolled more than 190
                    // away from its expanded position, whichever sign the offset has.
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.let { it.text = child?.getString("firstname") }
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.let { it.visibility = View.VISIBLE }
                } else {
                    // The text is cleared as well as hidden, so a stale name never remains behind
                    // the invisible view.
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.let { it.text = "" }
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.let { it.visibility = View.INVISIBLE }
                }

            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.tab_1).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.tab_2).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.tab_3).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)

        // Set first tab active by default
        requireView().findViewById<ConstraintLayout>(R.id.tab_1).performClick()


        // Child snapshot listener
        snapshotListener = child?.reference?.addSnapshotListener(object: EventListener<DocumentSnapshot> {
            // Only the field is replaced; the header views already drawn are not refreshed by this
            // event.
            override fun onEvent(document: DocumentSnapshot?, error: FirebaseFirestoreException?) {
                child = document
            }
        })
    }

    override fun onClick(v: View?) {

        // Only tab 1 restyles the tabs and loads data here. Tabs 2 and 3 only post an
        // OnChildDevelopmentClick event with their type and the current child.
        if (v?.id == R.id.tab_1) {

            // The styling is skipped when the fragment has no context, but loadData still runs
            // below.
            context?.let { context ->
                requireView().findViewById<TextView>(R.id.tab_1_text).setTextColor(ContextCompat.getColor(context, R.color.main_red))
                requireView().findViewById<View>(R.id.tab_1_underline).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tab_2_text).setTextColor(ContextCompat.getColor(context, R.color.text_black))
                requireView().findViewById<View>(R.id.tab_2_underline).visibility = View.INVISIBLE

                requireView().findViewById<TextView>(R.id.tab_3_text).setTextColor(ContextCompat.getColor(context, R.color.text_black))
                requireView().findViewById<View>(R.id.tab_3_underline).visibility = View.INVISIBLE
            }

            // Load child development items
            loadData("development")

        } else if (v?.id == R.id.tab_2) {

            KBus.post(OnChildDevelopmentClick("vaccin", child))

        } else if (v?.id == R.id.tab_3) {

            KBus.post(OnChildDevelopmentClick("food", child))

        } else if (v?.id == R.id.toolbar_ic_left) {

            KBus.post(OnBackPressed())

        } else if (v?.id == R.id.toolbar_ic_right) {

            KBus.post(OnEditChildClick(child))

        } else if (v?.id == R.id.ic_age || v?.id == R.id.age) {

            // Falls back to position 0 when no adapter exists yet or it reports no age row.
            val mLayoutManager = requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager as LinearLayoutManager
            mLayoutManager.scrollToPositionWithOffset(adapter?.getPositionOfChildAge() ?: 0, 0)

        }
    }

    /**
     * dataType is matched against each step's "type" field, so "development" loads only
     * development steps.
     */
    private fun loadData(dataType: String) {


        // Clear sections and adapter items
        sections.clear()
        // The current adapter is emptied right away, so the list shows nothing until the query
        // succeeds and a new adapter replaces it.
        adapter?.clear()

        FirebaseFirestore.getInstance().collection("steps")
                .whereEqualTo("type", dataType)
                .orderBy("age_min", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {
                    override fun onSuccess(steps: QuerySnapshot) {
                        // The query can finish after the view is destroyed; returning early keeps
                        // the requireView calls below from throwing.
                        if (view == null) return


                        // Loop on each step to create the sections
                        for (step in steps.documents) {

                            // Get section type and name
                            val sectionType = step.getString("type")
                            val groupTitle = step.get("group_title") as HashMap<*, *>
                            var sectionName = "" // Default
                            // contains on a map checks for the key. If App.currentLanguage is
                            // missing, the defaultLanguage entry is used, and a null value becomes
                            // "".
                            if (groupTitle.contains(App.currentLanguage)) {
                                sectionName = groupTitle[App.currentLanguage] as String? ?: ""
                            } else {
                                sectionName = groupTitle[App.defaultLanguage] as String? ?: ""
                            }

                            // Steps sharing a type and localized group title join one section,
                            // e.g. type "development" and name "0-3 months" give "development #
                            // 0-3 months".
                            val sectionId = "$sectionType # $sectionName"
                            var section = sections[sectionId]

                            // If new section, create it in the sections var
                            if (section == null) {

                                // Create required data object
                                section = SectionObjectContainer(sectionId)
                                // Name, type and age bounds are taken from the first step of the
                                // section. Because the query sorts by age_min, that step has the
                                // section's lowest age_min.
                                section.sectionName = sectionName
                                section.sectionType = sectionType ?: ""
                                section.ageMin = step.getDouble("age_min")?.toInt()
                                section.ageMax = step.getDouble("age_max")?.toInt()

                                // Put section in the sections var
                                sections[section.sectionId] = section
                            }


                            // Get title
                            val title = step.get("title") as HashMap<*, *>

                            // Title, comment and link use the same rule as the group title: the
                            // current language if its key exists, otherwise the default language,
                            // otherwise "".
                            val titleString =
                                if (title.contains(App.currentLanguage)) title[App.currentLanguage] as String? ?: ""
                                else title[App.defaultLanguage] as String? ?: ""

                            // Get comment
                            val comment = step.get("comment") as HashMap<*, *>
                            val commentString =
                                if (comment.contains(App.currentLanguage)) comment[App.currentLanguage] as String? ?: ""
                                else comment[App.defaultLanguage] as String? ?: ""


                            // Get link
                            val link = step.get("link") as HashMap<*, *>
                            val linkString =
                                if (link.contains(App.currentLanguage)) link[App.currentLanguage] as String? ?: ""
                                else link[App.defaultLanguage] as String? ?: ""

                            // Add step to its section
                            val values = ContentValues(6)
                            values.put("id", step.id)
                            values.put("title", titleString)
                            values.put("comment", commentString)
                            values.put("link", linkString)
                            values.put("age_min", step.getDouble("age_min")?.toInt())
                            values.put("age_max", step.getDouble("age_max")?.toInt())
                            // Children are keyed by document id, so a step appears once per
                            // section; the order it is added in follows the query's age order.
                            section.children[step.id] = GenericModel(values)
                        }


                        // Init Adapter
                        adapter = ChildDetailsAdapter(requireContext())
                        adapter?.itemClickListener = this@ChildDetailsFragmentOld

                        // Init adapter items
                        adapter?.setItems(sections, dataType, true, child)

                        // Init recyclerView with the adapter
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
                        // The layout manager is set before the adapter, and the age-scroll code in
                        // onClick casts it back to LinearLayoutManager.
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        // The failure is only shown as a toast. The adapter stays in its cleared
                        // state, and the toast is skipped if the fragment is detached.
                        context?.toast(message = exception.localizedMessage)

                    }
                })
                .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                    override fun onComplete(task: Task<QuerySnapshot>) {

                    }
                })


    }

    override fun onItemClick(view: View, position: Int) {

        var url = ""

        if (context != null && context != null) {
            // The link comes from the GenericModel's "link" content value built in loadData, and
            // falls back to "" when the adapter or item is missing.
            url = adapter?.getItemAtPosition(position)?.getContentValue("link") ?: ""
            this.context?.let { context ->
                context.openExternalUrl(context, url)
            }
        }

    }

    override fun onDestroy() {
        // The listener lives until the fragment itself is destroyed, not just its view, so child
        // keeps updating across view recreation.
        super.onDestroy()

        // Stop listen for child updates
        snapshotListener?.remove()
    }

    companion object {

        /**
         * The document is assigned straight to the field rather than passed through arguments, so
         * initUi depends on this call having been made.
         */
        fun newInstance(child: DocumentSnapshot?): ChildDetailsFragmentOld {
            val fragment = ChildDetailsFragmentOld()
            fragment.child = child
            return fragment
        }
    }


}
