/*
 * Defines one shared Shapes set whose rounded corners grow from small to large; getShapes returns
 * it to every theme.
 */
package com.aldevex.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

private val shapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(32.dp)
)

fun getShapes(): Shapes {
    return shapes
}
