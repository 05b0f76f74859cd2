/*
 * Deletes a child after the user confirms: it shows loading, cancels the confirmation dialog,
 * removes the stored avatar image when one is recorded, then deletes the child's Firestore
 * document. Loading is hidden on either outcome; success posts OnHomePressed, failure shows a
 * toast.
 */
package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import cafe.adriel.kbus.KBus
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.lorbedex.android.R
import com.lorbedex.android.events.OnHomePressed
import com.lorbedex.android.extensions.toast

/**
 * Listener for the delete confirmation click
 */
internal class AddOrEditChildFragmentDeleteChildClosure(private val alertDialog: AlertDialog, private val fragment: AddOrEditChildFragment): View.OnClickListener {
    /**
     * When fragment.child is null, no delete runs and neither listener fires.
     */
    override fun onClick(v: View?) {
        // Show loading progress bar
        fragment.showLoading()

        // Remove the dialog
        alertDialog.cancel()

        // Delete existing image
        if (fragment.child?.getString("avatar_url")?.isNotEmpty() == true) {
            val storageRef = Firebase.storage.reference
            // The image path is the signed-in user's uid, then childs, then the child id with
            // .jpg; its delete is not awaited before the document delete starts.
            val imgRef = storageRef.child(FirebaseAuth.getInstance().currentUser?.uid + "/childs/" + fragment.child?.id + ".jpg")
            imgRef.delete()
        }

        // Delete child
        fragment.child?.reference?.delete()
            ?.addOnSuccessListener {
                // Child deleted successfully
                fragment.hideLoading()
                KBus.post(OnHomePressed())
            }
            ?.addOnFailureListener { e ->
                // Child delete failed
                fragment.hideLoading()
                // The toast is skipped when the fragment has no context.
                fragment.context?.let { context ->
                    val errorMsg = fragment.getString(R.string.error_msg_could_not_delete_child)
                    context.toast(message = errorMsg)
                }
            }
    }
}
