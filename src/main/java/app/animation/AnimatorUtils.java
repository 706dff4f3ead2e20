package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AnimatorUtils {

    /**
     * Tries to combine {@code additional} with {@code original}. If any is null then the non-null
     * supplied will be returned. If both are non-null then an {@link AnimatorSet} will be returned
     * that plays both.
     */
    public static Animator combine(Animator original, Animator additional) {
        // When both arguments are null this returns null. No AnimatorSet is created unless both
        // are non-null.
        if (original == null) {
            return additional;
        } else if (additional == null) {
            return original;
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            // Both animators start together, and the set ends only when the longer one finishes.
            animatorSet.playTogether(original, additional);
            return animatorSet;
        }
    }
}
