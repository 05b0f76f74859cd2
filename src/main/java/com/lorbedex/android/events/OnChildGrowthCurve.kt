/*
 * Wraps one nullable child snapshot in a read-only property.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnChildGrowthCurve(val child: DocumentSnapshot?)
