/*
 * An immutable bus event for a tapped navigation menu button, with its navigate and selected
 * flags.
 */
package events;

import com.aldevex.views.NavigationMenuView;

/**
 * Posted when a navigation menu button is tapped: the button, whether the screen should navigate to
 * it, and whether it is now selected (a reset of the current state).
 */
public class NavigationButtonEvent {
    private final NavigationMenuView.MenuButton button;
    private final boolean selected;
    private final boolean navigate;

    /**
     * The arguments come as navigate then selected, not in field order, so swapping them at a call
     * site swaps their meanings.
     */
    public NavigationButtonEvent(NavigationMenuView.MenuButton button, boolean navigate, boolean selected) {
        this.button = button;
        this.selected = selected;
        this.navigate = navigate;
    }

    public NavigationMenuView.MenuButton getButton() {
        return button;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean shouldNavigate() {
        return navigate;
    }
}
