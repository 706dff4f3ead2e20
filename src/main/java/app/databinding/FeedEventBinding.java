/*
 * Abstract binding for a feed event layout. It exposes the layout's views as public final fields,
 * each set once by the constructor, and holds two variables: the event item and a click handler
 * typed on FeedUIItem. The setters are abstract, so how those variables reach the views is decided
 * by a concrete binding; no binding logic runs here.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.components.IndefinitePagerIndicator;

import ui.ItemClickHandler;

public abstract class FeedEventBinding extends ViewDataBinding {
  public final Barrier topBarrier;

  public final Barrier bottomBarrier;

  public final MaterialButton primaryButton;

  public final MaterialButton secondaryButton;

  public final TextView headerText;

  public final Guideline startGuideline;

  public final Guideline middleGuideline;

  public final Guideline endGuideline;

  public final ViewPager2 pager;

  /**
   * The indicator is a separate view from the pager, and nothing in this class links the two.
   */
  public final IndefinitePagerIndicator pagerIndicator;

  public final TextView titleText;

  public final TextView bodyText;

  public final TextView dateText;

  public final MapView mapView;

  public final FrameLayout mapContainer;

  public final Chip chip;

  public final TextView chipLabel;

  public final Space spacer;

  public final TextView footerText;

  public final TextView captionText;

  /**
   * The event currently shown; protected so a concrete binding can read it while binding.
   */
  protected FeedUIItem.FeedEventItem mEventItem;

  /**
   * Typed on FeedUIItem rather than FeedEventItem, so any handler for feed items in general fits
   * here.
   */
  protected ItemClickHandler<FeedUIItem> mFeedItems;

  protected FeedEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier topBarrier, Barrier bottomBarrier, MaterialButton primaryButton,
      MaterialButton secondaryButton, TextView headerText, Guideline startGuideline,
      Guideline middleGuideline, Guideline endGuideline, ViewPager2 pager,
      IndefinitePagerIndicator pagerIndicator, TextView titleText, TextView bodyText,
      TextView dateText, MapView mapView, FrameLayout mapContainer, Chip chip, TextView chipLabel,
      Space spacer, TextView footerText, TextView captionText) {
    // _localFieldCount tells ViewDataBinding how many observable fields the concrete binding
    // tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.topBarrier = topBarrier;
    this.bottomBarrier = bottomBarrier;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.headerText = headerText;
    this.startGuideline = startGuideline;
    this.middleGuideline = middleGuideline;
    this.endGuideline = endGuideline;
    this.pager = pager;
    this.pagerIndicator = pagerIndicator;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.dateText = dateText;
    this.mapView = mapView;
    this.mapContainer = mapContainer;
    this.chip = chip;
    this.chipLabel = chipLabel;
    this.spacer = spacer;
    this.footerText = footerText;
    this.captionText = captionText;
  }

  /**
   * What a new value does to the views is left to the concrete binding that implements these
   * setters.
   */
  public abstract void setEventItem(FeedUIItem.FeedEventItem eventItem);

  public abstract void setFeedItems(ItemClickHandler<FeedUIItem> feedItems);
}
