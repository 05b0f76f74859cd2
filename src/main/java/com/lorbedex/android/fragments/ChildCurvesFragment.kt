/*
 * Shows one child's list of weight, height or head measurements, read from a Firestore document,
 * and lets the user edit or delete an entry in a dialog. `newInstance` sets `type` and `child`
 * before the fragment is shown, and `initUi` reads both: it sets the toolbar title, registers a
 * snapshot listener that swaps in each new `child` snapshot, and fills the list through
 * `loadData`. Tapping a row opens a dialog filled from that row. Its buttons get separate listener
 * objects, which call back into `loadData`, `isFormValid` and the loading helpers. `onDestroy`
 * removes the snapshot listener.
 */
package com.lorbedex.android.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.ListenerRegistration
import com.lorbedex.android.R
import com.lorbedex.android.adapters.ChildCurvesAdapter
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.extensions.getDatePicker
import com.lorbedex.android.extensions.getDrawableByName
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.libs.DateUtils
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.SectionObjectContainer
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput

import java.util.Calendar

class ChildCurvesFragment : CustomFragment(), View.OnClickListener, ItemClickListener, GDRInput.GDRInputClickListener {
    /**
     * Firestore document of the child; when null, no snapshot listener is registered because the
     * safe-call chain yields null.
     */
    var child: DocumentSnapshot? = null
    /**
     * Kept so `onDestroy` can stop snapshot updates.
     */
    var snapshotListener: ListenerRegistration? = null
    var adapter: ChildCurvesAdapter? = null
    var sections: LinkedHashMap<String, SectionObjectContainer> = LinkedHashMap(3)
    /**
     * Picks the list, title, dialog icon and label; any value other than "weight", "height" or
     * "head" gives an empty list and the raw string as title.
     */
    var type = "weight"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_child_curves, container, false)
    }

    override fun initUi(fragmentView: View) {
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getSectionName(type)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        // INVISIBLE rather than GONE, so the right icon still takes its space in the toolbar.
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).visibility = View.INVISIBLE

        // Only replaces `child` when there is no error; it does not rebuild the list, so new data
        // appears on the next `loadData` call.
        snapshotListener = child?.reference?.addSnapshotListener(EventListener { documentSnapshot, firestoreException ->
            if (firestoreException == null) child = documentSnapshot
        })
        loadData(type)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Posts the back event on the bus instead of navigating here.
            R.id.toolbar_ic_left -> KBus.post(OnBackPressed())
        }
    }

    /**
     * The argument picks the list, e.g. `loadData("height")` reads `ChildModel.getHeights(child)`;
     * an unknown value gives an empty sorted map.
     */
    internal fun loadData(type: String) {
        val items = when (type) {
            "weight" -> ChildModel.getWeights(child)
            "height" -> ChildModel.getHeights(child)
            "head" -> ChildModel.getHeadSizes(child)
            else -> sortedMapOf()
        }
        // Builds a new adapter on every call and sets it on the recycler view along with a new
        // layout manager; the click listener is set before the items.
        adapter = ChildCurvesAdapter(context)
        adapter!!.itemClickListener = this
        adapter!!.setItems(items, this.type, true, child)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the registration stops later snapshots from writing into a destroyed fragment.
        snapshotListener?.remove()
    }

    /**
     * Returns null when the fragment has no context, and the subtype unchanged when it is not one
     * of the three known ones.
     */
    fun getSectionName(subtype: String) : String? {
        return when(subtype) {
            "weight" -> context?.getString(R.string.weight_curve_text)
            "height" -> context?.getString(R.string.height_curve_text)
            "head" -> context?.getString(R.string.head_curve_text)
            else -> subtype
        }
    }

    /**
     * `item` is null when there is no adapter, and then the dialog fields get null text.
     */
    override fun onItemClick(view: View, position: Int) {
        val item = adapter?.getItemAtPosition(position)
        context?.let {
            // Inflated without a parent because the dialog builder supplies the container.
            val mDialogView = LayoutInflater.from(it).inflate(R.layout.dialog_edit_measure, null)

            val mBuilder = AlertDialog.Builder(it)
                    .setView(mDialogView)
                    .setCancelable(true)
            val mAlertDialog = mBuilder.show()
            // Typing is off, so a tap on the date reaches `onGDRInputClick`, which opens a picker.
            mDialogView.findViewById<GDRInput>(R.id.data_date).setEnable(false)
            mDialogView.findViewById<GDRInput>(R.id.data_date).setOnInputClickListener(this)
            mDialogView.findViewById<GDRInput>(R.id.data_date).setInputText(item?.date)
            // The tag holds the `Date` next to the display text; the picker replaces both.
            mDialogView.findViewById<GDRInput>(R.id.data_date).tag = item?.dateDate
            mDialogView.findViewById<GDRInput>(R.id.data_input).setInputText(item?.value)
            // For an unknown type the icon, unit and label keep their layout defaults; a drawable
            // name that does not resolve leaves the icon unchanged.
            when(type) {
                "weight" -> {
                    val drawable = it.getDrawableByName(it, "ic_weight")
                    if (drawable != null)
                        mDialogView.findViewById<ImageView>(R.id.data_ic).setImageResource(drawable)
                    mDialogView.findViewById<TextView>(R.id.data_unit).text = item?.unit
                    mDialogView.findViewById<TextView>(R.id.data_text).text = it.getString(R.string.weight_text)
                }
                "height" -> {
                    val drawable = it.getDrawableByName(it, "ic_ruler")
                    if (drawable != null)
                        mDialogView.findViewById<ImageView>(R.id.data_ic).setImageResource(drawable)
                    mDialogView.findViewById<TextView>(R.id.data_unit).text = item?.unit
                    mDialogView.findViewById<TextView>(R.id.data_text).text = it.getString(R.string.height_text)
                }
                "head" -> {
                    val drawable = it.getDrawableByName(it, "ic_smile")
                    if (drawable != null)
                        mDialogView.findViewById<ImageView>(R.id.data_ic).setImageResource(drawable)
                    mDialogView.findViewById<TextView>(R.id.data_unit).text = item?.unit
                    mDialogView.findViewById<TextView>(R.id.data_text).text = it.getString(R.string.head_text)
                }
            }
            // The validate listener gets the dialog view, the dialog, this fragment and the tapped
            // item, so it can read the inputs and close the dialog.
            mDialogView.findViewById<GDRButton>(R.id.action_validate).setOnClickListener(ChildCurvesFragmentEditMeasureClosure(
                    mDialogView,
                    mAlertDialog,
                    this,
                    item)
            )
            mDialogView.findViewById<GDRButton>(R.id.action_cancel).setOnClickListener(ChildCurvesFragmentDismissDialogClosure(mAlertDialog))
            mDialogView.findViewById<TextView>(R.id.action_delete_measure).setOnClickListener(
                    ChildCurvesFragmentDeleteMeasureClosure(
                            mAlertDialog,
                            this,
                            item)
            )
        }
    }

    /**
     * Needs a date and a value that matches an optional minus sign, digits and an optional decimal
     * part: "12.5" and "-3" pass, while ".5", "12," and "1e3" fail.
     */
    internal fun isFormValid(mDialogView: View) : Boolean {
        if(mDialogView.findViewById<GDRInput>(R.id.data_date).getInputText().isNotEmpty()
                && mDialogView.findViewById<GDRInput>(R.id.data_input).getInputText().isNotEmpty()
                && mDialogView.findViewById<GDRInput>(R.id.data_input).getInputText().matches("-?\\d+(\\.\\d+)?".toRegex())
                ) {
            return true
        }
        return false
    }

    /**
     * The picked year, month and day replace those fields of the current time, so the time of day
     * stays as it was. `DatePicker` months are zero-based like `Calendar.MONTH`. The clicked view
     * must be a `GDRInput`, or the cast throws.
     */
    override fun onGDRInputClick(v: View?) {
        context?.let {
            val dateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                val cal = Calendar.getInstance().apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, day)
                }
                (v as GDRInput).setInputText(DateUtils.calendarToString(cal, "d MMMM yyyy"))
                (v as GDRInput).tag = cal.time
            }

            // Only a view with id `beside_input` starts the picker at the child's birthday; the
            // dialog's `data_date` input passes null.
            val initialDate = if (v?.id == R.id.beside_input) {
                child?.getDate("birthday")
            } else null
            val datePickerDialog = it.getDatePicker(it, dateSetListener, initialDate)
            datePickerDialog?.show()
        }
    }

    // Lets the separately written listeners reach the base class loading indicator
    internal fun superHideLoading() {
        super.hideLoading()
    }

    /**
     * Counterpart of `superHideLoading`, for the same listener objects.
     */
    internal fun superShowLoading() {
        super.showLoading()
    }

    companion object {
        /**
         * Sets the properties directly, so `type` and `child` are already in place when `initUi`
         * reads them.
         */
        fun newInstance(type: String, child: DocumentSnapshot?): ChildCurvesFragment {
            val f = ChildCurvesFragment()
            f.type = type
            f.child = child
            return f
        }
    }
}
