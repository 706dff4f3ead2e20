package com.aldevex.exceptions

/** An operation needs runtime permissions the user has not granted: [neededPermissions]. */
class PermissionDeniedException(vararg val neededPermissions: String) :
    Exception("Permissions needed: " + neededPermissions.joinToString())
