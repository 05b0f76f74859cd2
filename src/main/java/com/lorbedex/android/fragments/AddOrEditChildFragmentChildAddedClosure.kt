package com.lorbedex.android.fragments

import android.util.Log
import cafe.adriel.kbus.KBus
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnChildAdded
import com.lorbedex.android.extensions.toast

/**
 * Listener to the success of an add child operation, handles post creation children
 */
internal class AddOrEditChildFragmentChildAddedClosure(private val fragment: AddOrEditChildFragment, private val db: FirebaseFirestore): OnSuccessListener<DocumentReference> {
    /**
     * The reference must not be null, the !! throws otherwise.
     */
    override fun onSuccess(documentReference: DocumentReference?) {

        // Refresh the child reference
        Log.d("AddOrEditChildFragment", "DocumentSnapshot written with ID: ${documentReference!!.id}")
        // Listeners hear of the new child right after the write, before the re-fetch below
        // finishes.
        KBus.post(OnChildAdded())

        // Fetch child after saving, so we have a correct child.reference
        // We need this reference to delete childs.
        db.collection("users").document(FirebaseAuth.getInstance().currentUser?.uid ?: "")
            .collection("childs").document(documentReference!!.id)
            .get()
            .addOnSuccessListener { document ->
                if (document != null) {
                    // The fetched snapshot replaces the child, so its id and reference are set for
                    // later uploads and deletes.
                    fragment.child = document
                    // If we have an avatar file, upload it and update the post
                    if (fragment.avatarToUploadUri != null) {
                        // The upload is keyed by the new document id; hiding the loading and
                        // leaving the screen are left to uploadAvatar.
                        fragment.uploadAvatar(fragment.avatarToUploadUri!!, fragment.child?.id)
                    }
                    // Else, we just hide the loading progress bar, the save is complete
                    else {
                        // Without a pending avatar the save is complete, so the screen is popped.
                        fragment.hideLoading()
                        KBus.post(OnBackPressed())
                    }
                } else {
                    // With no document the loading ends but the screen stays open.
                    Log.w("AddOrEditChildFragment", "Error retrieving document")
                    fragment.hideLoading()
                }
            }
            .addOnFailureListener {
                fragment.hideLoading()
                // A detached fragment has no context, and the toast is skipped.
                fragment.context?.toast(message = it.localizedMessage)
            }
    }
}
