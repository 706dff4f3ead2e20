/*
 * Sets up the list animator once, in its constructor; every other animation is inherited unchanged
 * from DefaultItemAnimator.
 */
package animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates the property list's rows as they are added, moved and removed; a changed row is redrawn
 * in place, without a cross-fade, so its photo does not flicker when the listing updates.
 */
public class PropertyItemAnimator extends DefaultItemAnimator {

    public PropertyItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
