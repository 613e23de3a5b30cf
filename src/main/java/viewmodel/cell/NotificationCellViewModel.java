/*
 * Turns an Interaction into bindable fields for one notification row: the sender, a formatted line
 * with a clickable sender name and an age suffix, and either a target thumbnail or a follow
 * toggle. setInteraction derives all of these in one handler task, and the click listeners
 * navigate and record tracking events. While the cell is detached, the item is kept in
 * preservedItem and applied on attach. onBind and onFinish subscribe to and unsubscribe from the
 * current user's following list, so the follow state refreshes when it changes.
 */
package viewmodel.cell;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import java.util.ArrayList;

import list.ListChangedEvent;

import model.dumbstruck.Elicitation;
import model.dumbstruck.ElicitationInteraction;
import model.dumbstruck.Interaction;
import model.dumbstruck.Reaction;
import model.dumbstruck.ReactionInteraction;
import model.dumbstruck.User;

import span.SpanReplacement;

import table.Table;

import util.SpannableStringUtil;
import util.StringUtil;

public class NotificationCellViewModel extends BaseCellViewModel implements DumbstruckCellViewModel<Interaction>
{
  public final ObservableField<Interaction> notification = new ObservableField<>();
  public final ObservableField<CharSequence> text = new ObservableField<>();
  public final ObservableField<User> sender = new ObservableField<>();
  public final ObservableField<String> targetThumbCacheStore = new ObservableField<>();
  public final ObservableField<String> targetThumbPath = new ObservableField<>();

  public final ObservableBoolean isFollowingSender = new ObservableBoolean();
  public final ObservableBoolean showToggleFollow = new ObservableBoolean();
  public final ObservableBoolean showTargetThumb = new ObservableBoolean();
  public final ObservableBoolean isSupported = new ObservableBoolean(true);

  /**
   * Holds the item while the cell is detached; getCellItem returns it instead of the bound
   * notification until onAttached replays it.
   */
  private Interaction preservedItem;

  public void setInteraction(final Interaction interaction)
  {
    // The whole derivation runs as one task on the handler. Passing the same instance again is a
    // no-op.
    Dumbstruck.runOnHandler(() ->
    {
      if(notification.get() != interaction)
      {
        notification.set(interaction);
        // A sender with a non-positive id, or no sender at all, shows as User.ANONYMOUS. A null
        // interaction clears the sender.
        sender.set(interaction != null ? interaction.getSender() != null && interaction.getSender().getId() > 0 ?
                                         interaction.getSender() : User.ANONYMOUS : null);
        if(interaction instanceof ElicitationInteraction)
        {
          final Elicitation elicitation = ((ElicitationInteraction)interaction).getElicitation();
          targetThumbCacheStore.set("content_thumbs");
          targetThumbPath.set(elicitation != null ? elicitation.getContent() != null ?
                                                    elicitation.getContent().getThumb() : null : null);
        }
        else if(interaction instanceof ReactionInteraction)
        {
          final Reaction reaction = ((ReactionInteraction) interaction).getReaction();
          targetThumbCacheStore.set("reaction_thumbs");
          // Uses the reaction's thumb, falling back to getMoneyShot when the thumb string is
          // empty.
          targetThumbPath.set(reaction != null ? !TextUtils.isEmpty(reaction.getThumb()) ? reaction.getThumb() :
                                                 reaction.getMoneyShot() : null);
        }
        else
          targetThumbPath.set(null);

        if(interaction != null)
        {
          Interaction.Type type = null;
          try
          {
            // An unknown type name makes valueOf throw, which marks the row unsupported and leaves
            // type null. A null type string leaves type null but still counts as supported.
            if(interaction.getType() != null)
              type = Interaction.Type.valueOf(interaction.getType());
            isSupported.set(true);
          }
          catch(Exception e)
          {
            isSupported.set(false);
          }

          if(type != null)
          {
            final String notificationStringBase = type.getNotificationString();
            if(notificationStringBase != null)
            {
              // a "^s" in the base string is the sender's name; the appended one is the age
              final int argCount = notificationStringBase.indexOf("^s") < 0 ? 1 : 2;
              // The extra placeholder always takes the age, as the last argument. For example, "^s
              // followed you" becomes "^s followed you ^s", which needs two arguments: the sender
              // span, then the age span.
              final String notificationString = notificationStringBase + " ^s";
              final SpanReplacement dateTimeSpanReplacement;

              // The age text is styled with the cell's age appearance and scaled to 90% size.
              dateTimeSpanReplacement = new SpanReplacement(StringUtil.getAgeString(interaction.getEntryDate()),
                                                            new CharacterStyle[]{
                                                              new TextAppearanceSpan(Dumbstruck.Context(),
                                                                                     R.style.NotificationCell_Content_AgeText),
                                                              new RelativeSizeSpan(0.9f)});

              if(argCount == 1)
                text.set(SpannableStringUtil.format(notificationString, dateTimeSpanReplacement));
              else if(argCount == 2 && sender.get() != null)
                text.set(SpannableStringUtil.format(notificationString,
                      sender.get().createSpanReplacement(this::onUsernameClicked), dateTimeSpanReplacement));
            }
            else
              text.set(null);
          }
          else
            text.set(null);
        }
        else
          text.set(null);

        // A thumbnail and the follow toggle never show together; the toggle needs no thumbnail and
        // a known sender.
        showTargetThumb.set(targetThumbPath.get() != null);
        showToggleFollow.set(!showTargetThumb.get() && sender.get() != null);
        setFollowingSender();
        // Every derived field has changed, so the bindings are flagged to run again.
        needExecuteBindings.set(true);
      }
    });
  }

  public void setFollowingSender()
  {
    // Reads the current user's following state for the sender. It is called again from
    // onMyFollowingChanged whenever that list changes.
    isFollowingSender.set(Dumbstruck.Me().following(sender.get()));
  }

  public final View.OnClickListener onClickFollowButton = v -> onFollowButtonClicked(v);

  final void onFollowButtonClicked(View v)
  {
    if(sender.get() != null)
      Dumbstruck.toggleFollowingUser(sender.get());
  }

  public final View.OnClickListener onClickTargetThumb = v -> onTargetThumbClicked(v);

  final void onTargetThumbClicked(View v)
  {
    final Interaction notification = this.notification.get();
    if(notification instanceof ElicitationInteraction)
    {
      final Elicitation elicitation = ((ElicitationInteraction)notification).getElicitation();
      if(elicitation != null)
        elicitation.navigateTo();
    }
    else if(notification instanceof ReactionInteraction)
    {
      // Only REACTED_POST reaction notifications record the tracking event; navigation to the
      // reaction happens for any reaction type.
      if(Interaction.Type.REACTED_POST.name().equals(notification.getType()))
        Dumbstruck.EventTracking().trackEvent("NotificationNewReaction");
      final Reaction reaction = ((ReactionInteraction)notification).getReaction();
      if(reaction != null)
        reaction.navigateTo();
    }
  }

  public final View.OnClickListener onClickUser = v -> onUserClicked(v);

  final void onUserClicked(View v)
  {
    final User sender = this.sender.get();
    final Interaction notification = this.notification.get();
    if(sender != null && notification != null)
    {
      // Follow notifications are tracked as a new follower, and any other type as a profile
      // picture press.
      Dumbstruck.EventTracking().trackEvent(Interaction.Type.USER_FOLLOWING.name().equals(notification.getType())
                                              ? "NotificationNewFollower" : "ProfilePicturePressed");
      sender.navigateTo();
    }
  }

  final void onUsernameClicked(final User user)
  {
    final Interaction notification = this.notification.get();
    // Ignores clicks for any user other than the current sender, and clicks made while no
    // notification is bound.
    if(user != null && user.equals(sender.get()) && notification != null)
    {
      Dumbstruck.EventTracking().trackEvent(Interaction.Type.USER_FOLLOWING.name().equals(notification.getType())
                                              ? "NotificationNewFollower" : "UsernamePressed");
      user.navigateTo();
    }
  }

  @Override
  public void setCellItem(final Interaction obj)
  {
    // Before attachment only the item is remembered; onAttached later passes it to setInteraction.
    if(!isAttached)
      preservedItem = obj;
    else
      setInteraction(obj);
  }

  @Override
  public Interaction getCellItem()
  {
    return isAttached ? notification.get() : preservedItem;
  }

  @Override
  public void init(Table<? extends ItemListCellViewModel<Interaction>, Interaction, ? extends ArrayList<Interaction>> table) { }

  /**
   * Kept in a field so the same target instance is registered in onBind for the lifetime of this
   * view model.
   */
  private EventTarget<ObservableList, ListChangedEvent.Args> onMyFollowingChangedTarget =
    (eventSource, args) -> onMyFollowingChanged(eventSource, args);

  @Override
  public void onBind()
  {
    super.onBind();
    Dumbstruck.Me().following.listChangedEventHandler.addWeakInstance(this, onMyFollowingChangedTarget);
  }

  final void onMyFollowingChanged(final ObservableList observableList, final ListChangedEvent.Args args)
  {
    // The event arguments are not inspected; any change to the list just recomputes the follow
    // flag for the current sender.
    if(sender.get() != null)
      Dumbstruck.runOnHandler(() ->
      {
        setFollowingSender();
        needExecuteBindings.set(true);
      });
  }

  @Override
  public void onFinish()
  {
    super.onFinish();
    Dumbstruck.Me().following.listChangedEventHandler.removeWeakInstance(this);
  }

  @Override
  public void onAttached()
  {
    super.onAttached();
    // Re-subscribes to the following list before replaying the preserved item, so the follow state
    // computed in setInteraction stays current.
    onBind();
    setCellItem(preservedItem);
  }

  @Override
  public void onDetached()
  {
    // Saves the item before the base detaches, while getCellItem still reads the bound
    // notification.
    preservedItem = getCellItem();
    super.onDetached();
    onFinish();
  }
}
