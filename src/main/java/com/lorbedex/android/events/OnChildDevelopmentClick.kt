/*
 * Carries a non-null type string and a nullable child snapshot.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnChildDevelopmentClick(val type: String, val child: DocumentSnapshot?)
