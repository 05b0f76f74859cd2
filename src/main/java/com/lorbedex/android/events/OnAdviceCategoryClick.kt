/*
 * Holds one nullable category snapshot and compares by reference, not content.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnAdviceCategoryClick(val category: DocumentSnapshot?)
