/*
 * Implements a custom toolbar that switches between a drawer mode (drawer icon and search field
 * shown, option buttons hidden) and a back mode (back icon shown, search field and switcher
 * hidden) and reports taps to one listener. The constructor reads an icon and a title from styled
 * attributes, tints the icons from a brand colour hint, and applies the brand flags for office
 * branding and MLS switching. When switching is enabled, a picker opens a popup of active MLS
 * entries and posts an MlsChangedEvent for a new pick, and applyMls puts an entry's logo, picker
 * text and title on screen. The stored title is shared state: drawer mode shows it again, while
 * showOfficeName and applyMls overwrite it. Back mode and its title survive instance-state save
 * and restore through a Bundle.
 */
package com.aldevex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.aldevex.R;
import com.aldevex.models.MLS;
import com.aldevex.util.DrawableUtil;
import com.aldevex.util.MlsSwitcher;

import java.util.List;

import app.brand.BrandConfig;
import events.EventBus;
import events.MlsChangedEvent;

public class NavigationBar extends RelativeLayout {

    /**
     * These values are set as view tags on the option buttons, and setButtonVisible finds each
     * button through findViewWithTag.
     */
    public static enum NavBarButtonType {
        RefineSearch,
        SwitchMls,
    }

    /**
     * The contact button triggers either onBackClicked or onContactClicked, depending on
     * isBackNavigation at the moment of the tap.
     */
    public interface NavigationBarListener {
        void onSearchClicked();
        void onContactClicked();
        void onBackClicked();
    }
    private NavigationBarListener listener;

    private ImageView navigationIcon;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView contactImage;
    private Drawable drawerDrawable;
    private Drawable backDrawable;
    private View searchView;
    private LinearLayout optionsLayout;
    /**
     * Becomes true in setBackNavigation and false in showDrawerNavigation; it picks the listener
     * callback for the contact button and is saved with the instance state.
     */
    private boolean isBackNavigation;
    /**
     * True only while updateTitleVisibility has hidden the contact image to make room for a logo,
     * so a later call without a logo can show it again.
     */
    private boolean contactHiddenByLogo;
    /**
     * Saved by enum name in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private NavBarButtonType buttonType;

    /**
     * The title that drawer mode shows; it starts as the XML title and is replaced by
     * showOfficeName (brand name) and applyMls (office code).
     */
    private String title;

    public NavigationBar(Context context, AttributeSet attrs) {
        // Wraps the context in the light action-bar theme before any attributes are resolved, so
        // the default style comes from that theme.
        this(new ContextThemeWrapper(context, R.style.Material_ActionBar_Light), attrs, R.attr.navigationBarStyle);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationBar, defStyleAttr, 0);
        // The navIcon attribute becomes the contact image, not the navigation icon, as the
        // initViews parameter name shows.
        Drawable icon = a.getDrawable(R.styleable.NavigationBar_navIcon);
        String title = a.getString(R.styleable.NavigationBar_navTitle);
        a.recycle();

        initViews(context, icon, title);
    }

    public void setNavigationBarListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    /**
     * Grows the height and the top padding by the same amount, so the content keeps its height
     * below the added space; for example, a height of 56 and top padding 0 with px 24 become 80
     * and 24. This needs layout params to exist already.
     */
    public void adjustHeight(int px) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height += px;
        setLayoutParams(params);
        setPadding(getPaddingLeft(), getPaddingTop() + px, getPaddingRight(),
                getPaddingBottom());
    }

    public void setIconTranslation(float offset) {
        if (navigationIcon != null) {
            // Shifts the icon left by half its width times offset; for example, offset 1 on a 48
            // px icon gives -24, and offset 0 puts it back.
            float xPos = -offset * 0.5f * navigationIcon.getWidth();
            navigationIcon.setTranslationX(xPos);
        }
    }

    public void setTitle(String title) {
        setTitles(title, null);
    }

    /**
     * A null title shows as empty text. A null or empty subtitle hides the subtitle view, so
     * setTitle always collapses it.
     */
    public void setTitles(CharSequence title, CharSequence subtitle) {
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }

        if (subtitleView != null) {
            if (subtitle == null || subtitle.length() == 0) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            }
        }
    }

    public void hideContactImage() {
        if (contactImage != null) {
            contactImage.setVisibility(View.GONE);
            // Clearing the flag keeps updateTitleVisibility from showing this image again later.
            contactHiddenByLogo = false;
        }
    }

    public void setOptionsLayoutHidden(boolean hidden) {
        if (optionsLayout != null) {
            optionsLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void showDrawerNavigation() {
        // The whole mode switch is skipped when the layout has no title view; setBackNavigation
        // uses the same guard.
        if (titleView != null) {
            // Puts back the stored title in place of any title shown in back mode.
            setTitle(title);

            setChildrenHidden(true);

            if (searchView != null) {
                searchView.setVisibility(View.VISIBLE);
            }

            if (navigationIcon != null) {
                navigationIcon.setImageDrawable(drawerDrawable);
                navigationIcon.setTag("ic_drawer");
            }

            // Shows the switcher button again and reapplies the current MLS, because
            // setChildrenHidden(true) hides every option child, including the switcher button.
            if (BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled")) {
                setButtonVisible(NavBarButtonType.SwitchMls, true);
                applyMls(MlsSwitcher.getInstance().getCurrentMlsEntry());
            }

            // From now on the contact button calls onContactClicked.
            isBackNavigation = false;
        }
    }

    public void setBackNavigation(String title) {
        if (titleView != null) {
            setTitle(title);

            // Shows only the options container; its children keep whatever visibility
            // setChildrenHidden gave them.
            setOptionsLayoutHidden(false);

            // False hides the logo and shows the title container and office name again, plus the
            // contact image if it was hidden for a logo.
            updateTitleVisibility(false);

            setButtonVisible(NavBarButtonType.SwitchMls, false);
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }

            if (navigationIcon != null) {
                // Stops any running animation on the icon before its drawable is swapped.
                navigationIcon.clearAnimation();
                navigationIcon.setImageDrawable(backDrawable);
                navigationIcon.setTag("ic_back");
            }

            // From now on the contact button calls onBackClicked.
            isBackNavigation = true;
        }
    }

    public void setBackNavigation(int titleResource) {
        // A resource id of 0 is ignored, and the mode stays as it is.
        if (titleResource != 0) {
            setBackNavigation(getResources().getString(titleResource));
        }
    }

    public void setButtonVisible(NavBarButtonType type, boolean isVisible) {
        if (optionsLayout != null) {
            // The tag is matched by equality with the enum value; a tagged view that is not an
            // ImageView would make this cast throw.
            ImageView button = (ImageView) optionsLayout.findViewWithTag(type);
            if (button != null) {
                button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void applyMls(MLS mls) {
        // A null entry leaves everything unchanged.
        if (mls != null) {
            setTitleLogoUrl(mls.getOfficeUrl());
            setMlsPickerText(mls.getName());
            // Passes the office code as the brand text and the office city as the switcher text.
            // The title field is written only after this call, so an empty code or city falls back
            // to the title stored before.
            updateTitleText(mls.getOfficeCode(), mls.getOfficeCity());
            // The logo replaces the title only when the entry has a non-empty office URL.
            updateTitleVisibility(!TextUtils.isEmpty(mls.getOfficeUrl()));
            title = mls.getOfficeCode();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showMlsMenu(View anchor) {
        final PopupMenu popup = new PopupMenu(getContext(), anchor);

        // Captured once when the menu opens; the click handler compares the picked item against
        // this value.
        final int currentId = MlsSwitcher.getInstance().getCurrentMlsId();
        String menuItemFormat = anchor.getContext().getString(R.string.mls_change_menu_item_format);

        Menu menu = popup.getMenu();
        menu.clear();

        List<MLS> mlsList = MlsSwitcher.getInstance().getActiveMlsList();
        for (MLS mls : mlsList) {
            String title = String.format(
                    menuItemFormat,
                    mls.getName(), mls.getAnnotationCount());
            // The item id is the MLS id, which lets the click handler recover the chosen entry.
            MenuItem item = menu.add(Menu.NONE, mls.getId(), Menu.NONE, title);
            if (mls.getId() == currentId) {
                item.setChecked(true);
            }
        }
        // Makes the group single-choice checkable, so the current entry shows a check mark.
        menu.setGroupCheckable(Menu.NONE, true, true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Picking the current entry does nothing, and returning false leaves the click
                // unconsumed.
                if (item.getItemId() != currentId) {
                    onMlsSelected(item.getItemId());
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * The default reaction posts the change on the event bus; a subclass may override this.
     */
    protected void onMlsSelected(int mlsId) {
        EventBus.post(new MlsChangedEvent(mlsId));
    }

    /**
     * Changes every direct child of the options layout but not the layout itself.
     */
    private void setChildrenHidden(boolean isHidden) {
        if (optionsLayout != null) {
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                View child = optionsLayout.getChildAt(i);
                if (child != null) {
                    child.setVisibility(isHidden ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    private void initViews(Context context, Drawable contactIcon, String title) {
        RelativeLayout.inflate(context, R.layout.view_navigation_bar, this);

        // skip the remaining setup in the layout editor preview
        if (isInEditMode()) {
            return;
        }

        optionsLayout = findViewById(R.id.nav_options);

        // The default tint is the title text colour. A hint that is exactly "Light" (compared
        // case-sensitively) switches it to black.
        int tintColor = ContextCompat.getColor(context, R.color.default_title_text_color);

        BrandConfig brand = BrandConfig.getInstance();
        String colorHint = brand.getString("mraLightDarkHeaderColorHint");
        if (colorHint != null && colorHint.equals("Light")) {
            tintColor = ContextCompat.getColor(context, android.R.color.black);
        }

        // The back drawable is built here even when the layout has no navigation icon.
        backDrawable = DrawableUtil.getTintedDrawable(context, R.drawable.ic_navigation_back, tintColor);

        titleView = findViewById(R.id.nav_title_text);
        if (titleView != null) {
            // The XML title is stored only when a title view exists.
            this.title = title;
            titleView.setText(title);
        }

        subtitleView = findViewById(R.id.nav_subtitle_text);

        navigationIcon = findViewById(R.id.navigation_icon);
        if (navigationIcon != null) {
            drawerDrawable = DrawableUtil.getTintedDrawable(context, R.drawable.ic_navigation_drawer,tintColor);
            navigationIcon.setImageDrawable(drawerDrawable);
            navigationIcon.setTag("ic_drawer");
        }

        contactImage = findViewById(R.id.nav_contact_image);
        if (contactImage != null) {
            if (contactIcon != null) {
                contactImage.setImageDrawable(contactIcon);
            }

            // With hideNavTitle set, the contact image sizes to its content and the title
            // container is hidden.
            boolean hideNavTitle = brand.getBoolean("hideNavTitle");
            if (hideNavTitle) {
                ViewGroup.LayoutParams params = contactImage.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                contactImage.setLayoutParams(params);

                View titleContainer = findViewById(R.id.nav_title_container);
                if (titleContainer != null) {
                    titleContainer.setVisibility(View.GONE);
                }
            }
        }

        searchView = findViewById(R.id.nav_search);
        // The search view is cast to TextView, so the layout must provide a TextView with this id.
        if (searchView != null) {
            ((TextView) searchView).setTextColor(tintColor);

            searchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchClicked();
                    }
                }
            });
        }

        // This runs before the switching block, so applyMls can replace the brand-name title with
        // an office code.
        if (brand.getBoolean("mraOfficeBrandingEnabled")) {
            hideContactImage();
            showOfficeName();
        }

        if (brand.getBoolean("mraMlsSwitchingEnabled")) {
            setupMlsPicker();

            applyMls(MlsSwitcher.getInstance().getCurrentMlsEntry());
        }

        // One button serves as both the contact action and the back action, and isBackNavigation
        // picks between them.
        View contactButton = findViewById(R.id.nav_contact);
        if (contactButton != null) {
            contactButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (isBackNavigation) {
                            listener.onBackClicked();
                        } else {
                            listener.onContactClicked();
                        }
                    }
                }
            });
        }
    }

    private void setupMlsPicker() {
        // The picker is shown and wired only here, so it appears only when MLS switching is
        // enabled.
        View picker = findViewById(R.id.nav_mls_picker);
        if (picker != null) {
            picker.setVisibility(View.VISIBLE);
            picker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMlsMenu(v);
                }
            });
        }
    }

    private void showOfficeName() {
        View officeName = findViewById(R.id.nav_office_name);
        if (officeName != null) {
            officeName.setVisibility(View.VISIBLE);
        }
        // The brand name becomes the stored title that drawer mode shows.
        title = BrandConfig.getInstance().getBrandName();
    }

    private void updateTitleVisibility(boolean hasLogo) {
        // Shows the logo in place of the title container and office name, or the other way round
        // when there is no logo.
        WebImage titleWebImage = findViewById(R.id.nav_title_logo);
        if (titleWebImage != null) titleWebImage.setVisibility(hasLogo ? View.VISIBLE : View.GONE);

        // A contact image that is already GONE, for example one hidden by office branding, stays
        // hidden. Only a visible image, or one hidden here for the logo, is swapped against the logo.
        if (contactImage != null && (contactImage.getVisibility() != View.GONE || contactHiddenByLogo)) {
            contactImage.setVisibility(hasLogo ? View.GONE : View.VISIBLE);
            contactHiddenByLogo = hasLogo;
        }

        View titleContainer = findViewById(R.id.nav_title_container);
        if (titleContainer != null) titleContainer.setVisibility(hasLogo ? View.GONE : View.VISIBLE);

        View officeName = findViewById(R.id.nav_office_name);
        if (officeName != null) officeName.setVisibility(hasLogo ? View.GONE : View.VISIBLE);
    }

    private void updateTitleText(CharSequence brand, CharSequence switcher) {
        // Either value being empty falls back to the stored title with no switcher text; for
        // example, code "ABC" with an empty city shows the stored title instead of "ABC".
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(switcher)) {
            brand = title;
            switcher = "";
        }

        if (titleView != null) {
            titleView.setText(brand);
        } else {
            // Without a title view, the office name shows the brand text only when the city is
            // non-empty, and otherwise shows the configured brand name.
            TextView officeName = findViewById(R.id.nav_office_name);
            if (officeName != null) {
                if (!TextUtils.isEmpty(switcher)) officeName.setText(brand);
                else officeName.setText(BrandConfig.getInstance().getBrandName());
            }
        }
    }

    private void setTitleLogoUrl(String url) {
        WebImage titleLogo = findViewById(R.id.nav_title_logo);
        // An empty URL leaves whatever logo is already loaded.
        if (titleLogo != null && !TextUtils.isEmpty(url)) {
            titleLogo.loadImage(url);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a Bundle together with the title text, the back-mode flag
        // and the button type.
        Bundle b = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        b.putParcelable("instanceState", superState);
        b.putString("restoreTitleText", getViewText(titleView));
        b.putBoolean("restoreIsBackNavigation", isBackNavigation);
        // The button type is saved by enum name, or as "" when it is null.
        b.putString("restoreButtonType", buttonType != null ? buttonType.toString() : "");
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle goes to the superclass unchanged.
        Parcelable superState = state;

        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            superState = b.getParcelable("instanceState");

            isBackNavigation = b.getBoolean("restoreIsBackNavigation");
            // Only back mode is restored; drawer mode keeps its state from construction.
            if (isBackNavigation) {
                String buttonTypeRaw = b.getString("restoreButtonType");
                if (!TextUtils.isEmpty(buttonTypeRaw)) {
                    // valueOf accepts only an exact constant name; the name saved by
                    // onSaveInstanceState comes from toString, which matches it.
                    buttonType = NavBarButtonType.valueOf(buttonTypeRaw);
                }

                setBackNavigation(b.getString("restoreTitleText"));
            }
        }
        // The superclass always gets its own unwrapped state, never this Bundle.
        super.onRestoreInstanceState(superState);
    }

    private String getViewText(View view) {
        // Returns null for a null view or one that is not a TextView.
        if (view != null && view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return null;
    }

    private void setMlsPickerText(CharSequence text) {
        TextView text2 = findViewById(R.id.btn_mls_picker_text);
        if (text2 != null) {
            text2.setText(text);
        }
    }

}
