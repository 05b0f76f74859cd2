/*
 * Holds one nullable child snapshot, fixed after construction.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnEditChildClick(val child: DocumentSnapshot?)
