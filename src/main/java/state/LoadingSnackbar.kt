package state

import android.view.View
import com.aldevex.util.loading.UserMessage
import com.google.android.material.snackbar.Snackbar

/** A snackbar on [view] showing this message for its duration. */
fun UserMessage.toSnackbar(view: View): Snackbar =
    Snackbar.make(view, resolveText(view.context), duration)
