/*
 * Contract for drawing onto a Canvas using an Insets configuration.
 */
package app.listeners

import android.graphics.Canvas
import com.qualevan.beagle.common.configuration.Insets

interface CanvasDrawer {

    fun draw(canvas: Canvas, configuration: Insets)

}
