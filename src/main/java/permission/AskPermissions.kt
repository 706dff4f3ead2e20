/*
 * Suspending wrapper around the runtime permission dialog. askPermissions registers a one-shot
 * launcher on the host activity's result registry, launches it, and resumes the coroutine with a
 * PermissionResult built from the grants map. PermissionResult only holds the two lists.
 */
package permission

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.github.florent37.runtimepermission.kotlin.PermissionException
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** The answer to a runtime permission request. */
class PermissionResult(val denied: List<String>, val permanentlyDenied: List<String>) {
    fun isDenied() = denied.isNotEmpty()

    fun isPermanentlyDenied() = permanentlyDenied.isNotEmpty()
}

/**
 * Asks for [permissions] and suspends until the user answers. A denied permission whose
 * rationale may no longer be shown counts as permanently denied. Throws [PermissionException]
 * when the fragment has no activity to ask from.
 */
suspend fun askPermissions(fragment: Fragment, vararg permissions: String): PermissionResult {
    val activity = fragment.activity ?: throw PermissionException("Fragment is not attached to an activity")
    return suspendCancellableCoroutine { cont ->
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // A random key gives each call its own registration, so two requests made at the same time
        // do not share a callback.
        launcher = activity.activityResultRegistry.register(
            "askPermissions#" + UUID.randomUUID(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher?.unregister()
            // Checked against the requested list, so a permission missing from the grants map
            // counts as denied.
            val denied = permissions.filter { grants[it] != true }
            val permanentlyDenied = denied.filter { !fragment.shouldShowRequestPermissionRationale(it) }
            if (cont.isActive) cont.resume(PermissionResult(denied, permanentlyDenied))
        }
        cont.invokeOnCancellation { launcher.unregister() }
        launcher.launch(arrayOf(*permissions))
    }
}
