/*
 * Shows a form for creating a child record or editing an existing one in Firestore, covering first
 * name, sex, birthday, country, optional premature-birth data and a cropped avatar. When `child`
 * is set before the view is built, initUi prefills the fields and shows the delete action;
 * otherwise the form starts blank. The right toolbar icon validates the form, builds a field map,
 * and either updates the snapshot's document or adds a new one under the signed-in user's "childs"
 * collection, then hands control to listener objects and KBus events. The avatar goes through a
 * flow of camera permission, picker, read permission and crop, ending in updateAvatar, which
 * records avatarToUploadUri for upload once the document is saved. The fields child, mCropImageUri
 * and avatarToUploadUri carry state between these callbacks.
 */
package com.lorbedex.android.fragments

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage

import cafe.adriel.kbus.KBus

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnChildEdited
import com.lorbedex.android.extensions.getDatePicker
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.libs.DateUtils
import com.lorbedex.android.managers.Firestore
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.CountryStepModel
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.PrematureConditionModel
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput
import com.makeramen.roundedimageview.RoundedImageView
import com.theartofdev.edmodo.cropper.CropImage

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Registers itself as the listener for toolbar and avatar clicks, date-input clicks, first-name
 * text changes and the premature switch.
 */
class AddOrEditChildFragment : CustomFragment(), View.OnClickListener, GDRInput.GDRInputClickListener, GDRInput.TextChangedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Snapshot of the child being edited; null means add mode. It must be assigned before initUi
     * runs, which the second newInstance does.
     */
    var child: DocumentSnapshot? = null

    /**
     * Holds the picked image URI while the read-storage permission request is pending, so
     * onRequestPermissionsResult can start the crop with it.
     */
    private var mCropImageUri: Uri? = null
    /**
     * Set only by updateAvatar after a successful crop; the update success handler reads it to
     * choose between uploading and going back.
     */
    internal var avatarToUploadUri: Uri? = null

    /**
     * Only inflates the layout; all wiring happens in initUi.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_or_edit_child, container, false)
    }

    override fun initUi(fragmentView: View) {

        // Edit mode: the save icon starts at full opacity and enabled, delete is shown, and fields
        // are prefilled from the snapshot. Sex is read as a double and truncated to Int, and any
        // value other than GIRL checks the boy button.
        if (child != null) {
            requireView().findViewById<ImageView>(R.id.toolbar_ic_right).alpha = 1f
            requireView().findViewById<ImageView>(R.id.toolbar_ic_right).isEnabled = true

            requireView().findViewById<TextView>(R.id.action_delete_child).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.action_delete_child).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.title).setText(R.string.add_or_edit_title_edit)
            requireView().findViewById<GDRInput>(R.id.firstname).setInputText(child?.getString("firstname"))
            if (child?.getDouble("sex")?.toInt() == ChildModel.Sex.GIRL.sex) {
                requireView().findViewById<RadioButton>(R.id.gender_girl).isChecked = true
                requireView().findViewById<RadioButton>(R.id.gender_boy).isChecked = false
            } else {
                requireView().findViewById<RadioButton>(R.id.gender_girl).isChecked = false
                requireView().findViewById<RadioButton>(R.id.gender_boy).isChecked = true
            }
            // The text shows the formatted date, but the Date itself is kept in the tag, and the
            // tag is what onClick saves, so both must be set together.
            requireView().findViewById<GDRInput>(R.id.birthday).setInputText(DateUtils.reformatDate(child?.getDate("birthday"), "d MMMM yyyy"))
            requireView().findViewById<GDRInput>(R.id.birthday).tag = child?.getDate("birthday")

            // Returning false from both callbacks lets Glide go on with its default handling; on
            // success the camera hint is hidden so it does not overlap the loaded avatar.
            Glide.with(this)
                .load(child?.getString("avatar_url"))
                .listener(object : RequestListener<Drawable> {

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        requireView().findViewById<ImageView>(R.id.ic_camera).visibility = View.INVISIBLE
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .centerCrop()
                .into(requireView().findViewById<RoundedImageView>(R.id.icon))
        }

        // Both date inputs are closed to typing, so a date can only come from the picker opened in
        // onGDRInputClick.
        requireView().findViewById<GDRInput>(R.id.birthday).setEnable(false)
        requireView().findViewById<GDRInput>(R.id.birthday).setOnInputClickListener(this)
        requireView().findViewById<GDRInput>(R.id.premature_birthday).setEnable(false)
        requireView().findViewById<GDRInput>(R.id.premature_birthday).setOnInputClickListener(this)

        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.icon).setOnClickListener(this)

        requireView().findViewById<GDRInput>(R.id.firstname).addTextChangedListener(this)

        requireView().findViewById<Switch>(R.id.switch_premature).setOnCheckedChangeListener(this)

        // Countries come from a suspending Firestore load on the main dispatcher, while the
        // conditions spinner is built at once from data already in App.
        GlobalScope.launch(Dispatchers.Main) { setStepsCountriesSpinner() }
        setConditionSpinner()
    }

    private suspend fun setStepsCountriesSpinner() {
        // The view may be gone by the time the suspend call returns, so the null check stops the
        // spinner lookups from running without a view.
        val countries : ArrayList<CountryStepModel> = Firestore.loadStepCountries()
        if (view == null) return
        context?.let { c ->
            val adapter = ArrayAdapter(c, R.layout.list_element_spinner_medium, R.id.text, countries)

            requireView().findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner).adapter = adapter

            // indexOfFirst yields -1 when no country's "uid" equals
            // ChildModel.getCountryId(child).
            val index = countries.indexOfFirst { it.getContentValue("uid") == ChildModel.getCountryId(child) }
            requireView().findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner).setSelection(index, false)
        }
    }

    private fun setConditionSpinner() {
        // Index 0 is always a placeholder with type "poi_default"; then one entry per key in
        // PREMATURE_CONDITIONS data, so with null data the list holds only the placeholder.
        val conditionsList = ArrayList<PrematureConditionModel>()

        val values = ContentValues(2)
        values.put("type", "poi_default")
        values.put("localized_value", context?.getString(R.string.premature_condition_default))

        conditionsList.add(PrematureConditionModel(values))

        App.instance.PREMATURE_CONDITIONS?.data?.forEach { (key, content) ->

            val values = ContentValues(2)
            values.put("type", key)
            // Content that is not a HashMap becomes null before localization.
            val map = content as? HashMap<*, *>
            values.put("localized_value", GenericModel.getLocalizedContent(context, map))

            conditionsList.add(PrematureConditionModel(values))
        }

        context?.let { c ->
            val adapter = ArrayAdapter(c, R.layout.list_element_spinner_medium, R.id.text, conditionsList)

            requireView().findViewById<AppCompatSpinner>(R.id.condition_spinner).adapter = adapter
            // Selecting 0 starts on the placeholder entry.
            requireView().findViewById<AppCompatSpinner>(R.id.condition_spinner).setSelection(0, false)
        }
    }

    /**
     * Dispatches on view id: back, save, avatar, or delete.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.toolbar_ic_left) {
            KBus.post(OnBackPressed())
        } else if (v?.id == R.id.toolbar_ic_right) {
            // The local map `child` shadows the property; inside this block `this.child` is the
            // snapshot and `child` is the data to write.
            if (isFormValid()) {
                super.showLoading()

                // Fields of the child document
                val child = hashMapOf(
                    "firstname" to requireView().findViewById<GDRInput>(R.id.firstname).getInputText(),
                    "sex" to if (requireView().findViewById<RadioButton>(R.id.gender_boy).isChecked) ChildModel.Sex.BOY.sex else ChildModel.Sex.GIRL.sex,
                    "birthday" to requireView().findViewById<GDRInput>(R.id.birthday).tag,
                    "country_id" to (requireView().findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner).selectedItem as? CountryStepModel)?.getContentValue("uid")
                )
                // Premature fields are only written when the switch is on; an update writes only
                // the keys given, so turning the switch off leaves stored premature values as they
                // were.
                if (requireView().findViewById<Switch>(R.id.switch_premature).isChecked) {
                    child["premature_birthday"] = requireView().findViewById<GDRInput>(R.id.premature_birthday).tag
                    child["premature_condition"] = (requireView().findViewById<AppCompatSpinner>(R.id.condition_spinner).selectedItem as? PrematureConditionModel)?.getContentValue("type")
                }

                // Update path: on success it posts OnChildEdited with the document id, then
                // uploads the avatar if one was cropped, otherwise hides loading and posts
                // OnBackPressed itself.
                if (this.child != null) {
                    this.child?.reference?.update(child as Map<String, Any>)
                        ?.addOnSuccessListener {
                            Log.d("AddOrEditChildFragment", "DocumentSnapshot successfully updated!")

                            KBus.post(OnChildEdited(this.child?.id))

                            avatarToUploadUri?.let { uri ->
                                this.uploadAvatar(uri, this.child?.id)
                            } ?: run {
                                super.hideLoading()
                                KBus.post(OnBackPressed())
                            }
                        }
                        ?.addOnFailureListener { e ->
                            Log.w("AddOrEditChildFragment", "Error updating document", e)
                            super.hideLoading()
                        }
                } else {
                    // New documents start with an empty achieved_steps list; existing ones keep
                    // theirs because updates never include this key.
                    child["achieved_steps"] = ArrayList<String>(0)

                    // Add a new document with a generated ID
                    val firestore = FirebaseFirestore.getInstance()
                    // Firestore generates the document id; success is handled by a listener object
                    // given this fragment and the Firestore instance.
                    firestore.collection("users")
                        .document(FirebaseAuth.getInstance().currentUser?.uid ?: "")
                        .collection("childs")
                        .add(child)
                        .addOnSuccessListener(AddOrEditChildFragmentChildAddedClosure(this, firestore))
                        .addOnFailureListener { e ->
                            Log.w("AddOrEditChildFragment", "Error adding document", e)
                            super.hideLoading()
                        }
                }
            } else {
                // The save icon is dimmed but still clickable, so an invalid form lands here and
                // shows a toast.
                context?.let {
                    it.toast(message = getString(R.string.error_msg_fill_in_all_mandatory_fields))
                }
            }
        } else if (v?.id == R.id.icon) {
            // If the camera permission must be asked for explicitly, the flow continues in
            // onRequestPermissionsResult; otherwise the picker opens and its result arrives in
            // onActivityResult.
            context?.let { ctx ->
                if (CropImage.isExplicitCameraPermissionRequired(ctx)) {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE)
                } else {
                    CropImage.startPickImageActivity(requireActivity())
                }
            }
        } else if (v?.id == R.id.action_delete_child) {
            // Confirms deletion in a dialog; both buttons get listener objects holding the shown
            // dialog so they can act on it.
            context?.let { ctx ->
                val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_child_delete, null)
                val mBuilder = AlertDialog.Builder(ctx)
                    .setView(dialogView)
                    .setCancelable(true)

                val mAlertDialog = mBuilder.show()

                dialogView.findViewById<GDRButton>(R.id.action_delete_child).setOnClickListener(AddOrEditChildFragmentDeleteChildClosure(mAlertDialog, this))
                dialogView.findViewById<GDRButton>(R.id.action_cancel).setOnClickListener(AddOrEditChildFragmentDismissDialogClosure(mAlertDialog))
            }
        }
    }

    /**
     * Rechecks validity after each first-name change to update the save icon's opacity.
     */
    override fun afterTextChanged(s: Editable?) {
        enable_toolbar_ic_right()
    }

    /**
     * One handler serves both birthday and premature_birthday. Picking year 2020, month 0, day 5
     * sets the text to "5 January 2020" in an English locale (Calendar months start at 0) and the
     * tag to that Date.
     */
    override fun onGDRInputClick(view: View?) {
        context?.let { context ->
            val dateSetListener = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // The calendar keeps the current time of day, so the stored Date carries the
                    // hour and minute of the moment of picking.
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = month
                    calendar[Calendar.DAY_OF_MONTH] = dayOfMonth

                    (view as GDRInput).setInputText(DateUtils.calendarToString(calendar, "d MMMM yyyy"))
                    view.tag = calendar.time

                    // Only the birthday field affects validity, so only it refreshes the save
                    // icon.
                    if (view is GDRInput && view.id == R.id.birthday) enable_toolbar_ic_right()
                }
            }

            // Only the birthday input in edit mode opens at the stored date; every other case
            // passes null.
            val date = if (view?.id == R.id.birthday) child?.getDate("birthday") else null

            context.getDatePicker(
                context,
                dateSetListener,
                date)?.show()
        }
    }

    /**
     * GONE removes the premature date and description from layout entirely rather than just hiding
     * them.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            requireView().findViewById<TextView>(R.id.premature_description).visibility = View.VISIBLE
            requireView().findViewById<GDRInput>(R.id.premature_birthday).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.premature_description).visibility = View.GONE
            requireView().findViewById<GDRInput>(R.id.premature_birthday).visibility = View.GONE
        }
    }

    /**
     * Both first name and birthday text must be non-empty; the !! means a null text throws instead
     * of counting as empty.
     */
    private fun isFormValid() : Boolean {
        return  requireView().findViewById<GDRInput>(R.id.firstname).getInputText()?.isNotEmpty()!! &&
                requireView().findViewById<GDRInput>(R.id.birthday).getInputText()?.isNotEmpty()!!
    }

    /**
     * Only opacity changes here, so validity is shown visually and enforced again in onClick.
     */
    private fun enable_toolbar_ic_right() {
        if (isFormValid()) {
            requireView().findViewById<ImageView>(R.id.toolbar_ic_right).alpha = 1F
        } else {
            requireView().findViewById<ImageView>(R.id.toolbar_ic_right).alpha = 0.5F
        }
    }

    /**
     * Crops to a fixed aspect ratio; the result comes back through onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri)
            .setFixAspectRatio(true)
            .start(requireActivity())
    }

    /**
     * Handles two stages: picker result, which may first need a read permission, then crop result,
     * which sets the avatar or shows the error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(requireActivity(), data)

            // Reading the picked URI may require the external storage permission
            val requirePermissions = CropImage.isReadExternalStoragePermissionsRequired(requireActivity(), imageUri)

            if (requirePermissions) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On cancel, neither result branch runs, so nothing changes.
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uri
                updateAvatar(resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                context?.toast(message = error.localizedMessage ?: "")
            }
        }
    }

    /**
     * The two request codes are checked independently: one resumes the picker after camera
     * permission, the other resumes cropping after read permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start pick image activity
                CropImage.startPickImageActivity(requireActivity())
            } else {
                Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {

            // A missing stored URI is treated the same as a denied permission.
            mCropImageUri?.let {
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(it)
                } else {
                    Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
                }
            }?: run {
                Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A new MediaStoreSignature with the current time changes Glide's cache key on each call, so a
     * cached image is not shown in place of the new crop.
     */
    private fun updateAvatar(uri: Uri) {
        Glide.with(this)
            .load(uri)
            .signature(MediaStoreSignature("", System.currentTimeMillis(), 0))
            .into(requireView().findViewById<RoundedImageView>(R.id.icon))

        // The image stays local until a save succeeds and uploadAvatar is called.
        avatarToUploadUri = uri
    }

    /**
     * Needs a known child id, so it runs only after the document exists; the file goes to
     * <uid>/childs/<childId>.jpg in Firebase Storage.
     */
    internal fun uploadAvatar(uri: Uri, childId: String?) {
        super.showLoading()

        // Get a reference to store file at <uid>/childs/<childId>.jpg
        val avatarRef = Firebase.storage.reference.child("${ FirebaseAuth.getInstance().currentUser?.uid }/childs/${ childId }.jpg")

        // Upload file to Firebase Storage
        avatarRef.putFile(uri)
            .addOnSuccessListener(AddOrEditChildFragmentUploadAvatarClosure(this, avatarRef))
            .addOnFailureListener {
                super.hideLoading()
            }
    }


    companion object {

        /**
         * Add mode: child stays null.
         */
        fun newInstance() = AddOrEditChildFragment()

        /**
         * Edit mode: the snapshot is assigned before the fragment is shown, so initUi sees it and
         * prefills the form.
         */
        fun newInstance(childModel: DocumentSnapshot?): AddOrEditChildFragment {
            val mAddOrEditChildFragment = AddOrEditChildFragment()
            mAddOrEditChildFragment.child = childModel
            return mAddOrEditChildFragment
        }
    }
}
