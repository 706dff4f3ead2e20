// Stand-in for com.github.florent37.runtimepermission.kotlin.PermissionException (florent37 runtime-permission-kotlin,
// not served here): raised when runtime permissions cannot be asked for.
package com.github.florent37.runtimepermission.kotlin

class PermissionException(message: String? = null) : Exception(message)
