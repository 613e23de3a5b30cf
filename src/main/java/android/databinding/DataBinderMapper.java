/*
 * Maps Android layout resource ids and view tags to the binding classes that wrap inflated views,
 * and turns binding-variable ids back into their names. The single-view getDataBinder switches on
 * a layout id and hands the view and DataBindingComponent to that layout's binding, returning null
 * for an unknown id. The array overload does the same for a set of root views but knows only one
 * layout. getLayoutId goes the other way, from a "layout/<name>_0" tag string to its layout id,
 * with 0 for no match, and convertBrIdToString reads a fixed name table by index. The class holds
 * no instance state, and its only static data are a constant and that table, so the methods can be
 * called in any order.
 */
package android.databinding;

import android.view.View;

import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.databinding.CellAspectThumbHorizontalBinding;
import com.evdevo.dumbstruck.databinding.CellAspectThumbVerticalBinding;
import com.evdevo.dumbstruck.databinding.CellCategoryItemButtonBinding;
import com.evdevo.dumbstruck.databinding.CellCategoryItemSelectionBinding;
import com.evdevo.dumbstruck.databinding.CellConversationBinding;
import com.evdevo.dumbstruck.databinding.CellFeedBinding;
import com.evdevo.dumbstruck.databinding.CellHashtagBinding;
import com.evdevo.dumbstruck.databinding.CellHashtagCompletionBinding;
import com.evdevo.dumbstruck.databinding.CellImageGridBinding;
import com.evdevo.dumbstruck.databinding.CellMediaGridBinding;
import com.evdevo.dumbstruck.databinding.CellMessageBinding;
import com.evdevo.dumbstruck.databinding.CellNotificationBinding;
import com.evdevo.dumbstruck.databinding.CellPopupFeedBinding;
import com.evdevo.dumbstruck.databinding.CellPopupMessageBinding;
import com.evdevo.dumbstruck.databinding.CellPublicFeedItemBinding;
import com.evdevo.dumbstruck.databinding.CellUserCompletionBinding;
import com.evdevo.dumbstruck.databinding.CellUserFollowingToggleBinding;
import com.evdevo.dumbstruck.databinding.CellUserSelectionToggleBinding;
import com.evdevo.dumbstruck.databinding.CellVideoPlaceholderBinding;
import com.evdevo.dumbstruck.databinding.CreateContentBarBinding;
import com.evdevo.dumbstruck.databinding.CreateContentCameraBinding;
import com.evdevo.dumbstruck.databinding.CreateElicitationBarBinding;
import com.evdevo.dumbstruck.databinding.DumbstruckPlayerBinding;
import com.evdevo.dumbstruck.databinding.LayoutEmptyMessageReactionBinding;
import com.evdevo.dumbstruck.databinding.LayoutEmptySearchContactsBinding;
import com.evdevo.dumbstruck.databinding.LayoutEmptySearchFacebookBinding;
import com.evdevo.dumbstruck.databinding.LayoutFormChangeEmailBinding;
import com.evdevo.dumbstruck.databinding.LayoutFormChangeNameBinding;
import com.evdevo.dumbstruck.databinding.LayoutFormChangePasswordBinding;
import com.evdevo.dumbstruck.databinding.LayoutFormSigninBinding;
import com.evdevo.dumbstruck.databinding.LayoutFormSignupBinding;
import com.evdevo.dumbstruck.databinding.LayoutFormSignupFbBinding;
import com.evdevo.dumbstruck.databinding.LayoutInputCountryBinding;
import com.evdevo.dumbstruck.databinding.LayoutNotificationInAppBinding;
import com.evdevo.dumbstruck.databinding.PageConversationsBinding;
import com.evdevo.dumbstruck.databinding.PageCreateContentBinding;
import com.evdevo.dumbstruck.databinding.PageCreateElicitationBinding;
import com.evdevo.dumbstruck.databinding.PageCreateMessageBinding;
import com.evdevo.dumbstruck.databinding.PageCreatePostBinding;
import com.evdevo.dumbstruck.databinding.PageExploreBinding;
import com.evdevo.dumbstruck.databinding.PageFollowersBinding;
import com.evdevo.dumbstruck.databinding.PageFollowingBinding;
import com.evdevo.dumbstruck.databinding.PageHomeBinding;
import com.evdevo.dumbstruck.databinding.PageLikedReactionsBinding;
import com.evdevo.dumbstruck.databinding.PageMessagesBinding;
import com.evdevo.dumbstruck.databinding.PageNotificationsBinding;
import com.evdevo.dumbstruck.databinding.PagePeopleBinding;
import com.evdevo.dumbstruck.databinding.PageProfileBinding;
import com.evdevo.dumbstruck.databinding.PageProfileCoreBinding;
import com.evdevo.dumbstruck.databinding.PageReactionsBinding;
import com.evdevo.dumbstruck.databinding.PageSearchBinding;
import com.evdevo.dumbstruck.databinding.PageSearchContactsBinding;
import com.evdevo.dumbstruck.databinding.PageSearchFacebookBinding;
import com.evdevo.dumbstruck.databinding.PageSearchUserBinding;
import com.evdevo.dumbstruck.databinding.PageSettingsBinding;
import com.evdevo.dumbstruck.databinding.PageStartBinding;
import com.evdevo.dumbstruck.databinding.PageStitchElicitationBinding;
import com.evdevo.dumbstruck.databinding.PageTagAnonymousBinding;
import com.evdevo.dumbstruck.databinding.PageTagBinding;
import com.evdevo.dumbstruck.databinding.PageTestDriveBinding;
import com.evdevo.dumbstruck.databinding.PageTimelineBinding;
import com.evdevo.dumbstruck.databinding.ProfileTopToolbarBinding;

/**
 * The class is package-private, so only classes in android.databinding can reach it. Adding a
 * layout takes a case in getDataBinder, a matching tag case in getLayoutId, and a binding class
 * that offers the bind(View, DataBindingComponent) call used below. If any one is missing, that
 * layout falls through to null or 0 instead of binding.
 */
class DataBinderMapper  {
  
    /**
     * A package-visible constant fixed at 18. As a static final int initialised with a literal, it
     * is a compile-time constant, so any code that reads it gets the value inlined rather than
     * loading this class.
     */
    static final int TARGET_MIN_SDK = 18;
  
  /**
   * There are no fields to set, so every instance maps identically and one instance can serve
   * every call.
   */
  public DataBinderMapper() {
  }

  /**
   * Returns the binding for a view already inflated from layoutId. Each case calls that layout's
   * static bind with the view and the component, and the binding is built around the existing view
   * tree rather than inflating a new one. Neither argument is checked for null here; both go
   * straight to the binding. For example, R.layout.page_home yields PageHomeBinding.bind(view,
   * bindingComponent).
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, 
      int layoutId) {
    // R.layout values must be compile-time constants to serve as case labels. An id that is not
    // listed, including 0, matches no case and falls through to the null return below.
    switch(layoutId) {
      case R.layout.cell_aspect_thumb_horizontal:
        // The cases follow alphabetical layout-name order for readability only. Because every
        // label is distinct, order has no effect on which case runs, so a new layout can be
        // inserted anywhere.
        return CellAspectThumbHorizontalBinding.bind(view, bindingComponent);
      case R.layout.cell_aspect_thumb_vertical:
        return CellAspectThumbVerticalBinding.bind(view, bindingComponent);
      case R.layout.cell_category_item_button:
        return CellCategoryItemButtonBinding.bind(view, bindingComponent);
      case R.layout.cell_category_item_selection:
        return CellCategoryItemSelectionBinding.bind(view, bindingComponent);
      case R.layout.cell_conversation:
        return CellConversationBinding.bind(view, bindingComponent);
      case R.layout.cell_feed:
        return CellFeedBinding.bind(view, bindingComponent);
      case R.layout.cell_hashtag:
        return CellHashtagBinding.bind(view, bindingComponent);
      case R.layout.cell_hashtag_completion:
        return CellHashtagCompletionBinding.bind(view, bindingComponent);
      case R.layout.cell_image_grid:
        return CellImageGridBinding.bind(view, bindingComponent);
      case R.layout.cell_media_grid:
        return CellMediaGridBinding.bind(view, bindingComponent);
      case R.layout.cell_message:
        return CellMessageBinding.bind(view, bindingComponent);
      case R.layout.cell_notification:
        return CellNotificationBinding.bind(view, bindingComponent);
      case R.layout.cell_popup_feed:
        return CellPopupFeedBinding.bind(view, bindingComponent);
      case R.layout.cell_popup_message:
        return CellPopupMessageBinding.bind(view, bindingComponent);
      case R.layout.cell_public_feed_item:
        return CellPublicFeedItemBinding.bind(view, bindingComponent);
      case R.layout.cell_user_completion:
        return CellUserCompletionBinding.bind(view, bindingComponent);
      case R.layout.cell_user_following_toggle:
        return CellUserFollowingToggleBinding.bind(view, bindingComponent);
      case R.layout.cell_user_selection_toggle:
        return CellUserSelectionToggleBinding.bind(view, bindingComponent);
      case R.layout.cell_video_placeholder:
        return CellVideoPlaceholderBinding.bind(view, bindingComponent);
      case R.layout.create_content_bar:
        return CreateContentBarBinding.bind(view, bindingComponent);
      case R.layout.create_content_camera:
        return CreateContentCameraBinding.bind(view, bindingComponent);
      case R.layout.create_elicitation_bar:
        return CreateElicitationBarBinding.bind(view, bindingComponent);
      // dumbstruck_player is the one layout here whose binding is built with its constructor
      // instead of bind. The single view is wrapped in a one-element array so that the same
      // constructor serves both this path and the array overload below.
      case R.layout.dumbstruck_player:
        return new DumbstruckPlayerBinding(bindingComponent, new View[]{view});
      case R.layout.layout_empty_message_reaction:
        return LayoutEmptyMessageReactionBinding.bind(view, bindingComponent);
      case R.layout.layout_empty_search_contacts:
        return LayoutEmptySearchContactsBinding.bind(view, bindingComponent);
      case R.layout.layout_empty_search_facebook:
        return LayoutEmptySearchFacebookBinding.bind(view, bindingComponent);
      case R.layout.layout_form_change_email:
        return LayoutFormChangeEmailBinding.bind(view, bindingComponent);
      case R.layout.layout_form_change_name:
        return LayoutFormChangeNameBinding.bind(view, bindingComponent);
      case R.layout.layout_form_change_password:
        return LayoutFormChangePasswordBinding.bind(view, bindingComponent);
      case R.layout.layout_form_signin:
        return LayoutFormSigninBinding.bind(view, bindingComponent);
      case R.layout.layout_form_signup:
        return LayoutFormSignupBinding.bind(view, bindingComponent);
      case R.layout.layout_form_signup_fb:
        return LayoutFormSignupFbBinding.bind(view, bindingComponent);
      case R.layout.layout_input_country:
        return LayoutInputCountryBinding.bind(view, bindingComponent);
      case R.layout.layout_notification_in_app:
        return LayoutNotificationInAppBinding.bind(view, bindingComponent);
      case R.layout.page_conversations:
        return PageConversationsBinding.bind(view, bindingComponent);
      case R.layout.page_create_content:
        return PageCreateContentBinding.bind(view, bindingComponent);
      case R.layout.page_create_elicitation:
        return PageCreateElicitationBinding.bind(view, bindingComponent);
      case R.layout.page_create_message:
        return PageCreateMessageBinding.bind(view, bindingComponent);
      case R.layout.page_create_post:
        return PageCreatePostBinding.bind(view, bindingComponent);
      case R.layout.page_explore:
        return PageExploreBinding.bind(view, bindingComponent);
      case R.layout.page_followers:
        return PageFollowersBinding.bind(view, bindingComponent);
      case R.layout.page_following:
        return PageFollowingBinding.bind(view, bindingComponent);
      case R.layout.page_home:
        return PageHomeBinding.bind(view, bindingComponent);
      case R.layout.page_liked_reactions:
        return PageLikedReactionsBinding.bind(view, bindingComponent);
      case R.layout.page_messages:
        return PageMessagesBinding.bind(view, bindingComponent);
      case R.layout.page_notifications:
        return PageNotificationsBinding.bind(view, bindingComponent);
      case R.layout.page_people:
        return PagePeopleBinding.bind(view, bindingComponent);
      case R.layout.page_profile:
        return PageProfileBinding.bind(view, bindingComponent);
      case R.layout.page_profile_core:
        return PageProfileCoreBinding.bind(view, bindingComponent);
      case R.layout.page_reactions:
        return PageReactionsBinding.bind(view, bindingComponent);
      case R.layout.page_search:
        return PageSearchBinding.bind(view, bindingComponent);
      case R.layout.page_search_contacts:
        return PageSearchContactsBinding.bind(view, bindingComponent);
      case R.layout.page_search_facebook:
        return PageSearchFacebookBinding.bind(view, bindingComponent);
      case R.layout.page_search_user:
        return PageSearchUserBinding.bind(view, bindingComponent);
      case R.layout.page_settings:
        return PageSettingsBinding.bind(view, bindingComponent);
      case R.layout.page_start:
        return PageStartBinding.bind(view, bindingComponent);
      case R.layout.page_stitch_elicitation:
        return PageStitchElicitationBinding.bind(view, bindingComponent);
      case R.layout.page_tag:
        return PageTagBinding.bind(view, bindingComponent);
      case R.layout.page_tag_anonymous:
        return PageTagAnonymousBinding.bind(view, bindingComponent);
      case R.layout.page_test_drive:
        return PageTestDriveBinding.bind(view, bindingComponent);
      case R.layout.page_timeline:
        return PageTimelineBinding.bind(view, bindingComponent);
      case R.layout.profile_top_toolbar:
        return ProfileTopToolbarBinding.bind(view, bindingComponent);
    }
    // This is reached for any layout id not listed, including a 0 from a failed getLayoutId.
    // Callers get null rather than an exception, so they must check the result before using it.
    return null;
  }

  /**
   * Binds a layout from an array of root views. Only dumbstruck_player is handled, and the whole
   * array goes to its constructor. Any other layoutId returns null, even one with a single-view
   * case above, so those layouts must go through the View overload.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    switch(layoutId) {
      case R.layout.dumbstruck_player:
        // The array is passed on as is, with no length or null check in this method, so what it
        // holds is left to the constructor to handle.
        return new DumbstruckPlayerBinding(bindingComponent, views);
    }
    // Null means this overload has no binding for the id. It is not an error raised here, so
    // callers must check for it.
    return null;
   }

  /**
   * Converts a view tag into a layout id. Only tags of the exact form "layout/<layout name>_0" for
   * the names listed below match. A different prefix or suffix, or an unknown name, returns 0,
   * which callers treat as no match.
   */
  int getLayoutId(String tag) {
    // A null tag returns 0 here instead of reaching tag.hashCode(), which would throw a
    // NullPointerException on null.
    if (tag == null) {
      return 0;
    }
    // Switching on the string's hashCode narrows the many candidates to at most one case with a
    // single int comparison. As a result, each lookup makes no more than one equals call, however
    // many layouts are listed.
    final int code = tag.hashCode();
    switch(code) {
      // Every case uses the same two-step test. The hash match selects the case, and equals then
      // confirms the exact string, because different strings can share a hashCode and a hash match
      // alone would map a wrong tag to this layout.
      case -1956900113: {
        // equals is exact and case-sensitive. For example, "Layout/page_profile_0" or
        // "layout/page_profile_1" cannot return here, and either one ends at the final return 0.
        if(tag.equals("layout/page_profile_0")) {
          return R.layout.page_profile;
        }
        // A hash match with the wrong string breaks out of the switch rather than trying other
        // cases. Case labels are unique, so no other case could have the same hash, and control
        // goes on to return 0.
        break;
      }
      case -1890457712: {
        if(tag.equals("layout/create_elicitation_bar_0")) {
          return R.layout.create_elicitation_bar;
        }
        break;
      }
      case -1866528896: {
        if(tag.equals("layout/create_content_bar_0")) {
          return R.layout.create_content_bar;
        }
        break;
      }
      case -1821503718: {
        if(tag.equals("layout/cell_category_item_selection_0")) {
          return R.layout.cell_category_item_selection;
        }
        break;
      }
      case -1774447388: {
        if(tag.equals("layout/page_search_0")) {
          return R.layout.page_search;
        }
        break;
      }
      case -1734591466: {
        if(tag.equals("layout/page_conversations_0")) {
          return R.layout.page_conversations;
        }
        break;
      }
      case -1693942541: {
        if(tag.equals("layout/cell_image_grid_0")) {
          return R.layout.cell_image_grid;
        }
        break;
      }
      case -1561612152: {
        if(tag.equals("layout/cell_video_placeholder_0")) {
          return R.layout.cell_video_placeholder;
        }
        break;
      }
      case -1508458598: {
        if(tag.equals("layout/create_content_camera_0")) {
          return R.layout.create_content_camera;
        }
        break;
      }
      case -1402218508: {
        if(tag.equals("layout/cell_notification_0")) {
          return R.layout.cell_notification;
        }
        break;
      }
      case -1397200418: {
        if(tag.equals("layout/page_liked_reactions_0")) {
          return R.layout.page_liked_reactions;
        }
        break;
      }
      case -1312521932: {
        if(tag.equals("layout/cell_user_selection_toggle_0")) {
          return R.layout.cell_user_selection_toggle;
        }
        break;
      }
      case -1137510137: {
        if(tag.equals("layout/cell_public_feed_item_0")) {
          return R.layout.cell_public_feed_item;
        }
        break;
      }
      case -1122426680: {
        if(tag.equals("layout/page_messages_0")) {
          return R.layout.page_messages;
        }
        break;
      }
      case -1097863842: {
        if(tag.equals("layout/layout_form_signin_0")) {
          return R.layout.layout_form_signin;
        }
        break;
      }
      case -1097504428: {
        if(tag.equals("layout/layout_form_signup_0")) {
          return R.layout.layout_form_signup;
        }
        break;
      }
      case -1028580595: {
        if(tag.equals("layout/cell_popup_message_0")) {
          return R.layout.cell_popup_message;
        }
        break;
      }
      case -966107961: {
        if(tag.equals("layout/profile_top_toolbar_0")) {
          return R.layout.profile_top_toolbar;
        }
        break;
      }
      case -921081600: {
        if(tag.equals("layout/page_create_message_0")) {
          return R.layout.page_create_message;
        }
        break;
      }
      case -726997200: {
        if(tag.equals("layout/page_reactions_0")) {
          return R.layout.page_reactions;
        }
        break;
      }
      case -628220879: {
        if(tag.equals("layout/page_profile_core_0")) {
          return R.layout.page_profile_core;
        }
        break;
      }
      case -621269798: {
        if(tag.equals("layout/cell_popup_feed_0")) {
          return R.layout.cell_popup_feed;
        }
        break;
      }
      case -617811623: {
        if(tag.equals("layout/page_explore_0")) {
          return R.layout.page_explore;
        }
        break;
      }
      case -593264791: {
        if(tag.equals("layout/cell_user_completion_0")) {
          return R.layout.cell_user_completion;
        }
        break;
      }
      case -545460274: {
        if(tag.equals("layout/page_tag_anonymous_0")) {
          return R.layout.page_tag_anonymous;
        }
        break;
      }
      case -417037768: {
        if(tag.equals("layout/cell_hashtag_completion_0")) {
          return R.layout.cell_hashtag_completion;
        }
        break;
      }
      case -336173856: {
        if(tag.equals("layout/cell_message_0")) {
          return R.layout.cell_message;
        }
        break;
      }
      case 111823090: {
        if(tag.equals("layout/page_create_content_0")) {
          return R.layout.page_create_content;
        }
        break;
      }
      case 233665704: {
        if(tag.equals("layout/page_start_0")) {
          return R.layout.page_start;
        }
        break;
      }
      case 239878559: {
        if(tag.equals("layout/cell_aspect_thumb_vertical_0")) {
          return R.layout.cell_aspect_thumb_vertical;
        }
        break;
      }
      case 293858440: {
        if(tag.equals("layout/page_search_user_0")) {
          return R.layout.page_search_user;
        }
        break;
      }
      case 306386233: {
        if(tag.equals("layout/layout_empty_search_contacts_0")) {
          return R.layout.layout_empty_search_contacts;
        }
        break;
      }
      case 428385676: {
        if(tag.equals("layout/cell_conversation_0")) {
          return R.layout.cell_conversation;
        }
        break;
      }
      case 492225312: {
        if(tag.equals("layout/page_tag_0")) {
          return R.layout.page_tag;
        }
        break;
      }
      case 564363743: {
        if(tag.equals("layout/page_settings_0")) {
          return R.layout.page_settings;
        }
        break;
      }
      case 703190221: {
        if(tag.equals("layout/cell_aspect_thumb_horizontal_0")) {
          return R.layout.cell_aspect_thumb_horizontal;
        }
        break;
      }
      case 715744316: {
        if(tag.equals("layout/layout_notification_in_app_0")) {
          return R.layout.layout_notification_in_app;
        }
        break;
      }
      case 797564582: {
        if(tag.equals("layout/cell_category_item_button_0")) {
          return R.layout.cell_category_item_button;
        }
        break;
      }
      case 907319568: {
        if(tag.equals("layout/page_search_contacts_0")) {
          return R.layout.page_search_contacts;
        }
        break;
      }
      case 950630736: {
        if(tag.equals("layout/layout_form_change_password_0")) {
          return R.layout.layout_form_change_password;
        }
        break;
      }
      case 1077466697: {
        if(tag.equals("layout/page_create_post_0")) {
          return R.layout.page_create_post;
        }
        break;
      }
      case 1113745673: {
        if(tag.equals("layout/layout_form_change_email_0")) {
          return R.layout.layout_form_change_email;
        }
        break;
      }
      case 1114144576: {
        if(tag.equals("layout/layout_form_change_name_0")) {
          return R.layout.layout_form_change_name;
        }
        break;
      }
      case 1151409666: {
        if(tag.equals("layout/page_create_elicitation_0")) {
          return R.layout.page_create_elicitation;
        }
        break;
      }
      case 1167228652: {
        if(tag.equals("layout/layout_empty_search_facebook_0")) {
          return R.layout.layout_empty_search_facebook;
        }
        break;
      }
      case 1210870018: {
        if(tag.equals("layout/layout_input_country_0")) {
          return R.layout.layout_input_country;
        }
        break;
      }
      case 1286362137: {
        if(tag.equals("layout/page_test_drive_0")) {
          return R.layout.page_test_drive;
        }
        break;
      }
      case 1374206042: {
        if(tag.equals("layout/dumbstruck_player_0")) {
          return R.layout.dumbstruck_player;
        }
        break;
      }
      case 1432306533: {
        if(tag.equals("layout/cell_hashtag_0")) {
          return R.layout.cell_hashtag;
        }
        break;
      }
      case 1646220974: {
        if(tag.equals("layout/page_notifications_0")) {
          return R.layout.page_notifications;
        }
        break;
      }
      case 1768161987: {
        if(tag.equals("layout/page_search_facebook_0")) {
          return R.layout.page_search_facebook;
        }
        break;
      }
      case 1833315785: {
        if(tag.equals("layout/layout_form_signup_fb_0")) {
          return R.layout.layout_form_signup_fb;
        }
        break;
      }
      case 1880760212: {
        if(tag.equals("layout/layout_empty_message_reaction_0")) {
          return R.layout.layout_empty_message_reaction;
        }
        break;
      }
      case 1896240591: {
        if(tag.equals("layout/cell_user_following_toggle_0")) {
          return R.layout.cell_user_following_toggle;
        }
        break;
      }
      case 1943825383: {
        if(tag.equals("layout/cell_feed_0")) {
          return R.layout.cell_feed;
        }
        break;
      }
      case 1986282507: {
        if(tag.equals("layout/page_people_0")) {
          return R.layout.page_people;
        }
        break;
      }
      case 2022308426: {
        if(tag.equals("layout/cell_media_grid_0")) {
          return R.layout.cell_media_grid;
        }
        break;
      }
      case 2038817051: {
        if(tag.equals("layout/page_followers_0")) {
          return R.layout.page_followers;
        }
        break;
      }
      case 2042380439: {
        if(tag.equals("layout/page_following_0")) {
          return R.layout.page_following;
        }
        break;
      }
      case 2043648283: {
        if(tag.equals("layout/page_home_0")) {
          return R.layout.page_home;
        }
        break;
      }
      case 2067008125: {
        if(tag.equals("layout/page_timeline_0")) {
          return R.layout.page_timeline;
        }
        break;
      }
      case 2077805815: {
        if(tag.equals("layout/page_stitch_elicitation_0")) {
          return R.layout.page_stitch_elicitation;
        }
        break;
      }
    }
    // Reached when no case label matched the hash, or when one did but the string differed from
    // its literal.
    return 0;
  }

  /**
   * Turns a binding-variable id back into its name by indexing the table directly. Valid ids run
   * from 0 to sKeys.length - 1, which is 0 to 3 here. For example, id 1 gives "cellVm", id 3 gives
   * "vm", and id 4 or -1 gives null.
   */
  String convertBrIdToString(int id) {
    // Both bounds are checked, so a negative or too-large id returns null instead of throwing
    // ArrayIndexOutOfBoundsException. Callers must be ready for null.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    // Example: id 2 passes both checks, since 2 >= 0 and 2 < 4, and returns "elicitation".
    return InnerBrLookup.sKeys[id];
  }

  /**
   * The table lives in a nested holder class, which Java initialises on first access to its static
   * field. The array is therefore built on the first convertBrIdToString call that passes the
   * bounds check, or on any earlier read of sKeys elsewhere in the package.
   */
  private static class InnerBrLookup {
    /**
     * The array index is the id: position 0 is "_all", followed by "cellVm", "elicitation" and
     * "vm". Ids map to names by position alone, so reordering or inserting an entry shifts every
     * later name and changes what existing ids return. Appending at the end leaves current ids
     * intact and raises the upper bound checked in convertBrIdToString by one.
     */
    static String[] sKeys = new String[] {
        "_all"
        ,"cellVm"
        ,"elicitation"
        ,"vm"};
  }
}
