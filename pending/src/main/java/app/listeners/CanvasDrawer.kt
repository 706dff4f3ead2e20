package app.listeners

import android.graphics.Canvas
import com.qualevan.beagle.common.configuration.a_2

interface CanvasDrawer {

    /**
     * The configuration arrives with every draw call, together with the canvas.
     */
    fun draw(canvas: Canvas, configuration: a_2)

}
