/*
 * Shows a property on a map screen with three tabs (normal map, hybrid map, Street View) and five
 * toggleable amenity categories whose markers are drawn on the map fragment. Tab selection drives
 * setMapType and setStreetViewPanelVisible, which swap the amenity buttons for the Street View
 * panel and replay any Street View warnings the StreetViewFragment callbacks have recorded.
 * Amenity data is fetched by an AmenitiesLoader started in onResume and cancelled in onPause, kept
 * in a SparseArray keyed by category index 0–4, and written to and read from the saved-instance
 * Bundle under one key per category. Whenever data arrives or the selection changes,
 * updateFragmentAmenities merges the selected categories and hands them to the map fragment.
 */
package com.aldevex.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.aldevex.R;
import com.aldevex.fragments.DetailsMapFragment;
import com.aldevex.fragments.StreetViewFragment;
import com.aldevex.listingdetails.models.AmenityData;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

import tasks.TaskUtils;
import amenities.AmenitiesLoader;
import logging.Logger;

public class ListingDetailsMapActivity extends BaseActivity implements StreetViewFragment.StreetViewListener {
    /**
     * Starts at -1 so the first tab selection never matches it and always applies its map type and
     * panel state.
     */
    private int selectedTabIndex = -1;

    private boolean showStreetView;
    private String amenitiesUrl;
    private ArrayList<Integer> selectedAmenityTypes;
    private DetailsMapFragment mapFragment;
    private AmenitiesLoader amenitiesLoader;
    /**
     * Amenity lists keyed by category index (0 coffee, 1 food, 2 fun, 3 schools, 4 shopping); null
     * means nothing is loaded yet, which is what makes loadAmenities start a fetch.
     */
    private SparseArray<ArrayList<AmenityData>> amenitiesByType;
    /**
     * Sticky Street View results reported by the fragment callbacks; they are remembered even
     * while another tab is showing so the warnings can reappear when the Street View tab is
     * selected again.
     */
    private boolean streetViewInaccurate;
    private boolean noStreetViewAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean nsvVisible = false;

        setForceLandscape(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details_map);

        // Both the extras and the parcelable annotation are required; without them an error is
        // shown and the rest of setup is skipped.
        final Bundle extras = getIntent().getExtras();
        HomeAnnotation annotation = extras != null ? (HomeAnnotation) extras.getParcelable("com.aldevex.ANNOTATION") : null;
        if(extras == null || annotation == null) {
            showError("There was a problem with loading the property data. Please try again.", true);
            return;
        }

        // Initial map type from the caller; on recreation it is replaced by the live fragment's
        // type so the matching tab is reselected.
        int mapType = extras.getInt("mapType");
        amenitiesUrl = extras.getString("amenitiesUrl");

        // Recreation path: the FragmentManager restores the fragments itself, so only activity
        // state is read back from the Bundle.
        if(savedInstanceState != null) {
            selectedAmenityTypes = savedInstanceState.getIntegerArrayList("stateSelectedAmenities");
            showStreetView = savedInstanceState.getBoolean("showStreetView", false);

            // Each category is read from its own key and only non-null lists are stored, so a
            // partial save still restores the categories that were present.
            amenitiesByType = new SparseArray<>();
            restoreAmenities(savedInstanceState, "stateAmenityCoffee", 0);
            restoreAmenities(savedInstanceState, "stateAmenityFood", 1);
            restoreAmenities(savedInstanceState, "stateAmenityFun", 2);
            restoreAmenities(savedInstanceState, "stateAmenitySchools", 3);
            restoreAmenities(savedInstanceState, "stateAmenityShopping", 4);

            // With no category restored the map is reset to null so onResume fetches amenities
            // again instead of drawing an empty set.
            if(amenitiesByType.size() == 0) {
                amenitiesByType = null;
            }

            mapFragment = (DetailsMapFragment) getSupportFragmentManager().findFragmentByTag(DetailsMapFragment.TAG);
            if(mapFragment != null) {
                mapType = mapFragment.getMapType();
            }

            nsvVisible = savedInstanceState.getBoolean("stateNoStreetViewVisible", false);
            streetViewInaccurate = savedInstanceState.getBoolean("stateStreetViewInaccurate", false);
            noStreetViewAvailable = savedInstanceState.getBoolean("stateNoStreetViewAvailable", false);
        } else {
            // New instance, so specify the map and Street View fragments. For orientation changes,
            // we let the FragmentManager recreate the fragments

            showStreetView = extras.getBoolean("showStreetView", false);
            // Fresh start: category 0 (coffee) is preselected when the caller asks for default
            // amenities.
            selectedAmenityTypes = new ArrayList<>();
            if(extras.getBoolean("showDefaultAmenities", false)) {
                selectedAmenityTypes.add(0);
            }

            mapFragment = DetailsMapFragment.newInstance(annotation);
            StreetViewFragment svFragment = StreetViewFragment.newInstance(annotation);

            // Both fragments are added in one transaction under their tags, which is how the
            // recreation path and updateFragmentAmenities find them again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_container, mapFragment, DetailsMapFragment.TAG)
                    .add(R.id.street_view_container, svFragment, StreetViewFragment.TAG)
                    .show(mapFragment)
                    .commit();
        }

        // Boundaries come from the extras on every creation, so they are handed to the map
        // fragment on both the fresh and the restored path.
        ArrayList boundaries = extras.getParcelableArrayList("propertyBoundaries");
        if(boundaries != null) {
            mapFragment.setBoundaries(boundaries);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        findViewById(R.id.inaccurate_street_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInaccurateStreetViewWarning(false);
            }
        });

        setupAmenityButtons();

        // Pushes the toolbar, and in landscape the amenity column, below the status bar by the top
        // system inset.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int top = insets.getSystemWindowInsetTop();
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
                llp.topMargin += top;
                toolbar.setLayoutParams(llp);

                if(getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    View container = findViewById(R.id.amenity_type_container);
                    container.setPadding(container.getPaddingLeft(), container.getPaddingTop() + top,
                            container.getPaddingRight(), container.getPaddingBottom());
                }
                // The listener removes itself after the first call, so the += adjustments to
                // margin and padding are applied once instead of growing with every insets pass.
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), null);
                return insets;
            }
        });

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs 0 and 1 pick the normal or hybrid map and hide the Street View panel; tab 2
                // shows the panel. setMapType runs before setStreetViewPanelVisible, so it still
                // sees showStreetView as true when leaving Street View.
                switch(tab.getPosition()) {
                    case 0:
                        if(selectedTabIndex != 0) {
                            setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            setStreetViewPanelVisible(false);
                            if(!showStreetView) {
                                updateAmenities(false);
                            }
                        }
                        break;
                    case 1:
                        if(selectedTabIndex != 1) {
                            setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            setStreetViewPanelVisible(false);
                            if(!showStreetView) {
                                updateAmenities(false);
                            }
                        }
                        break;
                    case 2:     // Street View
                        if(selectedTabIndex != 2) {
                            setStreetViewPanelVisible(true);
                        }
                        break;
                }
                // Recorded after the switch so the comparisons above see the previous tab.
                selectedTabIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection runs the same logic; the selectedTabIndex checks make it a no-op
                // when nothing changed, and they let the initial select() on an already-selected
                // tab still apply its state.
                onTabSelected(tab);
            }
        });
        // Street View takes priority. Otherwise the hybrid type opens tab 1, and any other map type
        // opens tab 0.
        TabLayout.Tab initialTab;
        if(showStreetView) {
            initialTab = tabLayout.getTabAt(2);     // Street View
        } else if(mapType != GoogleMap.MAP_TYPE_HYBRID) {
            initialTab = tabLayout.getTabAt(0);
        } else {
            initialTab = tabLayout.getTabAt(1);
        }
        if(initialTab != null) {
            initialTab.select();
        }

        // Applied last so a restored "no Street View" notice is not cleared by the initial tab
        // selection, which may hide it.
        setNoStreetViewVisible(nsvVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any fetch in progress so its callback does not update the screen while the
        // activity is paused.
        TaskUtils.cancel(amenitiesLoader, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume but only fetches when amenitiesByType is still null, so loaded or
        // restored data is reused.
        loadAmenities();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("showStreetView", showStreetView);
        // Read from the view rather than a field, so the notice's current visibility is what gets
        // restored in onCreate.
        outState.putBoolean("stateNoStreetViewVisible",
                findViewById(R.id.no_street_view).getVisibility() == View.VISIBLE);
        outState.putBoolean("stateNoStreetViewAvailable", noStreetViewAvailable);
        outState.putBoolean("stateStreetViewInaccurate", streetViewInaccurate);

        outState.putIntegerArrayList("stateSelectedAmenities", selectedAmenityTypes);
        // Per-category lists are written only once amenities exist; onCreate treats their absence
        // as "not loaded".
        if(amenitiesByType != null) {
            saveAmenities(outState, "stateAmenityCoffee", 0);
            saveAmenities(outState, "stateAmenityFood", 1);
            saveAmenities(outState, "stateAmenityFun", 2);
            saveAmenities(outState, "stateAmenitySchools", 3);
            saveAmenities(outState, "stateAmenityShopping", 4);
        }
    }

    /**
     * Callback from StreetViewFragment; the flag is kept for later tab switches and the notice is
     * shown immediately only while the Street View panel is up.
     */
    @Override
    public void onStreetViewUnavailable() {
        noStreetViewAvailable = true;
        if(showStreetView) {
            setNoStreetViewVisible(true);
        }
    }

    /**
     * Same pattern as onStreetViewUnavailable, for a viewpoint too far from the property.
     */
    @Override
    public void onViewpointFar() {
        streetViewInaccurate = true;
        if(showStreetView) {
            showInaccurateStreetViewWarning(true);
        }
    }

    /**
     * Stores a restored list under its category index, leaving categories with no saved key absent
     * from the map.
     */
    private void restoreAmenities(Bundle savedInstanceState, String stateKey, int amenityType) {
        ArrayList<AmenityData> amenityData = savedInstanceState.getParcelableArrayList(stateKey);
        if(amenityData != null) {
            amenitiesByType.put(amenityType, amenityData);
        }
    }

    /**
     * Copies the category's list into a new ArrayList before putting it into the Bundle.
     */
    private void saveAmenities(Bundle outState, String stateKey, int amenityType) {
        outState.putParcelableArrayList(stateKey, new ArrayList<>(amenitiesByType.get(amenityType)));
    }

    /**
     * Shows or hides the warning and fades the toolbar container's background between transparent
     * and the warning color over 450 ms.
     */
    private void showInaccurateStreetViewWarning(boolean visible) {
        final View container = findViewById(R.id.toolbar_container);
        final View warning = findViewById(R.id.inaccurate_street_view);
        if(warning == null || container == null) {
            return;
        }

        int currentVisible = warning.getVisibility();
        warning.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Animates only on a real change between GONE and VISIBLE; for example a call with true
        // while the warning is already VISIBLE, or INVISIBLE, just sets visibility without a color
        // fade.
        if(visible && currentVisible == View.GONE || !visible && currentVisible == View.VISIBLE) {
            int start = ContextCompat.getColor(this, visible ?
                    android.R.color.transparent : R.color.details_street_view_warning_color);
            int end = ContextCompat.getColor(this, visible ?
                    R.color.details_street_view_warning_color : android.R.color.transparent);
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
            animator.setDuration(450);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    container.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * When leaving Street View the map fragment is passed in directly so its amenity markers are
     * redrawn for the new map type.
     */
    private void setMapType(int mapType) {
        mapFragment.setMapType(mapType);
        if(showStreetView) {
            updateFragmentAmenities(mapFragment, false);
        }
    }

    private void setNoStreetViewVisible(boolean visible) {
        View nsv = findViewById(R.id.no_street_view);
        if(nsv != null) {
            nsv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The Street View container becomes INVISIBLE rather than GONE when hidden, while the amenity
     * column is GONE whenever the panel is showing.
     */
    private void setStreetViewPanelVisible(boolean visible) {
        findViewById(R.id.amenity_type_container).setVisibility(visible ? View.GONE : View.VISIBLE);
        findViewById(R.id.street_view_container).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // Hiding the panel clears both warnings; showing it replays the inaccurate-view warning if
        // recorded, otherwise the no-Street-View notice, never both.
        if(!visible) {
            // Clear all warnings
            if(findViewById(R.id.inaccurate_street_view).getVisibility() == View.VISIBLE) {
                showInaccurateStreetViewWarning(false);
            }
            setNoStreetViewVisible(false);
        } else if(streetViewInaccurate) {
            showInaccurateStreetViewWarning(true);
        } else if(noStreetViewAvailable) {
            setNoStreetViewVisible(true);
        }

        // Updated last, after the warning logic and any caller checks that depended on the old
        // value.
        showStreetView = visible;
    }

    private void setupAmenityButtons() {
        setupAmenityButton(findViewById(R.id.btn_details_coffee), 0);
        setupAmenityButton(findViewById(R.id.btn_details_food), 1);
        setupAmenityButton(findViewById(R.id.btn_details_fun), 2);
        setupAmenityButton(findViewById(R.id.btn_details_schools), 3);
        setupAmenityButton(findViewById(R.id.btn_details_shopping), 4);
    }

    /**
     * The category index is kept in the view tag and the selected state mirrors
     * selectedAmenityTypes, so restored selections are highlighted on recreation.
     */
    private void setupAmenityButton(final View button, int buttonType) {
        button.setSelected(selectedAmenityTypes.contains(buttonType));
        button.setTag(buttonType);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = !button.isSelected();

                button.setSelected(selected);
                if(selected) {
                    //noinspection SuspiciousMethodCalls
                    selectedAmenityTypes.add((Integer) button.getTag());
                } else {
                    // Removes by the boxed Integer tag, so List.remove(Object) deletes the value
                    // rather than the element at that index.
                    selectedAmenityTypes.remove(button.getTag());
                }

                updateAmenities(true);
            }
        });
    }

    /**
     * Does nothing until amenities are loaded; otherwise concatenates the lists of every selected
     * category and passes them to the map fragment.
     */
    private void updateFragmentAmenities(Fragment fragment, boolean animate) {
        if(amenitiesByType == null) {
            return;
        }

        List<AmenityData> amenities = new ArrayList<>();
        for(int amenityType : selectedAmenityTypes) {
            amenities.addAll(amenitiesByType.get(amenityType));
            animate = true;
        }

        // A null fragment means "look it up by tag", which is how updateAmenities calls this.
        if(fragment == null) {
            fragment = getSupportFragmentManager().findFragmentByTag(DetailsMapFragment.TAG);
        }
        if(fragment instanceof DetailsMapFragment) {
            ((DetailsMapFragment) fragment).showAmenityMarkers(amenities, animate);
        }
    }

    private void updateAmenities(boolean animate) {
        updateFragmentAmenities(null, animate);
    }

    /**
     * The snackbar stays until the user acts; Retry resets the data to null so loadAmenities will
     * start a new fetch.
     */
    private void showAmenitiesError() {
        Snackbar.make(findViewById(R.id.coordinator_layout), "Amenities Failed to Load",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        amenitiesByType = null;
                        loadAmenities();
                    }
                })
                .show();
    }

    /**
     * Each fetch creates a new loader and stores it in amenitiesLoader so onPause can cancel it.
     */
    private void loadAmenities() {
        if(amenitiesByType == null) {
            amenitiesLoader = new AmenitiesLoader(amenitiesUrl, new AmenitiesLoader.Callback() {
                @Override
                public void onError(Exception e) {
                    Logger.d("Unable to load amenities", e);

                    showAmenitiesError();
                }

                @Override
                public void onLoaded(SparseArray<ArrayList<AmenityData>> amenities) {
                    // Stores the result and redraws the markers for whichever categories are
                    // currently selected.
                    amenitiesByType = amenities;
                    updateAmenities(false);
                }
            });
            amenitiesLoader.execute();
        }
    }
}
