/*
 * Discards every permission request error, so a failed request produces no reaction.
 */
package com.lorbedex.android.fragments

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

object WhereToGoFragmentPermissionsErrorClosure : PermissionRequestErrorListener {
    override fun onError(de: DexterError) {
        // Erreur ignorée
    }
}
