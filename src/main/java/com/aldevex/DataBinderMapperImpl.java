/*
 * Turns a layout resource id and its inflated root view into the matching binding object for this
 * module's 38 layouts. A static SparseIntArray maps each R.layout id to a small index from 1 to
 * 38. getDataBinder switches on that index, then compares the root view's tag string to pick the
 * exact binding class, with separate classes for some layout-sw600dp variants. An id not in the
 * table gives null, and collectDependencies names four library mappers for the binding runtime to
 * consult as well. All state is static and is filled once when the class loads, before any lookup.
 */
package com.aldevex;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActionButtonBinding;
import app.databinding.ActivityFeedBindingImpl;
import app.databinding.ComponentTextEditFilledBoxBinding;
import app.databinding.ContactDetailBindingImpl;
import app.databinding.ContactDetailEditAltBindingImpl;
import app.databinding.ContactDetailEditBindingImpl;
import app.databinding.ContactItemBinding;
import app.databinding.ContactsSyncHeaderBinding;
import app.databinding.DialogBindingImpl;
import app.databinding.DialogContactsSyncBindingImpl;
import app.databinding.EmptyFeedBindingImpl;
import app.databinding.FeedEventContainerBinding;
import app.databinding.FeedEventItemBindingImpl;
import app.databinding.FeedGroupBinding;
import app.databinding.FeedGroupBindingImpl;
import app.databinding.FeedItemBinding;
import app.databinding.FeedItemBindingImpl;
import app.databinding.FeedItemFrameBinding;
import app.databinding.FeedItemTwoLineBinding;
import app.databinding.FragmentContactsListBinding;
import app.databinding.FrameLayoutBinding;
import app.databinding.IconCardBindingImpl;
import app.databinding.ImageBinding;
import app.databinding.ImageViewBindingImpl;
import app.databinding.InfoItemBinding;
import app.databinding.InsetFrameBinding;
import app.databinding.InviteToAppDialogBindingImpl;
import app.databinding.ItemButtonBinding;
import app.databinding.ItemDetailBindingImpl;
import app.databinding.ListingDetailBinding;
import app.databinding.ListSavedSearchItemBinding;
import app.databinding.ProgressBindingImpl;
import app.databinding.SearchItemBinding;
import app.databinding.SearchSuggestionsFragmentBindingImpl;
import app.databinding.SyncDialogBinding;
import app.databinding.TextInputBinding;
import app.databinding.TextInputFieldBindingImpl;
import app.databinding.TextViewBinding;
import app.databinding.ToolbarBindingImpl;
import app.databinding.WebAppBindingImpl;
import app.databinding.WebAppFragmentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Each layout bound here needs three matching parts: a LAYOUT_ constant, a put into the lookup
 * table, and a case in the single-view getDataBinder. A layout missing from the table gets null
 * rather than an error.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Indices start at 1 and run without gaps to 38. SparseIntArray.get returns 0 for an absent key,
   * and getDataBinder treats any value above 0 as a hit, so an index of 0 could not be told apart
   * from not found.
   */
  private static final int LAYOUT_ACTIVITYCONTACTS = 1;

  private static final int LAYOUT_ACTIVITYFEED = 2;

  private static final int LAYOUT_ACTIVITYWEBLOGIN = 3;

  private static final int LAYOUT_COMPONENTBUTTONFILLED = 4;

  private static final int LAYOUT_COMPONENTBUTTONOUTLINED = 5;

  private static final int LAYOUT_COMPONENTCHATMESSAGE = 6;

  private static final int LAYOUT_COMPONENTFEEDEVENT = 7;

  private static final int LAYOUT_COMPONENTFEEDEVENTGROUPPARENT = 8;

  private static final int LAYOUT_COMPONENTFEEDEVENTWRAPPER = 9;

  private static final int LAYOUT_COMPONENTFEEDHEADER = 10;

  private static final int LAYOUT_COMPONENTFEEDTUTORIAL = 11;

  private static final int LAYOUT_COMPONENTICON = 12;

  private static final int LAYOUT_COMPONENTIMAGEPAGE = 13;

  private static final int LAYOUT_COMPONENTPROGRESSBAR = 14;

  private static final int LAYOUT_COMPONENTSECTIONHEADER = 15;

  private static final int LAYOUT_COMPONENTTEXT = 16;

  private static final int LAYOUT_COMPONENTTEXTCOUNT = 17;

  private static final int LAYOUT_COMPONENTTEXTEDITFILLEDBOX = 18;

  private static final int LAYOUT_COMPONENTTEXTEDITOUTLINEDBOX = 19;

  private static final int LAYOUT_COMPONENTTEXTEDITUNDERLINED = 20;

  private static final int LAYOUT_COMPONENTTEXTICON = 21;

  private static final int LAYOUT_DIALOGCONTACTSINVITETOAPP = 22;

  private static final int LAYOUT_DIALOGCONTACTSMLSSAVE = 23;

  private static final int LAYOUT_DIALOGCONTACTSMLSUPDATE = 24;

  private static final int LAYOUT_DIALOGCONTACTSSYNC = 25;

  private static final int LAYOUT_DIALOGFEEDENABLENOTIFICATIONS = 26;

  private static final int LAYOUT_FRAGMENTACTIVITYFEED = 27;

  private static final int LAYOUT_FRAGMENTCONTACTDETAIL = 28;

  private static final int LAYOUT_FRAGMENTCONTACTDETAILCREATE = 29;

  private static final int LAYOUT_FRAGMENTCONTACTDETAILEDIT = 30;

  private static final int LAYOUT_FRAGMENTCONTACTSLIST = 31;

  private static final int LAYOUT_FRAGMENTSEARCHSUGGESTIONS = 32;

  private static final int LAYOUT_FRAGMENTWEBAPP = 33;

  private static final int LAYOUT_FRAGMENTWEBAPPBOTTOMSHEET = 34;

  private static final int LAYOUT_LISTCONTACTROW = 35;

  private static final int LAYOUT_LISTSAVEDSEARCHITEM = 36;

  private static final int LAYOUT_LISTSUGGESTIONROW = 37;

  /**
   * Highest index. The table below has an initial capacity of 38, equal to this count; it grows if
   * more entries are added, so that number only avoids resizing.
   */
  private static final int LAYOUT_VIEWEMPTYFEED = 38;

  // Maps layout resource ids to the internal indices used by the switches below.
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(38);

  static {
    // Runs once when the class loads, so the table is complete before any getDataBinder call. Each
    // put pairs one distinct R.layout id with one distinct index.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contacts, LAYOUT_ACTIVITYCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feed, LAYOUT_ACTIVITYFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_login, LAYOUT_ACTIVITYWEBLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_button_filled, LAYOUT_COMPONENTBUTTONFILLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_button_outlined, LAYOUT_COMPONENTBUTTONOUTLINED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_chat_message, LAYOUT_COMPONENTCHATMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_feed_event, LAYOUT_COMPONENTFEEDEVENT);
    // One R.layout id covers both the default and the layout-sw600dp file of the same name, so
    // variants get no separate index here. getDataBinder tells them apart by tag instead.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_feed_event_group_parent, LAYOUT_COMPONENTFEEDEVENTGROUPPARENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_feed_event_wrapper, LAYOUT_COMPONENTFEEDEVENTWRAPPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_feed_header, LAYOUT_COMPONENTFEEDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_feed_tutorial, LAYOUT_COMPONENTFEEDTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_icon, LAYOUT_COMPONENTICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_image_page, LAYOUT_COMPONENTIMAGEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_progress_bar, LAYOUT_COMPONENTPROGRESSBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_section_header, LAYOUT_COMPONENTSECTIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_text, LAYOUT_COMPONENTTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_text_count, LAYOUT_COMPONENTTEXTCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_text_edit_filled_box, LAYOUT_COMPONENTTEXTEDITFILLEDBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_text_edit_outlined_box, LAYOUT_COMPONENTTEXTEDITOUTLINEDBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_text_edit_underlined, LAYOUT_COMPONENTTEXTEDITUNDERLINED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_text_icon, LAYOUT_COMPONENTTEXTICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_contacts_invite_to_app, LAYOUT_DIALOGCONTACTSINVITETOAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_contacts_mls_save, LAYOUT_DIALOGCONTACTSMLSSAVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_contacts_mls_update, LAYOUT_DIALOGCONTACTSMLSUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_contacts_sync, LAYOUT_DIALOGCONTACTSSYNC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_feed_enable_notifications, LAYOUT_DIALOGFEEDENABLENOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_activity_feed, LAYOUT_FRAGMENTACTIVITYFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_detail, LAYOUT_FRAGMENTCONTACTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_detail_create, LAYOUT_FRAGMENTCONTACTDETAILCREATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_detail_edit, LAYOUT_FRAGMENTCONTACTDETAILEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contacts_list, LAYOUT_FRAGMENTCONTACTSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_suggestions, LAYOUT_FRAGMENTSEARCHSUGGESTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_web_app, LAYOUT_FRAGMENTWEBAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_web_app_bottom_sheet, LAYOUT_FRAGMENTWEBAPPBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_contact_row, LAYOUT_LISTCONTACTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_saved_search_item, LAYOUT_LISTSAVEDSEARCHITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_suggestion_row, LAYOUT_LISTSUGGESTIONROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_empty_feed, LAYOUT_VIEWEMPTYFEED);
  }

  /**
   * Returns a new list and new mapper instances on every call. The capacity of 4 matches the four
   * mappers added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    // These mappers come from libraries the app uses. Listing them lets the binding runtime also
    // look up layouts those libraries define, which this class's table does not hold.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.airbnb.epoxy.databinding.DataBinderMapperImpl());
    result.add(new com.jaldalix.ktx.DataBinderMapperImpl());
    result.add(new dev.chrisbanes.insetter.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns the binding for one inflated root view: the layout id chooses the case and the root's
   * tag chooses the class within it. For example, component_feed_header maps to index 10. A tag of
   * layout-sw600dp/component_feed_header_0 then yields FeedItemFrameBinding, while
   * layout/component_feed_header_0 yields FeedItemTwoLineBinding. An unknown id returns null; a
   * known id with a null or unmatched tag throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Gives 0 for any id not put in the static block, and the next check turns that 0 into a null
    // result.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known ids, so views of other layouts never need to carry one.
      final Object tag = view.getTag();
      if(tag == null) {
        // A missing tag is reported with RuntimeException. A tag that is present but matches no
        // variant gets the IllegalArgumentException thrown inside each case.
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns or throws, and indices 1 to 38 all have a case. So the final
      // return null is reached only for the 0 of an unknown id.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONTACTS: {
          // The literal is the receiver of equals, so a non-String tag is simply unequal rather
          // than failing a cast. The exception message then shows the tag's toString.
          if ("layout/activity_contacts_0".equals(tag)) {
            // Binding class names do not follow the layout names, so the pairing in each case is
            // the only record of which class serves which layout; activity_contacts, for instance,
            // gets InsetFrameBinding.
            return new InsetFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEED: {
          if ("layout/activity_feed_0".equals(tag)) {
            return new FrameLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feed is invalid. Received: " + tag);
        }
        // A case with one check accepts only the tag from the default layout folder. A tag from an
        // sw600dp or other qualified copy of the same layout would not match and would throw, so
        // such a copy needs its own check here.
        case  LAYOUT_ACTIVITYWEBLOGIN: {
          if ("layout/activity_web_login_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_login is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTBUTTONFILLED: {
          if ("layout/component_button_filled_0".equals(tag)) {
            return new ActionButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_button_filled is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTBUTTONOUTLINED: {
          if ("layout/component_button_outlined_0".equals(tag)) {
            return new ItemButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_button_outlined is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTCHATMESSAGE: {
          if ("layout/component_chat_message_0".equals(tag)) {
            return new IconCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_chat_message is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDEVENT: {
          if ("layout/component_feed_event_0".equals(tag)) {
            return new FeedEventItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_event is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDEVENTGROUPPARENT: {
          // Two tags are accepted: the sw600dp tag gives FeedGroupBindingImpl and the default tag
          // gives FeedGroupBinding. Tags are compared by exact equality, so the order of the two
          // checks does not change the result.
          if ("layout-sw600dp/component_feed_event_group_parent_0".equals(tag)) {
            return new FeedGroupBindingImpl(component, view);
          }
          if ("layout/component_feed_event_group_parent_0".equals(tag)) {
            return new FeedGroupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_event_group_parent is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDEVENTWRAPPER: {
          // The default file gives FeedItemBindingImpl and the sw600dp file gives
          // FeedEventContainerBinding. The class returned therefore depends on which folder's
          // layout was inflated, and callers needing one specific class must check it.
          if ("layout/component_feed_event_wrapper_0".equals(tag)) {
            return new FeedItemBindingImpl(component, view);
          }
          if ("layout-sw600dp/component_feed_event_wrapper_0".equals(tag)) {
            return new FeedEventContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_event_wrapper is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTFEEDHEADER: {
          if ("layout/component_feed_header_0".equals(tag)) {
            return new FeedItemTwoLineBinding(component, view);
          }
          if ("layout-sw600dp/component_feed_header_0".equals(tag)) {
            return new FeedItemFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_header is invalid. Received: " + tag);
        }
        // Both the sw600dp and the default tag give FeedItemBinding: the two layouts hold the same
        // views.
        case  LAYOUT_COMPONENTFEEDTUTORIAL: {
          if ("layout-sw600dp/component_feed_tutorial_0".equals(tag)) {
            return new FeedItemBinding(component, view);
          }
          if ("layout/component_feed_tutorial_0".equals(tag)) {
            return new FeedItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_feed_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTICON: {
          if ("layout/component_icon_0".equals(tag)) {
            return new ImageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTIMAGEPAGE: {
          if ("layout/component_image_page_0".equals(tag)) {
            return new ImageViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_image_page is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTPROGRESSBAR: {
          if ("layout/component_progress_bar_0".equals(tag)) {
            return new ProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_progress_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTSECTIONHEADER: {
          if ("layout/component_section_header_0".equals(tag)) {
            return new InfoItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_section_header is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXT: {
          if ("layout/component_text_0".equals(tag)) {
            return new TextViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_text is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTCOUNT: {
          if ("layout/component_text_count_0".equals(tag)) {
            return new ItemDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_text_count is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTEDITFILLEDBOX: {
          if ("layout/component_text_edit_filled_box_0".equals(tag)) {
            return new ComponentTextEditFilledBoxBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_text_edit_filled_box is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTEDITOUTLINEDBOX: {
          if ("layout/component_text_edit_outlined_box_0".equals(tag)) {
            return new TextInputFieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_text_edit_outlined_box is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTEDITUNDERLINED: {
          if ("layout/component_text_edit_underlined_0".equals(tag)) {
            return new TextInputBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_text_edit_underlined is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTTEXTICON: {
          if ("layout/component_text_icon_0".equals(tag)) {
            return new ListingDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for component_text_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSINVITETOAPP: {
          if ("layout/dialog_contacts_invite_to_app_0".equals(tag)) {
            return new InviteToAppDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_invite_to_app is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSMLSSAVE: {
          if ("layout/dialog_contacts_mls_save_0".equals(tag)) {
            return new SyncDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_mls_save is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSMLSUPDATE: {
          if ("layout/dialog_contacts_mls_update_0".equals(tag)) {
            return new ContactsSyncHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_mls_update is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTACTSSYNC: {
          if ("layout/dialog_contacts_sync_0".equals(tag)) {
            return new DialogContactsSyncBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contacts_sync is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFEEDENABLENOTIFICATIONS: {
          if ("layout/dialog_feed_enable_notifications_0".equals(tag)) {
            return new DialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_feed_enable_notifications is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACTIVITYFEED: {
          if ("layout/fragment_activity_feed_0".equals(tag)) {
            return new ActivityFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_activity_feed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAIL: {
          if ("layout/fragment_contact_detail_0".equals(tag)) {
            return new ContactDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAILCREATE: {
          if ("layout/fragment_contact_detail_create_0".equals(tag)) {
            return new ContactDetailEditAltBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_create is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAILEDIT: {
          if ("layout/fragment_contact_detail_edit_0".equals(tag)) {
            return new ContactDetailEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTSLIST: {
          if ("layout/fragment_contacts_list_0".equals(tag)) {
            return new FragmentContactsListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contacts_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHSUGGESTIONS: {
          if ("layout/fragment_search_suggestions_0".equals(tag)) {
            return new SearchSuggestionsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_suggestions is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBAPP: {
          if ("layout/fragment_web_app_0".equals(tag)) {
            return new WebAppBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web_app is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBAPPBOTTOMSHEET: {
          if ("layout/fragment_web_app_bottom_sheet_0".equals(tag)) {
            return new WebAppFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web_app_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTCONTACTROW: {
          if ("layout/list_contact_row_0".equals(tag)) {
            return new ContactItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_contact_row is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTSAVEDSEARCHITEM: {
          if ("layout/list_saved_search_item_0".equals(tag)) {
            return new ListSavedSearchItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_saved_search_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTSUGGESTIONROW: {
          if ("layout/list_suggestion_row_0".equals(tag)) {
            return new SearchItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_suggestion_row is invalid. Received: " + tag);
        }
        // Last index, 38. A layout added after it needs a case here as well as its constant and
        // its put.
        case  LAYOUT_VIEWEMPTYFEED: {
          if ("layout/view_empty_feed_0".equals(tag)) {
            return new EmptyFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_empty_feed is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the lookup table. Null tells the caller that this
    // mapper has no binding for the id.
    return null;
  }

  /**
   * Overload that takes several root views. Its switch has no case, so for any non-empty array it
   * returns null. It can still throw when the id is known and the first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. As in the single-view method, a known id with no tag
      // throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout of this module has a case here, so every known id falls through to return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
}
