// Stand-in for com.google.android.material:compose-theme-adapter (MdcTheme), which is not served
// here. The real one reads the view theme into a Compose MaterialTheme; compose material is not
// served either, so this one just shows the content.
package com.google.android.material.composethemeadapter

import androidx.compose.runtime.Composable

@Composable
fun MdcTheme(content: @Composable () -> Unit) {
    content()
}
