/*
 * Holds a nullable child snapshot, and equality is by reference.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnChildStats(val child: DocumentSnapshot?)
