/*
 * Pairs a curve type string with a nullable child snapshot.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnChildCurve(val type: String, val child: DocumentSnapshot?)
