/*
 * Wraps a nullable child snapshot and holds no other state.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnShowChildDetails(val child: DocumentSnapshot?)
