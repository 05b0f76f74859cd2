/*
 * Shows one child's profile screen, built from a Firestore document: name, age, avatar,
 * development progress, vaccines still due and the latest growth measures. initUi fills the view
 * once and binds the clicks. It then registers a snapshot listener on the document's reference,
 * which replaces child and re-runs the same four render methods on each change while the fragment
 * is visible; onDestroy removes that listener. Most clicks post a KBus event carrying the current
 * child and leave navigation to its subscribers. The development action instead asks for
 * confirmation, calls Proxy and shows any returned status text in a second dialog.
 */
package com.lorbedex.android.fragments

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import cafe.adriel.kbus.KBus

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.lorbedex.android.R
import com.lorbedex.android.adapters.ChildDetailsAdapter
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnChildDevelopmentClick
import com.lorbedex.android.events.OnChildGrowthCurve
import com.lorbedex.android.events.OnChildStats
import com.lorbedex.android.events.OnEditChildClick
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.managers.Proxy
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.SectionObjectContainer
import com.makeramen.roundedimageview.RoundedImageView

import kotlin.math.abs
import kotlin.math.roundToInt

class ChildDetailsFragment: CustomFragment(), View.OnClickListener, ItemClickListener {

    /**
     * The document being rendered, set by newInstance and replaced by each snapshot the listener
     * accepts, so click events carry the latest accepted version.
     */
    var child: DocumentSnapshot? = null
    /**
     * Held only so onDestroy can remove the Firestore listener; it stays null when child or its
     * reference is null.
     */
    var snapshotListener: ListenerRegistration? = null
    /**
     * onItemClick looks up tapped items here; while this is null the lookup yields null and an
     * empty link is passed on.
     */
    var adapter: ChildDetailsAdapter? = null

    var sections: LinkedHashMap<String, SectionObjectContainer> =
        LinkedHashMap<String, SectionObjectContainer>(3)

    companion object {
        // Stores the snapshot on the new instance before it is attached, so initUi can read it
        // once the view exists.
        fun newInstance(child: DocumentSnapshot?): ChildDetailsFragment {
            val fragment = ChildDetailsFragment()
            fragment.child = child
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_child_details, container, false)
    }

    /**
     * Every step reads views through requireView, so this must run only after the layout is
     * inflated. Static content is drawn first, then clicks are bound, then the latest-step load
     * and the snapshot listener are started for later changes.
     */
    override fun initUi(fragmentView: View) {

        // Get global data and render in UI
        loadGlobalData()

        // Age label
        requireView().findViewById<TextView>(R.id.age).setOnClickListener(this)

        // Get avatar image
        Glide.with(this)
            .load(child?.getString("avatar_url"))
            .listener(object : RequestListener<Drawable> {
                // Hides the camera placeholder once an avatar drawable is ready; returning false
                // lets Glide still put the drawable into the target view.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    requireView().findViewById<ImageView>(R.id.ic_camera).visibility = View.INVISIBLE
                    return false
                }

                // On failure the camera placeholder stays visible, and returning false keeps
                // Glide's default failure handling.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .centerCrop()
            .into(requireView().findViewById<RoundedImageView>(R.id.icon))


        // Get Title to Toolbar
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, i: Int) {
                // The offset grows more negative as the bar collapses. Past 190 pixels the toolbar
                // shows the first name: at -200 it appears, and at -150 it is cleared and hidden
                // again.
                if(abs(i) > 190){
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.text = child?.getString("firstname")
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.text = ""
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.INVISIBLE
                }
            }
        })

        // Get Dev Count Steps
        loadDevelopmentAchievedSteps()

        // Get Vaccins Count
        loadVaccinsAchievedSteps()

        // Get Curves
        loadCurvesData()

        // Bind click on Development module
        requireView().findViewById<ConstraintLayout>(R.id.dev_layout).setOnClickListener(this)

        // Bind click on Action button
        requireView().findViewById<TextView>(R.id.dev_action).setOnClickListener(this)

        // Bind click on Food recipes
        requireView().findViewById<Button>(R.id.btn_food).setOnClickListener(this)

        // Bind click on Vaccin module
        requireView().findViewById<LinearLayout>(R.id.vaccin_layout).setOnClickListener(this)

        // Bind click on Curves module
        requireView().findViewById<LinearLayout>(R.id.growth_layout).setOnClickListener(this)

        // Bind click on Stats
        requireView().findViewById<Button>(R.id.btn_stats).setOnClickListener(this)

        // Bind back button
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)

        // Bind Edit button
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)

        // Load development module
        context?.let { context ->

            // Load latest development step
            Proxy.getInstance(context).loadLatestStepProgress(child, ChildDetailsFragmentLatestStepProgressClosure(context, this))
        }

        // Bind global data update task
        snapshotListener = child?.reference?.let {
            // Firestore also calls this with the document's current state right after
            // registration. Updates are skipped while the fragment is hidden or on error, so a
            // failed snapshot, whose value is null, never replaces child.
            it.addSnapshotListener { value, error ->
                if(isVisible && error == null) {

                    // Update child object
                    child = value

                    // Render changes
                    loadGlobalData()
                    // Re-running the counters recomputes the progress bar and vaccine text from
                    // the new document rather than keeping stale figures.
                    loadDevelopmentAchievedSteps()
                    loadVaccinsAchievedSteps()
                    loadCurvesData()
                }
            }
        }
    }

    /**
     * Also called on each accepted snapshot; the age string is derived by ChildModel from the
     * birthday date, so a renamed field or changed birthday shows up immediately.
     */
    private fun loadGlobalData() {
        requireView().findViewById<TextView>(R.id.firstname).text = child?.getString("firstname")
        requireView().findViewById<TextView>(R.id.age).text = ChildModel.getFormatedAge(getContext(), child?.getDate("birthday"))
    }

    /**
     * Each domain maps to a pair with the achieved count first and the maximum second; the sums
     * give one overall percent. For example, 3 of 10 and 2 of 5 give 5/15, which is 33.3 and
     * rounds to 33. The isVisible check matters because the callback can arrive after the view is
     * gone, when requireView would throw.
     */
    private fun loadDevelopmentAchievedSteps() {

        // Calculate achieved steps % for display
        ChildModel.getDevelopmentAchievedStep(child) { steps ->
            if(isVisible) {
                var maxSteps = 0
                var totalSteps = 0
                for ((domain, achievedSteps) in steps) {
                    maxSteps += achievedSteps.second
                    totalSteps += achievedSteps.first
                }

                // With no steps at all the division would give NaN, and roundToInt throws on NaN,
                // so zero is shown instead.
                if(maxSteps == 0) {
                    requireView().findViewById<ProgressBar>(R.id.progress_dev)?.progress = 0
                } else {
                    val percent = ((totalSteps.toDouble()/maxSteps.toDouble()) * 100).roundToInt()
                    requireView().findViewById<ProgressBar>(R.id.progress_dev)?.progress = percent
                }
            }
        }
    }

    /**
     * Uses the same pair layout as the development count, with done first and total second. If 4
     * of 6 are done, "2" is formatted into the to-do text; with no vaccines at all, 0 equals 0 and
     * the done text is shown.
     */
    private fun loadVaccinsAchievedSteps() {

        // Calculate remaining vaccines for display
        ChildModel.getVaccinsAchievedStep(child) { steps ->
            if(isVisible) {
                var maxVaccins = 0
                var doneVaccins = 0
                for ((_, achievedVaccins) in steps) {
                    maxVaccins += achievedVaccins.second
                    doneVaccins += achievedVaccins.first
                }
                if(doneVaccins == maxVaccins) requireView().findViewById<TextView>(R.id.text_nb_vaccin).text = getString(R.string.vaccine_done_text)
                else requireView().findViewById<TextView>(R.id.text_nb_vaccin).text = String.format(getString(R.string.vaccine_todo_text), (maxVaccins - doneVaccins).toString())
            }
        }
    }

    /**
     * Unlike the other loaders this reads the measures synchronously and has no visibility check.
     * A missing measure falls back to 0 in the formatted text.
     */
    fun loadCurvesData() {

        // Display last weight
        requireView().findViewById<TextView>(R.id.text_weight).text = String.format(
            getString(R.string.weight_full_text),
            ChildModel.getLastWeights(getContext(), child)?.value ?: 0F
        )

        // Display last height
        requireView().findViewById<TextView>(R.id.text_height).text = String.format(
            getString(R.string.height_full_text),
            ChildModel.getLastHeights(getContext(), child)?.value ?: 0F
        )

        // Display last head size
        requireView().findViewById<TextView>(R.id.text_head).text = String.format(
            getString(R.string.head_size_full_text),
            ChildModel.getLastHeadSizes(getContext(), child)?.value ?: 0F
        )
    }

    /**
     * The three development-style modules share one event type and differ only by the string key
     * passed with the child.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.toolbar_ic_left -> { KBus.post(OnBackPressed()) }
            R.id.toolbar_ic_right -> { KBus.post(OnEditChildClick(child)) }
            R.id.dev_layout -> { KBus.post(OnChildDevelopmentClick("development", child)) }
            R.id.btn_food -> { KBus.post(OnChildDevelopmentClick("food", child)) }
            R.id.vaccin_layout -> { KBus.post(OnChildDevelopmentClick("vaccin", child)) }
            R.id.growth_layout -> { KBus.post(OnChildGrowthCurve(child)) }
            R.id.btn_stats -> { KBus.post(OnChildStats(child)) }
            R.id.dev_action -> { dev_action() }
        }
    }

    /**
     * Asks for confirmation before calling validPreviousSteps for the signed-in user; with no user
     * an empty uid is sent. A blank status from the callback shows no second dialog.
     */
    fun dev_action() {
        context?.let { currentContext ->
            val dialogBuilder = AlertDialog.Builder(currentContext)
            dialogBuilder.setTitle(currentContext.getString(R.string.dialog_action_dev_title))
            dialogBuilder.setMessage(currentContext.getString(R.string.dialog_action_dev_message))
            dialogBuilder.setPositiveButton(
                R.string.text_ok,
                DialogInterface.OnClickListener { di, _ ->
                    Proxy.getInstance(currentContext).validPreviousSteps(FirebaseAuth.getInstance().currentUser?.uid ?: "", child) { status ->
                        if(status.isNotBlank()) showStatus(status)
                        di.dismiss()
                    }
                })

            dialogBuilder.setNegativeButton(R.string.text_cancel, null)
            dialogBuilder.setCancelable(true)

            val dialog = dialogBuilder.create()
            dialog.show()
        }
    }

    /**
     * Does nothing once the fragment has no context, so a late callback after detaching is
     * dropped.
     */
    fun showStatus(status: String) {
        context?.let { currentContext ->
            val dialogBuilder = AlertDialog.Builder(currentContext)
            dialogBuilder.setMessage(status)
            dialogBuilder.setPositiveButton(R.string.text_ok, null)
            dialogBuilder.setCancelable(true)

            val dialog = dialogBuilder.create()
            dialog.show()
        }
    }

    /**
     * Opens the tapped item's "link" content value; a missing adapter, item or link becomes an
     * empty string.
     */
    override fun onItemClick(view: View, position: Int) {
        context?.let {
            context?.openExternalUrl(it, adapter?.getItemAtPosition(position)?.getContentValue("link") ?: "")
        }
    }

    /**
     * Removing the registration stops Firestore from calling back into this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        snapshotListener?.remove()
    }
}
