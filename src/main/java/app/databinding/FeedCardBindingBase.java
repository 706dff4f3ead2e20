/*
 * Keeps final references to a feed card's views: title, subtitle, icon, badge image and badge
 * text, plus the constraint barrier and four guidelines. It also holds protected slots for a
 * tutorial item and its click handlers, which subclasses fill and read when binding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;
import ui.ItemClickHandler;

public abstract class FeedCardBindingBase extends ViewDataBinding {
  public final androidx.constraintlayout.widget.Barrier barrier;
  public final android.widget.TextView titleText;
  public final android.widget.TextView subtitleText;
  public final android.widget.ImageView iconView;
  public final androidx.constraintlayout.widget.Guideline startGuideline;
  public final androidx.constraintlayout.widget.Guideline topGuideline;
  public final androidx.constraintlayout.widget.Guideline endGuideline;
  public final androidx.constraintlayout.widget.Guideline bottomGuideline;
  public final android.widget.ImageView badgeIcon;
  public final android.widget.TextView badgeText;

/**
 * Both slots start null until a subclass stores values, and this class itself never reads them.
 */
protected com.aldevex.activityfeed.vm.FeedUIItem.FeedTutorialItem item;
protected ItemClickHandler<FeedUIItem.FeedTutorialItem> itemHandlers;

  /**
   * Each view argument is stored as given. The barrier and guidelines are layout helpers that draw
   * nothing, but they are kept so subclasses can reach them.
   */
  protected FeedCardBindingBase(final Object bindingComponent, final View root, final int localFieldCount
  , androidx.constraintlayout.widget.Barrier barrier, android.widget.TextView titleText
  , android.widget.TextView subtitleText, android.widget.ImageView iconView
  , androidx.constraintlayout.widget.Guideline startGuideline
  , androidx.constraintlayout.widget.Guideline topGuideline
  , androidx.constraintlayout.widget.Guideline endGuideline
  , androidx.constraintlayout.widget.Guideline bottomGuideline, android.widget.ImageView badgeIcon
  , android.widget.TextView badgeText) {
    super(bindingComponent, root, localFieldCount);
    this.barrier = barrier;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconView = iconView;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
    this.endGuideline = endGuideline;
    this.bottomGuideline = bottomGuideline;
    this.badgeIcon = badgeIcon;
    this.badgeText = badgeText;
  }
}
