/*
 * Once a document fetch succeeds, requests this app instance's messaging token and adds it to that
 * document's messaging_tokens array. The work runs in two asynchronous steps: the snapshot
 * callback starts the token request, and its completion listener writes the token through the
 * snapshot's reference.
 */
package com.lorbedex.android.activities

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.iid.FirebaseInstanceId

internal object MainActivityRegisterCloudMessagingTokenClosure : OnSuccessListener<DocumentSnapshot> {

    override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
        documentSnapshot?.let {
            // get Firebase Cloud Messaging (FCM) token
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId.instanceId.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("MainActivity", "get FirebaseInstanceId failed", task.exception)
                    // On failure, logs a warning and stops, so no update is written.
                    return@addOnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token

                // Log
                Log.d("MainActivity", "FirebaseInstanceId TOKEN = $token")

                // update FCM token
                documentSnapshot.reference?.run {
                    // arrayUnion adds the token only if the array lacks it, so repeated
                    // registrations leave no duplicate entries.
                    update("messaging_tokens", FieldValue.arrayUnion(token))
                }
            }
        }
    }
}
