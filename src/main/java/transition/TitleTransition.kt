/*
 * Fades a TextView's text from its old value to its new one as an androidx Transition. Start and
 * end values are both captured by one method, which stores the text as a String under a single
 * key. createAnimator compares the two texts and builds a sequential AnimatorSet from the bits of
 * mode. The fade-out's listener swaps in the new text halfway, and the set's own end listener
 * always leaves the view on the new text at full opacity.
 */
package transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Animates a change of a TextView's text, such as the toolbar title: the old text fades out
 * (mode bit 1), the new text is set and fades in (mode bit 2); mode 3 does both in turn.
 */
class TitleTransition : Transition() {

    /**
     * Bit field read by createAnimator: 1 fades out, 2 fades in, and 3 (the default) does both,
     * one after the other.
     */
    private var mode: Int = MODE_OUT_IN

    /**
     * Returns this so the call can be chained where the transition is built.
     */
    fun setMode(mode: Int): TitleTransition {
        this.mode = mode
        return this
    }

    override fun getTransitionProperties(): Array<String> = arrayOf(PROPNAME_TEXT)

    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    private fun captureValues(transitionValues: TransitionValues) {
        // Views that are not TextViews record nothing, so both texts read as null and
        // createAnimator returns null for them.
        val view = transitionValues.view as? TextView ?: return
        transitionValues.values[PROPNAME_TEXT] = view.text?.toString()
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null || endValues == null) return null
        val view = endValues.view as? TextView ?: return null
        val startText = startValues.values[PROPNAME_TEXT] as String?
        val endText = endValues.values[PROPNAME_TEXT] as String?
        if (startText == endText) return null

        val animators = mutableListOf<Animator>()
        if (mode and MODE_OUT != 0) {
            // By the time animators are created the view already shows the end text, so the old
            // text is put back for the fade-out to show.
            view.text = startText
            animators += ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.text = endText
                    }
                })
            }
        }
        if (mode and MODE_IN != 0) {
            animators += ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        }
        // Mode 0 sets no bits and gives no animator, which leaves the view untouched on its end
        // text.
        if (animators.isEmpty()) return null
        return AnimatorSet().apply {
            playSequentially(animators)
            addListener(object : AnimatorListenerAdapter() {
                // Also runs on cancel, since Animator.cancel ends the set, so the view never stays
                // hidden. With mode 1 the old text fades to 0 and then jumps back to the new text
                // at alpha 1.
                override fun onAnimationEnd(animation: Animator) {
                    view.text = endText
                    view.alpha = 1f
                }
            })
        }
    }

    private companion object {
        const val PROPNAME_TEXT = "transition:TitleTransition:text"
        const val MODE_OUT = 1
        const val MODE_IN = 2
        const val MODE_OUT_IN = MODE_OUT or MODE_IN
    }
}
