package com.lorbedex.android.fragments

import cafe.adriel.kbus.KBus
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.extensions.toast

/**
 * Listener to the success of an avatar upload operation, handles post update
 */
internal class AddOrEditChildFragmentUploadAvatarClosure(private val fragment: AddOrEditChildFragment, private val uploadRef: StorageReference): OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
        // The upload snapshot is unused; the download URL is fetched as its own task, and every
        // outcome ends by hiding the loading indicator.
        uploadRef.downloadUrl
            .addOnCompleteListener { downloadUrlTaskSnapshot ->
                // A failed task has no result, the failure listener below handles it
                if (!downloadUrlTaskSnapshot.isSuccessful) {
                    return@addOnCompleteListener
                }
                // Update the post to add the avatar URL
                val imgMap = hashMapOf(
                    "avatar_url" to "${downloadUrlTaskSnapshot.result}"
                )
                if (fragment.child != null) {
                    // A child is already created, we are upating
                    fragment.child?.reference?.update(imgMap as Map<String, Any>)
                        ?.addOnSuccessListener {
                            fragment.hideLoading()
                            // The screen closes only once the URL is stored, so a failed update
                            // keeps the user here with a toast.
                            KBus.post(OnBackPressed())
                        }
                        ?.addOnFailureListener { e ->
                            fragment.hideLoading()
                            fragment.context?.toast(message = e.localizedMessage)
                        }
                }
                else {
                    // Without a child there is nothing to update, so the URL is not kept.
                    fragment.hideLoading()
                }
            }
            .addOnFailureListener {
                // A failed URL lookup shows no message.
                fragment.hideLoading()
            }
    }
}
