/*
 * Receives Material slider value changes, casts the source to Slider, and passes it to the static
 * s_2.a_2.e together with the value, the user flag and the two objects captured at construction.
 */
package com.qualevan.beagle.core.list.cells;

import com.google.android.material.slider.BaseOnChangeListener;
import com.google.android.material.slider.Slider;

public final class q_2 implements BaseOnChangeListener {
    public final s_2.a_2 a;
    public final s_2 b;

    public q_2(s_2.a_2 target, s_2 cell) {
        this.a = target;
        this.b = cell;
    }

    @Override
    public final void onValueChange(Object obj, float value, boolean fromUser) {
        // The cast assumes the listener is only registered on a Slider; any other source throws
        // ClassCastException.
        b((Slider) obj, value, fromUser);
    }

    public final void b(Slider slider, float value, boolean fromUser) {
        s_2.a_2.e(this.a, this.b, slider, value, fromUser);
    }
}
