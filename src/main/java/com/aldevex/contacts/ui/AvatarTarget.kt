/*
 * Coil image target that sets a successfully loaded drawable as the dialog's icon; load start and
 * errors leave the dialog unchanged.
 */
package com.aldevex.contacts.ui

import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import coil.target.Target

class AvatarTarget(private val dialog: AlertDialog) : Target {
    override fun onSuccess(drawable: Drawable) {
        dialog.setIcon(drawable)
    }

    override fun onError(drawable: Drawable?) {
    }

    override fun onStart(drawable: Drawable?) {
    }
}
