/*
 * Wraps a nullable advice snapshot in a read-only property.
 */
package com.lorbedex.android.events

import com.google.firebase.firestore.DocumentSnapshot

class OnAdviceClick(val advice: DocumentSnapshot?)
