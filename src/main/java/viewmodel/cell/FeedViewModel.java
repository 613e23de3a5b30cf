/*
 * Drives one feed cell that shows an elicitation and its reactions, exposing observable fields and
 * click listeners for data binding and running the popup, record, preview and send flow. init
 * registers property and list callbacks, and most reactions to them are posted to the app handler
 * as small tasks that end by setting needExecuteBindings. A new elicitation is staged by
 * setElicitation, held in pendingElicitation, and applied only after bindings run, which then
 * picks the current reaction. Popup opening and closing go through the table's popup request and
 * return through onPopupItemChanged, with popupRequested marking a request in flight and queued
 * actions run when it lands. Reaction view analytics are counted from player status changes and
 * flushed when the cell is deselected, loses salience, changes reaction, finishes or detaches.
 */
package viewmodel.cell;

import activity.PageActivity;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import application.Dumbstruck;

import binding.PropertyChangedEvent;
import binding.PropertyToBooleanField;
import binding.PropertyToIntField;

import com.crashlytics.android.Crashlytics;
import com.evdevo.dumbstruck.R;

import event.EventTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import list.ListChangedEvent;

import model.appserver.PayloadResponse;
import model.appserver.Response;
import model.dumbstruck.Analytics;
import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;
import model.reaction.RevealOverlay;

import page.PageLinkData;

import service.Menu;

import table.Table;

import util.FileUtil;
import util.MathUtils;
import util.MediaUtil;
import util.RandomString;
import util.StringUtil;

import view.DumbstruckPlayer;

public class FeedViewModel extends BaseCellViewModel implements DumbstruckCellViewModel<Elicitation> {
/**
 * Extra time allowed past the content length when recording; onContentDurationMsChanged adds it to
 * get the maximum record duration (5000 - 1000 = 4000 ms).
 */
private final static long REACTION_RECORD_DURATION_BEYOND_CONTENT = 5000 - 1000;
/**
 * Floor applied to the content duration in onContentDurationMsChanged, and also the starting
 * maximum record duration before any content duration arrives.
 */
private final static long REACTION_RECORD_MIN_DURATION = 6000;
private final static boolean VERBOSE = false;

/**
 * Shared across all instances and bumped once per construction, so the first cell logs as Feed_0,
 * the next as Feed_1, and so on.
 */
private static int uniqueIdCount = 0;
private final String TAG = "Feed_" + uniqueIdCount++;

/**
 * Resolved once when the class loads; getCategoryText hands it out only for the "featured"
 * category.
 */
private final static String CATEGORY_FEATURED_TEXT = Dumbstruck.string(R.string.feed_category_featured_text);

/**
 * Held weakly so the cell does not keep its table reachable; callers read it through get() and
 * handle a null result.
 */
protected WeakReference<Table<? extends ItemListCellViewModel<Elicitation>, Elicitation, ? extends ArrayList<Elicitation>>> table;

public final ObservableBoolean isPlayerSalient = new ObservableBoolean();
public final PropertyToBooleanField isPlayerSalientToSource = new PropertyToBooleanField(isPlayerSalient);
public final ObservableField<Elicitation> elicitation = new ObservableField<Elicitation>();
public final ObservableField<String> elicitationAge = new ObservableField<String>();
public final ObservableBoolean userReacted = new ObservableBoolean();
public final ObservableInt numElicitationLikes = new ObservableInt();

public final ObservableInt numReactionLikes = new ObservableInt();
public final ObservableBoolean isSpecialCategory = new ObservableBoolean(false);
public final ObservableField<String> specialCategoryText = new ObservableField<String>();
public final ObservableField<Reaction> currentReaction = new ObservableField<Reaction>();
public final ObservableField<String> reactionAge = new ObservableField<String>();
public final ObservableBoolean userLikesReaction = new ObservableBoolean();
public final ObservableInt reactionPage = new ObservableInt();
public final PropertyToIntField reactionPageToSource = new PropertyToIntField(reactionPage);
public final ObservableInt reactionPlayerStatus = new ObservableInt();
public final PropertyToIntField reactionPlayerStatusToSource = new PropertyToIntField(reactionPlayerStatus);
/**
 * Starting states: loadState 3, playbackState 1, and bottomState 1, the value setGridSelected uses
 * for the non-grid reaction view.
 */
public final ObservableInt loadState = new ObservableInt(3);
public final ObservableInt playbackState = new ObservableInt(1);
public final ObservableInt bottomState = new ObservableInt(1);
public final ObservableBoolean gridSelected = new ObservableBoolean(false);

public final ObservableBoolean showPopupButtons = new ObservableBoolean(false);
public final ObservableBoolean showPopupInfo = new ObservableBoolean(false);
public final ObservableBoolean isShareMenuOpened = new ObservableBoolean(false);
public final ObservableBoolean isSupplementalMenuOpened = new ObservableBoolean(false);

public final View.OnClickListener onDoubleClickPlayer = PlayerDoubleClickListener.of(this);
public final View.OnClickListener onClickLikeButton = LikeButtonClickListener.of(this);
public final View.OnClickListener onClickReactButton = ReactButtonClickListener.of(this);
public final View.OnClickListener onClickShareButton = ShareButtonClickListener.of(this);
public final View.OnClickListener onClickMoreButton = MoreButtonClickListener.of(this);

public final View.OnClickListener onClickGrid = GridClickListener.of(this);
public final View.OnClickListener onClickFullscreen = FullscreenClickListener.of(this);
public final View.OnClickListener onClickSendReaction = SendReactionButtonClickListener.of(this);
public final View.OnClickListener onClickReReact = ReReactButtonClickListener.of(this);
public final View.OnClickListener onClickClosePopup = ClosePopupClickListener.of(this);
public final View.OnClickListener onClickInfo = InfoClickListener.of(this);
public final View.OnClickListener onClickElicitor = ElicitorClickListener.of(this);
public final View.OnClickListener onClickReactor = ReactorClickListener.of(this);

public final ObservableInt contentDurationMs = new ObservableInt();
public final PropertyToIntField contentDurationMsToSource = new PropertyToIntField(contentDurationMs);
public final ObservableInt recordingProgress = new ObservableInt(0);
public final ObservableInt recordedTimeMs = new ObservableInt();
public final PropertyToIntField recordedTimeMsToSource = new PropertyToIntField(recordedTimeMs);
public final EventTarget<DumbstruckPlayer, RevealOverlay.IconClickedArgs> onClickRevealOverlayIcon = RevealOverlayIconClickedTarget.of(this);

/**
 * Fixed temporary paths in the app cache; onSendReactionClicked copies from them into uniquely
 * named files under the pending reaction path.
 */
private final String reactionFilename = new File(Dumbstruck.current.getCacheDir(), "tmp_reaction.mp4").getAbsolutePath();
private final String reactionThumbFilename = new File(Dumbstruck.current.getCacheDir(), "tmp_reaction_thumb.jpg").getAbsolutePath();

/**
 * Reveal state captured in beginRecording before it forces the elicitation revealed, and later
 * stored on the new reaction as its content revealed flag.
 */
private boolean revealedPriorToReaction;
/**
 * Time of the previous setElicitation call, used to measure the gap between rebinding this cell to
 * items.
 */
private long lastElicitationChange;
/**
 * referredElicitation and referrer come from the page link data in init; elicitationReferrer keeps
 * the referrer only while the staged elicitation equals the referred one.
 */
private Elicitation referredElicitation;
private String referrer;
private String elicitationReferrer;
/**
 * Number of recordings started since the elicitation was staged or the last reaction was sent;
 * addNewReaction turns it into a re-react count.
 */
private int reactCount;
/**
 * isPopupShown reflects what the table last reported; popupRequested is true while an open or
 * close request is outstanding and is cleared in onPopupItemChanged or when a request is refused.
 */
private boolean isPopupShown;
private boolean popupRequested;
/**
 * Set when the popup is opened in order to react, so onPopupItemChanged shows the recorder instead
 * of the popup buttons.
 */
private boolean pendingPopupRecordState;
private int popupRequestPlaybackState;
/**
 * Actions queued to run once the popup finishes opening or closing; each is cleared before it runs
 * so it fires once.
 */
private Runnable pendingPopupOpenAction;
private Runnable pendingPopupCloseAction;
/**
 * Elicitation staged by stageElicitation and waiting for onBindingsExecuted to apply it.
 */
private Elicitation pendingElicitation;

/**
 * Upper bound for a recording in milliseconds, recomputed whenever the content duration changes.
 */
private long reactionRecordMaxDuration = REACTION_RECORD_MIN_DURATION;
private int recordedProgressPercent;
/**
 * Last reaction player status seen by trackReactionPlayerStatus; reset to 0 after each analytics
 * flush.
 */
private int playerReactionStatus = 0;
/**
 * Per-reaction analytics flags, sent with the view event and reset when the reaction changes or
 * analytics are flushed.
 */
private boolean currentReactionViewedFullscreen;
private boolean currentReactionLiked;

/**
 * Fires for property changes on the table's popup item; onPopupShownItemChanged checks the sender
 * so unrelated observables are ignored.
 */
final protected PropertyChangedEvent popupItemChanged = new PropertyChangedEvent(PopupShownItemChangedTarget.of(this));
protected void onPopupShownItemChanged(final Observable sender, Integer propertyId) {
   final Table<? extends ItemListCellViewModel<Elicitation>, Elicitation, ? extends ArrayList<Elicitation>> t = this.table != null ? this.table.get() : null;
   // Only the current table's popupShownItem counts; a change coming from an observable of an
   // earlier table is dropped.
   if(t != null && (sender == t.popupShownItem())) {
      onPopupItemChanged(t.popupShownItem().get());
   }
}

final protected PropertyChangedEvent playerSalientStateChanged =  new PropertyChangedEvent(PlayerSalientStateChangedTarget.of(this));
final protected PropertyChangedEvent reactionPageChanged =  new PropertyChangedEvent(ReactionPageChangedTarget.of(this));
final protected PropertyChangedEvent reactionPlayerStatusChanged =  new PropertyChangedEvent(ReactionPlayerStatusChangedTarget.of(this));
final protected PropertyChangedEvent recordedTimeMsChanged =  new PropertyChangedEvent(RecordedTimeMsChangedTarget.of(this));
final protected PropertyChangedEvent contentDurationMsChanged =  new PropertyChangedEvent(ContentDurationMsChangedTarget.of(this));

public FeedViewModel(){
   super();
}

public FeedViewModel(Elicitation elicitation){
   this();
   setElicitation(elicitation);
}

@Override
public void init(Table<? extends ItemListCellViewModel<Elicitation>, Elicitation, ? extends ArrayList<Elicitation>> table){
   // Unhook from the previous table first, so a reused cell stops reacting to popup changes of a
   // table it no longer belongs to.
   final Table<? extends ItemListCellViewModel<Elicitation>, Elicitation, ? extends ArrayList<Elicitation>> t = this.table != null ? this.table.get() : null;
   if(t != null) {
      t.popupShownItem().removeOnPropertyChangedCallback(popupItemChanged);
   }

   this.table = new WeakReference<>(table);
   // Weak registration lets the global reaction and like lists notify the cell without holding it
   // in memory.
   Dumbstruck.Me().reactions.listChangedEventHandler.addWeakInstance(this, onMyReactionsChangedTarget);
   Dumbstruck.Me().likedReactions.listChangedEventHandler.addWeakInstance(this, onMyLikedReactionsChangedTarget);
   isPlayerSalient.addOnPropertyChangedCallback(playerSalientStateChanged);
   reactionPage.addOnPropertyChangedCallback(reactionPageChanged);
   reactionPlayerStatus.addOnPropertyChangedCallback(reactionPlayerStatusChanged);
   recordedTimeMs.addOnPropertyChangedCallback(recordedTimeMsChanged);
   contentDurationMs.addOnPropertyChangedCallback(contentDurationMsChanged);

   // Cleared on every init so referral data from an earlier page never attaches to this cell's
   // items.
   referrer = null;
   referredElicitation = null;

   if(table != null) {
      table.popupShownItem().addOnPropertyChangedCallback(popupItemChanged);
      // Referral data is read only when the table lives in a PageActivity that has link data; the
      // elicitation comes from the "e" parameter.
      if(table.getContext() instanceof PageActivity) {
         PageLinkData pageLinkData = ((PageActivity)table.getContext()).getPageLinkData();
         if(pageLinkData != null) {
            referrer = pageLinkData.getReferrer();
            referredElicitation = pageLinkData.getParamAs("e", Elicitation.class);
         }
      }
   }
}

final private EventTarget<ObservableList, ListChangedEvent.Args> onMyReactionsChangedTarget = MyReactionsChangedTarget.of(this);

/**
 * Runs only while an elicitation is shown, and defers the refresh to the handler, where
 * refreshUserReacted recomputes the flag and requests bindings.
 */
final void onMyReactionsChanged(final ObservableList list, ListChangedEvent.Args args) {
   final Elicitation e = elicitation.get();
   if (e != null) {
      Dumbstruck.runOnHandler(RefreshUserReactedTask.of(this));
   }
}

final void refreshUserReacted(){
   setUserReacted();
   needExecuteBindings.set(true);
}

final private EventTarget<ObservableList, ListChangedEvent.Args> onMyLikedReactionsChangedTarget = MyLikedReactionsChangedTarget.of(this);

/**
 * Likes are refreshed only when a current reaction exists, since both like counts and the liked
 * flag depend on it.
 */
final void onMyLikedReactionsChanged(final ObservableList list, ListChangedEvent.Args args) {
   final Reaction r = currentReaction.get();
   if (r != null) {
      Dumbstruck.runOnHandler(RefreshLikesTask.of(this));
   }
}

final void refreshLikes(){
   setUserLikesReaction();
   setNumElicitationLikes();
   setNumReactionLikes();
   needExecuteBindings.set(true);
}

/**
 * A null elicitation asks the table to close the popup; a non-null one is sent only if the table
 * allows that item. Returns false when the table is gone or refuses, and callers then clear
 * popupRequested.
 */
protected boolean requestPopup(final Elicitation elicitation) {
   final Table<? extends ItemListCellViewModel<Elicitation>, Elicitation, ? extends ArrayList<Elicitation>> t = this.table != null ? this.table.get() : null;
   boolean requested = false;
   if(t != null && (elicitation == null || t.canShowPopup(elicitation))) {
      t.setPopupRequest(elicitation);
      requested = true;
   }
   return requested;
}

@Override
protected void onBindingsExecuted() {
   if(pendingElicitation != null) {
      applyElicitation();
   }
}

/**
 * Listeners on the old elicitation are removed right away, while the rest of the switch is posted
 * to the handler with the time since the previous change.
 */
public void setElicitation(final Elicitation elicitation) {
   final long time = System.currentTimeMillis();
   final long changeDelta = time - lastElicitationChange;
   lastElicitationChange = time;

   final Elicitation oldElicitation = this.elicitation.get();
   if (oldElicitation != null) {
      oldElicitation.getReactions().getListChangedEventHandler().removeWeakInstance(this);
      oldElicitation.selectedStateChanged.removeWeakInstance(this);
   }

   setGridSelected(false);
   Dumbstruck.runOnHandler(StageElicitationTask.of(this, elicitation, changeDelta));
}

/**
 * Resets cell state for the new item. For example, two setElicitation calls 300 ms apart give
 * deltaMs 300 and loadState 1, while a gap of 1500 ms gives loadState 2.
 */
final void stageElicitation(final Elicitation elicitation, final long deltaMs){
   specialCategoryText.set(getCategoryText(elicitation));
   isSpecialCategory.set(specialCategoryText.get() != null);
   loadState.set(deltaMs < 1000 ? 1 : 2);
   playbackState.set(0);

   reactCount = 0;
   this.elicitationReferrer = referredElicitation != null && referredElicitation.equals(elicitation)
      ? referrer
      : null;
   // A null item clears the field at once; a real item is only staged and set later by
   // applyPendingElicitation, after bindings have run.
   if(elicitation == null) {
      this.pendingElicitation = null;
      this.elicitation.set(elicitation);
   } else {
      this.pendingElicitation = elicitation;
   }
   needExecuteBindings.set(true);
}

/**
 * Returns the featured label only when the user's feed category for the item is exactly
 * "featured", otherwise null, which also clears isSpecialCategory.
 */
private static String getCategoryText(Elicitation e){
   String c = Dumbstruck.Me().getFeedElicitationCategory(e);
   return "featured".equals(c) ? CATEGORY_FEATURED_TEXT : null;
}

private void applyElicitation(){
   Dumbstruck.runOnHandler(ApplyPendingElicitationTask.of(this));
}

/**
 * pendingElicitation is cleared before applying, so a second queued run finds nothing and does
 * nothing.
 */
final void applyPendingElicitation(){
   final Elicitation e = pendingElicitation;
   pendingElicitation = null;
   if(e != null) {
      elicitation.set(e);
      if(e != null) {
         // Wires the new item: reaction list listener, ages, reacted and like counts, then the
         // current reaction chosen by findSelectedReaction.
         e.getReactions().getListChangedEventHandler().addWeakInstance(this, onReactionsChangedTarget);
         setAge(e.getEntryDate(), elicitationAge);
         setUserReacted();
         setNumElicitationLikes();
         setCurrentReaction(findSelectedReaction());

         // Posts a selected-state refresh one second later, in addition to the direct
         // onSelectedStateChanged call below.
         Dumbstruck.handler.postDelayed(RefreshSelectedStateTask.of(this), 1000);

         e.selectedStateChanged.addWeakInstance(this, selectedStateChangedTarget);

         final Table t = table.get();
         // The popup flag is recomputed from the table, because the table may already show this
         // elicitation in its popup when the cell is rebound.
         isPopupShown = t != null && t.popupShownItem().get() == e;

         onSelectedStateChanged();
      }
      needExecuteBindings.set(true);
   }
}

@Override
protected void onSelectedStateChanged(){
   super.onSelectedStateChanged();

   final Elicitation e = elicitation.get();
   if(e != null) {
      final boolean selected = e.selected.get();
      final boolean selectedChanged = this.selected.get() != selected;
      this.selected.set(selected);

      if(!popupRequested && !isPopupShown) {
         if(selected) {
            loadState.set(3);
            playbackState.set(1);
         }
         else {
            loadState.set(2);
            playbackState.set(0);
            logReactionAnalytics();
         }
         if(selectedChanged) {
            needExecuteBindings.set(true);
         }
      } else if(selected) {
         loadState.set(3);
         playbackState.set(1);
         if(selectedChanged) {
            popupRequestPlaybackState = 1;
         }
      }
      // notifyChange fires even when the values did not change, so bound views see the states
      // again.
      loadState.notifyChange();
      playbackState.notifyChange();
   }
}

/**
 * Picks the reaction to show: the first one flagged selected, else the current reaction if it is
 * still in the list, else the first reaction. Returns null when there is no elicitation or no
 * reactions.
 */
private Reaction findSelectedReaction() {
   if (elicitation.get() != null) {
      for (Reaction reaction : elicitation.get().getReactions()) {
         if (reaction.selected().get()) {
            return reaction;
         }
      }

      // No reaction marked selected? Find it by currentReaction index, or default to first reaction
      if (currentReaction.get() != null) {
         final int selectedIndex = elicitation.get().getReactions().indexOf(currentReaction.get());
         if (selectedIndex >= 0) {
            return elicitation.get().getReactions().get(selectedIndex);
         }
      }
      if (elicitation.get().getReactions().size() > 0) {
         return elicitation.get().getReactions().get(0);
      }
   }

   return null;
}

/**
 * Grid selection and bottomState move together: 2 while the grid is selected, 1 otherwise.
 */
private void setGridSelected(boolean selected){
   if(selected) {
      bottomState.set(2);
   }
   else {
      bottomState.set(1);
   }
   gridSelected.set(selected);
}

/**
 * Losing salience flushes analytics, except while a popup request is in flight.
 */
final void onPlayerSalientStateChanged(final Observable sender, Integer id) {
   if (!isPlayerSalient.get() && !popupRequested) {
      logReactionAnalytics();
   }
}

final void onReactionPagePropertyChanged(final Observable sender, Integer id) {
   Dumbstruck.runOnHandler(SelectReactionForPageTask.of(this));
}

/**
 * Skipped while an elicitation waits to be applied, because applyPendingElicitation chooses the
 * reaction then, and skipped while the cell is detached.
 */
final void selectReactionForPage() {
   // Skipped while an elicitation waits to be applied, since applyPendingElicitation sets the
   // reaction then, or while the cell is detached.
   if (pendingElicitation != null || !isAttached) {
      return;
   }
   Reaction reaction = null;
   // A page inside the list picks that reaction; an out-of-range page, such as 5 with 3 reactions,
   // falls back to findSelectedReaction.
   if (elicitation.get() != null && reactionPage.get() >= 0 && reactionPage.get() < elicitation.get().getReactions().size()) {
      reaction = elicitation.get().getReactions().get(reactionPage.get());
   } else {
      reaction = findSelectedReaction();
   }
   if (reaction != currentReaction.get()) {
      setCurrentReaction(reaction);
      needExecuteBindings.set(true);
   }
}


final void onReactionPlayerStatusPropertyChanged(final Observable sender, Integer id) {
   Dumbstruck.runOnHandler(TrackReactionPlayerStatusTask.of(this));
}

/**
 * Counts only while the player is salient, the cell is selected, a reaction is current and no
 * popup request is in flight. A change from 4 to 8 counts a pause; reaching 4 from anything but 8
 * counts a loop, and the first loop stamps viewStartTime.
 */
final void trackReactionPlayerStatus(){
   int status = reactionPlayerStatus.get();
   Reaction r = currentReaction.get();

   if (isPlayerSalient.get() && selected.get() && r != null && !popupRequested) {
      if (playerReactionStatus == 4 && status == 8) {
         r.getAnalytics().pauses++;
      }
      else if (playerReactionStatus != 8 && status == 4) {
         if (r.getAnalytics().loops == 0) {
            r.getAnalytics().viewStartTime = System.currentTimeMillis();
         }
         r.getAnalytics().loops++;
      }
      playerReactionStatus = status;
   }
}

final void onRecordedTimeMsChanged(final Observable sender, Integer propertyId) {
   final int recordedMs = recordedTimeMs.get();
   // Progress is on a 0 to 10000 scale. For example, 7000 ms recorded against a 14000 ms maximum
   // gives 7000 * 10000 / 14000 = 5000, which is 50 percent.
   final int progress = Math.min((int)((long)recordedMs * 10000 / reactionRecordMaxDuration), 10000);
   final int progressPercent = (progress * 100) / 10000;
   recordingProgress.set(progress);

   // The stored percent later becomes the new reaction's length percentage in addNewReaction.
   if (progress > recordedProgressPercent) {
      recordedProgressPercent = progressPercent;
   }

   // Recording stops by itself once the maximum duration is reached.
   if (recordedMs >= reactionRecordMaxDuration && isRecording()) {
      finishRecording();
   }
}

final void onContentDurationMsChanged(final Observable sender, Integer propertyId) {
   // For example, 10000 ms of content gives a 14000 ms maximum, while 3000 ms of content is raised
   // to 6000 ms and gives 10000 ms.
   final long contentDuration = Math.max(REACTION_RECORD_MIN_DURATION, contentDurationMs.get());
   reactionRecordMaxDuration = contentDuration + REACTION_RECORD_DURATION_BEYOND_CONTENT;
}

final private EventTarget<ObservableList, ListChangedEvent.Args> onReactionsChangedTarget = ReactionsChangedTarget.of(this);
/**
 * Handoff from onReactionsChanged to refreshCurrentReaction, which runs later on the handler.
 */
private Reaction reactionsChangedCandidate;

final void onReactionsChanged(final ObservableList sender, ListChangedEvent.Args args) {
   final Elicitation e = elicitation.get();
   final int pageIndex = reactionPage.get();
   // event type 4: items removed
   final boolean removingCurrentReaction = args.eventType == 4 && args.positionStart == pageIndex;
   // When the removal starts at the current page, the reaction now at that page becomes the
   // successor, clamped to the list size: page 3 with 3 reactions left gives index 2. Any other
   // change falls back to findSelectedReaction.
   final Reaction notificationReaction = removingCurrentReaction && e != null
      ? (e.getReactions().isEmpty()
      ? null
      : e.getReactions().get(MathUtils.constrain(pageIndex, 0, e.getReactions().size() - 1)))
      : findSelectedReaction();

   // The refresh is posted only when the choice differs from the current reaction.
   if (notificationReaction != currentReaction.get()) {
      if (removingCurrentReaction) {
         reactionsChangedCandidate = notificationReaction;
      }
      Dumbstruck.runOnHandler(RefreshCurrentReactionTask.of(this));
   }
}

final void refreshCurrentReaction(){
   final Reaction candidate = reactionsChangedCandidate;
   reactionsChangedCandidate = null;
   final Elicitation e = elicitation.get();
   // The candidate is used only if it is still in the list when the task runs; otherwise the
   // choice is made again with findSelectedReaction.
   setCurrentReaction(candidate != null && e != null && e.getReactions().contains(candidate) ? candidate : findSelectedReaction());
   needExecuteBindings.set(true);
}

/**
 * Tracks how the user moved between reactions, flushes analytics, then switches the current
 * reaction and its age and like fields. The swipe or grid events are logged only when the current
 * reaction belongs to this elicitation and both reactions are in its list.
 */
private void setCurrentReaction(final Reaction reaction) {
   final Elicitation e = elicitation.get();
   final Reaction current = currentReaction.get();
   final int bottomState = this.bottomState.get();

   if (
      reaction != null && e != null &&
      current != null && current.getElicitationId() != null && current.getElicitationId().longValue() == e.getId())
   {
      final int currentIndex = e.getReactions().indexOf(current);
      if (currentIndex >= 0) {
         final int i = e.getReactions().indexOf(reaction);
         if (i >= 0 && i != currentIndex) {
            // Distance between the old and new positions. For example, moving from index 1 to 2 in
            // list view is logged as a swipe, while moving from 1 to 4 is distance 3 and is not
            // logged.
            final int index = Math.abs(i - currentIndex);
            if (bottomState == 1 && index <= 2) {
               Dumbstruck.EventTracking().trackEvent("ReactionSelectedSwipe");
            } else if (bottomState == 2) {
               Dumbstruck.EventTracking().trackEvent("ReactionSelectedGrid");
               setGridSelected(false);

               if (this.selected.get()) {
                  this.playbackState.set(1);
                  playbackState.notifyChange();
               }
            }
         }
      }
   }

   logReactionAnalytics();

   // A reaction picked while the popup is open or being opened counts as viewed fullscreen.
   currentReactionViewedFullscreen = reaction != null && (isPopupShown || popupRequested);
   currentReaction.set(reaction);

   if (reaction != null) {
      setAge(reaction.getEntryDate(), reactionAge);
      // The analytics counters start fresh for each reaction that becomes current.
      reaction.getAnalytics().reset();
   } else {
      reactionAge.set(null);
   }

   setUserLikesReaction();
   setNumReactionLikes();
}



/**
 * A null date leaves whatever age text was there before.
 */
private void setAge(Date date, ObservableField<String> age) {
   if (date != null) {
      age.set(StringUtil.getAgeString(date));
   }
}

private void setNumElicitationLikes() {
   numElicitationLikes.set(elicitation.get() != null
      ? elicitation.get().getTotalLikes()
      : 0
   );
}

private void setNumReactionLikes() {
   final Reaction reaction = currentReaction.get();
   numReactionLikes.set(reaction != null
      ? reaction.getNumPublicLikes()
      : 0
   );
}

private void setUserReacted() {
   userReacted.set(Dumbstruck.Me().reacted(elicitation.get()));
}

private void setUserLikesReaction() {
   userLikesReaction.set(Dumbstruck.Me().likes(currentReaction.get()));
}

final void onPlayerDoubleClicked(View sender) {
   if(isPopupShown) {
      Dumbstruck.EventTracking().trackEvent("CloseTap");
      closePopup();
   }
   else {
      Dumbstruck.EventTracking().trackEvent("ExpandTapped");
      openPopup();
   }
}

/**
 * Needs a login, and alerts instead of liking when there are no reactions. currentReactionLiked is
 * set only when going from not liked to liked, and it stays set until the next flush even if the
 * like is later undone.
 */
final void onLikeButtonClicked(View sender) {
   final Elicitation e = elicitation.get();
   final Reaction r = currentReaction.get();

   Dumbstruck.EventTracking().trackEvent("CardLike");

   if (!Dumbstruck.isLoggedIn()) {
      Dumbstruck.Alert().showOkAlert(R.string.alert_feature_login_required_title, R.string.alert_feature_login_required_message);
   }
   else {
      if (e != null && e.getReactions().size() == 0) {
         Dumbstruck.Alert().showOkAlert(R.string.feed_like_no_reactions_alert_title, R.string.feed_like_no_reactions_alert_message);
      } else if (r != null && e != null) {
         if (!currentReactionLiked && !Dumbstruck.Me().likes(r)) {
            currentReactionLiked = true;
         }
         Dumbstruck.toggleLikeReaction(r, e);
      }
   }
}

final void onGridClicked(View sender) {
   Dumbstruck.EventTracking().trackEvent("ReactionGridButton");

   final Elicitation e = elicitation.get();
   // The grid toggles only when there is more than one reaction to choose from.
   if(e != null && e.getReactions().size() > 1) {
      setGridSelected(!gridSelected.get());
   }
}

/**
 * Ignored while a request is in flight or the popup is already up. Popup buttons are hidden when
 * the popup opens for recording, and popupRequested is rolled back if the table refuses.
 */
private void openPopup() {
   if(popupRequested || isPopupShown) {
      return;
   }
   final Reaction r = currentReaction.get();
   if(r != null) {
      currentReactionViewedFullscreen = true;
   }

   popupRequested = true;
   showPopupButtons.set(!pendingPopupRecordState && (bottomState.get() == 1 || bottomState.get() == 2));
   showPopupInfo.set(false);
   popupRequestPlaybackState = playbackState.get();
   if(!requestPopup(elicitation.get())) {
      popupRequested = false;
   }
}

/**
 * Needs a shown popup and no request in flight. popupRequested is raised at once, so a second
 * close does nothing. The request waits 400 ms when the info panel was open and is posted at once
 * otherwise.
 */
final void closePopup() {
   if (popupRequested || !isPopupShown) {
      return;
   }

   popupRequested = true;
   boolean closingInfo = showPopupInfo.get();
   showPopupInfo.set(false);
   Dumbstruck.handler.postDelayed(RequestPopupCloseTask.of(this), closingInfo ? 400 : 0);
}

/**
 * After a close request is accepted, the bottom returns to the grid or the list, depending on
 * gridSelected.
 */
final void requestPopupClose(){
   if (!requestPopup(null)) {
      popupRequested = false;
   } else {
      bottomState.set(gridSelected.get() ? 2 : 1);
   }
}

final void onFullscreenClicked(View sender) {
   Dumbstruck.EventTracking().trackEvent("ExpandButton");
   openPopup();
}

/**
 * Inside the popup this goes straight to the recorder; otherwise the popup is opened for reacting,
 * once record permission is granted.
 */
final void onReactButtonClicked(View sender) {
   Dumbstruck.EventTracking().trackEvent("CardReact");

   if(isPopupShown) {
      showRecorder();
   }
   else {
      performWithRecordPermission(OpenPopupToReactTask.of(this));
   }
}

/**
 * Opens the popup for recording, then switches the bottom area to the recorder (bottomState 3) 200
 * ms later.
 */
final void openPopupToReact(){
   pendingPopupRecordState = true;
   openPopup();
   Dumbstruck.handler.postDelayed(SwitchBottomToRecorderTask.of(this), 200);
}

final void switchBottomToRecorder(){
   bottomState.set(3);
}

/**
 * Every share item is disabled while the current reaction is still pending. isShareMenuOpened
 * takes the result of showPopup, and the dismiss listener sets it back to false.
 */
final void onShareButtonClicked(View sender) {
   final Elicitation e = elicitation.get();
   final Reaction r = currentReaction.get();
   final String supplement = e != null ? e.getSupplement() : null;
   final boolean pendingReaction = r != null && Dumbstruck.Me().pending(r);

   isShareMenuOpened.set(
      Menu.Builder.get(R.menu.menu_popup_feed_share)
      .menuItem(R.id.menuItemShareFb)
         .setIconResId(R.drawable_2.share_fb_blue)
         .setEnabled(!pendingReaction)
         .setOnClick(ShareToFacebookTask.of(supplement, e, r))
         .add()
      .menuItem(R.id.menuItemShareTwitter)
         .setIconResId(R.drawable_2.share_twitter_blue)
         .setEnabled(!pendingReaction)
         .setOnClick(ShareToTwitterTask.of(supplement, e, r))
         .add()
      .menuItem(R.id.menuItemShareClipboard)
         .setIconResId(R.drawable_2.share_url_green)
         .setEnabled(!pendingReaction)
         .setOnClick(CopyShareLinkTask.of(e, r))
         .add()
      .setOnDismiss(ShareMenuDismissListener.of(this))
   .showPopup(sender));
}

/**
 * Each share helper logs its event, shares through Dumbstruck and marks the reaction's analytics
 * as shared; a null reaction shares only the elicitation.
 */
static void shareToFacebook(final String supplement, final Elicitation e, final Reaction r){
   Dumbstruck.EventTracking().trackEvent("ShareFB");
   Dumbstruck.postElicitationLinkToFacebook(supplement, e, r);
   if(r != null) {
      r.getAnalytics().shared = true;
   }
}

static void shareToTwitter(final String supplement, final Elicitation e, final Reaction r){
   Dumbstruck.EventTracking().trackEvent("ShareTwitter");
   Dumbstruck.tweetElicitationLink(supplement, e, r);
   if(r != null) {
      r.getAnalytics().shared = true;
   }
}

static void copyShareLinkToClipboard(final Elicitation e, final Reaction r){
   Dumbstruck.EventTracking().trackEvent("ShareUrl");
   Dumbstruck.copyElicitationLinkToClipboard(e, r);
   if(r != null) {
      r.getAnalytics().shared = true;
   }
}

final void markShareMenuClosed(){
   isShareMenuOpened.set(false);
}

/**
 * The owner of a post with no pending reactions may delete the post and any of its reactions. A
 * reaction's author may delete it only once it has a positive id, since addNewReaction gives local
 * reactions negative ids. Reporting is open to anyone who is not the author, including users who
 * are not logged in.
 */
final void onMoreButtonClicked(View sender) {
   final Elicitation e = elicitation.get();
   final Reaction r = currentReaction.get();
   final User user = Dumbstruck.Me().user.get();
   final boolean loggedIn = Dumbstruck.isLoggedIn();
   final boolean canDeletePost = e != null && loggedIn && !Dumbstruck.Me().hasPendingReactions(e) && user.equals(e.getElicitor());
   final boolean canDeleteReaction = r != null && (canDeletePost || r.getId() > 0 && loggedIn && user.equals(r.getReactor()));
   final boolean canReportPost = e != null && (!loggedIn || user == null || !user.equals(e.getElicitor()));
   final boolean canReportReaction = r != null && (!loggedIn || user == null || !user.equals(r.getReactor()));

   isSupplementalMenuOpened.set(
      Menu.Builder.get(R.menu.menu_popup_feed_supplemental)
      .menuItem(R.id.menuItemDeletePost)
         .setEnabled(canDeletePost)
         .setTextColor(canDeletePost ? Dumbstruck.color(R.color.red) : Dumbstruck.color(R.color.light_grey))
         .setOnClick(ConfirmDeletePostTask.of(this, e))
         .add()
      .menuItem(R.id.menuItemDeleteReaction)
         .setEnabled(canDeleteReaction)
         .setTextColor(canDeleteReaction ? Dumbstruck.color(R.color.red) : Dumbstruck.color(R.color.light_grey))
         .setOnClick(ConfirmDeleteReactionTask.of(r))
         .add()
      .menuItem(R.id.menuItemReportPost)
         .setEnabled(canReportPost)
         .setTextColor(canReportPost ? Dumbstruck.color(R.color.text_grey) : Dumbstruck.color(R.color.light_grey))
         .setOnClick(ShowReportPostAlertTask.of())
         .add()
      .menuItem(R.id.menuItemReportReaction)
         .setEnabled(canReportReaction)
         .setTextColor(canReportReaction ? Dumbstruck.color(R.color.text_grey) : Dumbstruck.color(R.color.light_grey))
         .setOnClick(ShowReportReactionAlertTask.of())
         .add()
      .setOnDismiss(SupplementalMenuDismissListener.of(this))
   .showPopup(sender));
}

final void confirmDeletePost(Elicitation post){
   Dumbstruck.Alert().showYesNoAlert(R.string.feed_supplement_delete_confirmation_title, R.string.feed_supplement_delete_post_confirmation_message)
   .continueWith(DeletePostIfConfirmedContinuation.of(this, post));
}

/**
 * The delete runs at once when no popup is involved. Otherwise it waits for the popup to close: if
 * the popup is still opening, a close is queued to run when it lands, and if it is shown, it is
 * closed now.
 */
final Object deletePostIfConfirmed(Elicitation post, Boolean answer){
   if(answer) {
      Dumbstruck.EventTracking().trackEvent("DeletePost");

      final Runnable deletePost = DeletePostOnServerTask.of(post);
      if(!isPopupShown && !popupRequested) {
         deletePost.run();
      }
      else {
         pendingPopupCloseAction = deletePost;
         if(!isPopupShown && popupRequested) {
            pendingPopupOpenAction = ClosePopupTask.of(this);
         }
         else {
            closePopup();
         }
      }
   }
   return null;
}

static void deletePostOnServer(Elicitation post){
   Dumbstruck.AppServer().delete(post)
   .continueOnMainTread(RemoveDeletedPostConsumer.of(post));
}

/**
 * Any non-negative response code counts as success and removes the item from every list; a
 * negative code leaves local data unchanged.
 */
static void removeDeletedPost(Elicitation post, Response resp){
   if(resp.getCode() >= 0) {
      Dumbstruck.Me().removeElicitationEverywhere(post);
   }
}

static void confirmDeleteReaction(Reaction reaction){
   Dumbstruck.Alert().showYesNoAlert(R.string.feed_supplement_delete_confirmation_title, R.string.feed_supplement_delete_reaction_confirmation_message)
   .continueWith(DeleteReactionIfConfirmedContinuation.of(reaction));
}

static Object deleteReactionIfConfirmed(Reaction reaction, Boolean answer){
   if(answer) {
      Dumbstruck.EventTracking().trackEvent("DeleteReaction");
      Dumbstruck.AppServer().delete(reaction)
      .continueOnMainTread(RemoveDeletedReactionConsumer.of(reaction));
   }
   return null;
}

static void removeDeletedReaction(Reaction reaction, Response resp){
   if(resp.getCode() >= 0) {
      Dumbstruck.Me().removeReactionEverywhere(reaction);
   }
}

static void showReportPostAlert(){
   Dumbstruck.EventTracking().trackEvent("ReportPost");
   Dumbstruck.Alert().showOkAlert(R.string.feed_supplement_report_post_alert_title, R.string.feed_supplement_report_post_alert_message);
}

static void showReportReactionAlert(){
   Dumbstruck.EventTracking().trackEvent("ReportReaction");
   Dumbstruck.Alert().showOkAlert(R.string.feed_supplement_report_reaction_alert_title, R.string.feed_supplement_report_reaction_alert_message);
}

final void markSupplementalMenuClosed(){
   isSupplementalMenuOpened.set(false);
}

/**
 * Copies the recorded temp video to a unique pending file named from 8 random characters and the
 * current time; if the copy fails it logs, alerts and stops. It then extracts a thumbnail, saves
 * it, and adds the reaction on the main thread.
 */
final void onSendReactionClicked(View sender) {
   final Elicitation e = elicitation.get();
   if (e != null) {
      Dumbstruck.EventTracking().trackEvent("SendReaction");
      File tmpVideoFile = new File(reactionFilename);
      File tmpThumbFile = new File(reactionThumbFilename);

      String pendingBaseFilename = new RandomString(8).nextString() + "_" + System.currentTimeMillis();
      String pendingVideoFilename = new File(Dumbstruck.pendingReactionPath, pendingBaseFilename + ".mp4").getAbsolutePath();
      String pendingThumbFilename = new File(Dumbstruck.pendingReactionPath, pendingBaseFilename + "_thumb.jpg").getAbsolutePath();

      File pendingVideoFile = new File(pendingVideoFilename);
      File pendingThumbFile = new File(pendingThumbFilename);

      try {
         FileUtil.copyFile(tmpVideoFile, pendingVideoFile);
      } catch (Exception ex) {
         Log.e(TAG, "Could not copy video file for upload.", ex);
         try { Crashlytics.logException(ex); } catch (Throwable ignored) { }
         Dumbstruck.Alert().showOkAlert(R.string.alert_reaction_send_error_title, R.string.alert_reaction_send_error_message);

         return;
      }
      // A thumbnail failure does not stop the reaction: saveReactionThumbnail logs and
      // returns null, and addNewReaction runs with the pending thumbnail path
      // either way.
      MediaUtil.extractThumbnailFromVideo(pendingVideoFile)
      .continueWith(SaveReactionThumbnailContinuation.of(this, tmpThumbFile, pendingThumbFile))
      .continueOnMainTread(AddNewReactionConsumer.of(this, e, pendingVideoFile, pendingThumbFile));
   }
}

/**
 * Writes a JPEG at quality 80 to the temp thumbnail, then copies it to the pending path; the
 * stream is closed in finally and the result is always null.
 */
final Object saveReactionThumbnail(File tmpThumbFile, File pendingThumbFile, Bitmap thumb){
   if(thumb != null) {
      FileOutputStream out = null;
      try {
         out = new FileOutputStream(tmpThumbFile);
         thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
         FileUtil.copyFile(tmpThumbFile, pendingThumbFile);
      } catch (Exception e) {
         Log.e(TAG, "Could not compress reaction thumbnail.", e);
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (Exception e) {}
         }
      }
   }
   return null;
}

/**
 * Builds a local reaction with a negative id taken from the current time. The re-react count is
 * reactCount - 1, so three recordings before sending give 2. It then deselects the others, puts
 * the new one first on page 0, and hands it to Me().newReaction.
 */
final void addNewReaction(Elicitation e, File path, File thumb, Object pathAndThumb){
   Reaction newReaction = new Reaction();
   newReaction.setId(-System.currentTimeMillis());
   newReaction.setElicitationId(e.getId());
   if (Dumbstruck.Me().user.get() != null) {
      newReaction.setReactor(Dumbstruck.Me().user.get());
   }
   newReaction.setPath(Uri.fromFile(path).toString());
   newReaction.setThumb(Uri.fromFile(thumb).toString());
   final Date currentDate = Calendar.getInstance().getTime();
   newReaction.setEntryDate(currentDate);
   newReaction.setLastActionDate(currentDate);
   newReaction.setLoaded(true);
   newReaction.setPublicFlag(true);
   newReaction.setContentRevealedFlag(revealedPriorToReaction);
   newReaction.setNumReReacts(reactCount - 1);
   newReaction.setReactionLengthPercentage(recordedProgressPercent);
   newReaction.setReferrer(this.elicitationReferrer);

   for(Reaction r : e.getReactions()) {
      r.selected.set(false);
      r.setPlaying(false);
   }
   newReaction.selected().set(true);
   reactionPage.set(0);

   e.getReactions().add(0, newReaction);
   reactCount = 0;

   showReactions();

   Dumbstruck.Me().newReaction(newReaction, e);
}

final void onReReactClicked(View sender) {
   Dumbstruck.EventTracking().trackEvent("ReReact");
   showRecorder();
}

final void onClosePopupClicked(View sender) {
   Dumbstruck.EventTracking().trackEvent("CloseButton");
   // The close button works only in the reaction list or grid view, not while recording or
   // previewing.
   if(bottomState.get() == 1 || bottomState.get() == 2) {
      closePopup();
   }
}

final void onInfoClicked(View sender) {
   // Info toggles in list view, or in grid view once the popup is fully shown and no request is in
   // flight.
   if(bottomState.get() == 1 || (bottomState.get() == 2 && isPopupShown && !popupRequested)) {
      showPopupInfo.set(!showPopupInfo.get());
   }
}

final void onElicitorClicked(View sender) {
   // A TextView sender is tracked as a username press, and any other view as a profile picture
   // press.
   Dumbstruck.EventTracking().trackEvent(sender instanceof TextView ? "UsernamePressed" : "ProfilePicturePressed");
   if(elicitation.get() != null && elicitation.get().getElicitor() != null) {
      elicitation.get().getElicitor().navigateTo();
   }
}

final void onReactorClicked(View sender) {
   Dumbstruck.EventTracking().trackEvent(sender instanceof TextView ? "UsernamePressed" : "ProfilePicturePressed");
   if(currentReaction.get() != null && currentReaction.get().getReactor() != null) {
      currentReaction.get().getReactor().navigateTo();
   }
}

/**
 * Icon 2 reveals the elicitation. Icon 0 goes to the recorder, opening the popup first if needed,
 * and asks the overlay to defer its animations. Icon 1 opens the popup for recording, or else
 * stops or starts a recording.
 */
final void onRevealOverlayIconClicked(DumbstruckPlayer sender, RevealOverlay.IconClickedArgs args){
   if(args.icon == 2) {
      Dumbstruck.EventTracking().trackEvent("View");
      Dumbstruck.Me().setRevealed(elicitation.get(), true);
   }
   else if(args.icon == 0) {
      Dumbstruck.EventTracking().trackEvent("OverlayReact");
      args.deferAnimations = true;
      if(isPopupShown) {
         showRecorder();
      }
      else {
         performWithRecordPermission(OpenPopupToReactFromOverlayTask.of(this));
      }
   }
   else if(args.icon == 1) {
      if(!isPopupShown) {
         pendingPopupRecordState = true;
         openPopup();
      }
      else if(isRecording()) {
         finishRecording();
      }
      else {
         startRecording();
      }
   }
}

final void openPopupToReactFromOverlay(){
   pendingPopupRecordState = true;
   openPopup();
   Dumbstruck.handler.postDelayed(SwitchBottomToRecorderFromOverlayTask.of(this), 200);
}

final void switchBottomToRecorderFromOverlay(){
   bottomState.set(3);
}

/**
 * Called when the table reports a new popup item. The flag and the queued actions are read before
 * popupRequested is cleared. Any item other than this elicitation, including another cell's,
 * counts as closed here and runs the queued close action.
 */
protected void onPopupItemChanged(Elicitation elicitation){
   final boolean wasPopupRequested = popupRequested;
   final Runnable pendingOpenAction = pendingPopupOpenAction;
   final Runnable pendingCloseAction = pendingPopupCloseAction;
   popupRequested = false;

   if(elicitation != null && elicitation == this.elicitation.get()) {
      isPopupShown = true;
      playbackState.set(1);
      loadState.set(3);
      // A popup opened for reacting lands on the recorder; otherwise buttons appear if the bottom
      // area shows the list or grid.
      if(pendingPopupRecordState) {
         pendingPopupRecordState = false;
         showRecorder();
      }
      else if(bottomState.get() == 1 || bottomState.get() == 2) {
         showPopupButtons.set(true);
      }
      if(pendingOpenAction != null) {
         pendingPopupOpenAction = null;
         pendingOpenAction.run();
      }
   }
   else {
      isPopupShown = false;
      loadState.set(selected.get() ? 3 : 2);
      if(pendingCloseAction != null) {
         pendingPopupCloseAction = null;
         pendingCloseAction.run();
      }
   }
}

@Override
public boolean onBackPressed(){
   boolean handled = false;
   if(isPopupShown) {
      if(isRecording()) {
         finishRecording();
      }
      else if(isShowingReactionPreview()) {
         showRecorder();
      }
      else if(isShowingRecorder()) {
         Dumbstruck.EventTracking().trackEvent("ReactBack");
         showReactions();
      }
      else {
         Dumbstruck.EventTracking().trackEvent("CloseBackPress");
         closePopup();
      }

      handled = true;
   }
   return handled;
}

/**
 * bottomState 3 is the recorder; playbackState 1 there means recording, and 0 means idle.
 * bottomState 4 is the preview.
 */
private boolean isRecording() {
   return bottomState.get() == 3 && playbackState.get() == 1;
}

private boolean isShowingRecorder() {
   return bottomState.get() == 3 && playbackState.get() == 0;
}

private boolean isShowingReactionPreview() {
   return bottomState.get() == 4;
}

private void startRecording() {
   performWithRecordPermission(BeginRecordingTask.of(this));
}

/**
 * Reveal state is read before the recording forces the elicitation revealed. stayAwake here is
 * paired with allowSleep in finishRecording.
 */
final void beginRecording(){
   Dumbstruck.EventTracking().trackEvent("StartRecord");
   reactCount++;
   recordedProgressPercent = 0;
   revealedPriorToReaction = Dumbstruck.Me().revealed(elicitation.get());
   Dumbstruck.Me().setRevealed(elicitation.get(), true);

   loadState.set(3);
   bottomState.set(3);
   playbackState.set(1);
   Dumbstruck.stayAwake();
}

private void finishRecording() {
   Dumbstruck.EventTracking().trackEvent("StopRecord");
   Dumbstruck.allowSleep();
   showReactionPreview();
}

private void showReactions() {
   if(isPopupShown) {
      showPopupButtons.set(true);
   }
   gridSelected.set(false);
   bottomState.set(1);
   playbackState.set(1);
}

private void showReactionPreview() {
   showPopupButtons.set(false);
   showPopupInfo.set(false);
   gridSelected.set(false);

   loadState.set(3);
   bottomState.set(4);
   playbackState.set(1);
}

/**
 * When a permission request is already running, the action is dropped rather than queued.
 */
private void performWithRecordPermission(final Runnable r){
   if(!Dumbstruck.Permissions().isRequestingPermissions()) {
      Dumbstruck.Permissions().getPermissionAsync(4)
      .continueOnMainTread(RecordPermissionResultConsumer.of(r));
   }
}

/**
 * Runs the action only when permission is granted, and does nothing for a null action; a refusal
 * shows an alert.
 */
static void runIfPermitted(Runnable r, Boolean permitted){
   if(permitted) {
      if(r != null) {
         r.run();
      }
   }
   else {
      Dumbstruck.Alert().showOkAlert(R.string.permission_error_alert_title, R.string.permission_error_record_reaction_alert_message);
   }
}


private void showRecorder() {
   performWithRecordPermission(ShowIdleRecorderTask.of(this));
}

final void showIdleRecorder(){
   showPopupButtons.set(false);
   showPopupInfo.set(false);
   gridSelected.set(false);

   loadState.set(3);
   playbackState.set(0);
   bottomState.set(3);
}

private void logReactionAnalytics() {
   Dumbstruck.runOnHandler(FlushReactionAnalyticsTask.of(this));
}

/**
 * Sends a view event only when at least one loop was counted, a start time exists and the computed
 * view time is at least 1000 ms. Shorter views still reset the counters, and the like and status
 * tracking are always cleared.
 */
final void flushReactionAnalytics(){
   final Reaction r = currentReaction.get();
   if (r != null && r.getAnalytics().loops > 0 && r.getAnalytics().viewStartTime < Long.MAX_VALUE) {
      if (r.getAnalytics().calcViewTime() >= 1000) {
         Analytics analytics = Analytics.createFromPlayable(r);
         analytics.setViewedFullscreenFlag(currentReactionViewedFullscreen);
         analytics.setLiked(currentReactionLiked);
         Dumbstruck.AppServer().create(analytics, Analytics.class, "view")
         .continueWith(LogAnalyticsFailureContinuation.of(this));
      }
      r.getAnalytics().reset();
   }
   currentReactionLiked = false;
   playerReactionStatus = 0;
}

final Object logAnalyticsFailure(PayloadResponse resp){
   // Only negative response codes are logged; the result is discarded either way.
   if (resp.getCode() < 0) {
      Log.e(TAG, "create analytics failed   code=" + resp.getCode() + "   message=" + resp.getMessage());
   }
   return null;
}

@Override
public void setCellItem(Elicitation item) {
   setElicitation(item);
}

@Override
public Elicitation getCellItem() {
   return elicitation.get();
}

@Override
public void onFinish() {
   // Clearing the item detaches its listeners before the final analytics flush.
   super.onFinish();
   setCellItem(null);
   logReactionAnalytics();
}

@Override
public void onDetached(){
   super.onDetached();
   logReactionAnalytics();
}

@Override
public void onAttached(){
   super.onAttached();
   // Re-notifies both fields after attaching, so freshly bound views read the current values.
   Dumbstruck.handler.post(NotifyElicitationAndReactionTask.of(this));
}

final void notifyElicitationAndReactionChanged(){
   elicitation.notifyChange();
   currentReaction.notifyChange();
}

@Override
public void onPagePause(){
   super.onPagePause();
   Log.d(getClass().getSimpleName(), "onPagePause");
   // A recording in progress is stopped and moved to preview when the page pauses.
   if(isRecording()) {
      finishRecording();
   }
   needExecuteBindings().set(true);
}
}
