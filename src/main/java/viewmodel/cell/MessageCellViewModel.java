/*
 * Backs one list cell that shows a Message: it holds observable fields the layout binds to, fills
 * them from the bound message, and drives a popup where the recipient records and sends a video
 * reaction. setMessage, run on the app handler, resets the bottom state, starts up to three
 * asynchronous thumbnail loads through the file cache and recomputes the status text and overlays;
 * a load's result is applied only if the cell still holds the message recorded for that request.
 * Bitmaps that get replaced are recycled in onBindingsExecuted, after a binding pass has moved the
 * views onto the new ones. Opening and closing the popup is a handshake with the table:
 * requestPopup asks, popupItemChanged reports the answer, and popupRequested and isPopupShown
 * track the two halves. onAttached and onDetached pair onBind with onFinish and keep the item in
 * preservedItem while detached.
 */
package viewmodel.cell;

import android.content.res.Resources;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import application.Dumbstruck;

import binding.PropertyChangedEvent;
import binding.PropertyToField;
import binding.PropertyToIntField;

import cache.CacheRequestEventArgs;
import cache.CacheStoreRequest;

import com.crashlytics.android.Crashlytics;
import com.evdevo.dumbstruck.R;

import event.EventTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.dumbstruck.Content;
import model.dumbstruck.Message;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;
import model.reaction.RevealOverlay;

import table.Table;

import threading.Task;

import util.FileUtil;
import util.MathUtils;
import util.MediaUtil;
import util.RandomString;

import view.DumbstruckPlayer;

/**
 * bottomState and playbackState together select what the popup shows, as decoded by the isShowing
 * and isRecording helpers near the end of the class.
 */
public class MessageCellViewModel extends BaseCellViewModel implements DumbstruckCellViewModel<Message> {

    /**
     * ANDing a color with this leaves RGB unchanged and ANDs the alpha byte with 0xf2, so an
     * opaque color turns slightly translucent; for example 0xff8800ff becomes 0xf28800ff.
     */
    public static final int OVERLAY_MASK = 0xf2ffffff;

    /**
     * Floor applied to the content duration before the extra 4000 ms is added, and the record
     * limit used until contentDurationMs first changes. Example: 3000 ms of content gives
     * max(6000, 3000) + 4000 = 10000 ms, and 20000 ms gives 24000 ms.
     */
    private static final long REACTION_RECORD_MIN_DURATION = 6000L;
    private static final long REACTION_RECORD_DURATION_BEYOND_CONTENT = 4000L;

    /**
     * Resolved once when the class loads; setLastActionText picks one according to whether a
     * reaction exists, whether it or the message was read, and which side the current user is on.
     */
    private static final String REACTION_OPENED_SHORT = Dumbstruck.string(R.string.reaction_opened_short);
    private static final String REACTION_RECEIVED_SHORT = Dumbstruck.string(R.string.reaction_received_short);
    private static final String REACTION_SENT_SHORT = Dumbstruck.string(R.string.reaction_sent_short);
    private static final String MESSAGE_OPENED_SHORT = Dumbstruck.string(R.string.message_opened_short);
    private static final String MESSAGE_RECEIVED_SHORT = Dumbstruck.string(R.string.message_received_short);
    private static final String MESSAGE_SENT_SHORT = Dumbstruck.string(R.string.message_sent_short);

    /**
     * Tints for unopened items, masked ahead of time so they draw slightly translucent over the
     * thumbnails.
     */
    public static final int MESSAGE_RECEIVED_OVERLAY_COLOR = Dumbstruck.color(R.color.purple) & OVERLAY_MASK;
    public static final int REACTION_RECEIVED_OVERLAY_COLOR = Dumbstruck.color(R.color.blue) & OVERLAY_MASK;
    public static final int SENT_OVERLAY_COLOR = Dumbstruck.color(R.color.medium_grey) & OVERLAY_MASK;
    public static final int OPENED_OVERLAY_COLOR = Dumbstruck.color(R.color.background_grey) & OVERLAY_MASK;

    /**
     * The completion callbacks compare this by identity with the matching request-message field
     * before they apply a decoded thumbnail.
     */
    public final ObservableField<Message> message = new ObservableField<Message>();
    /**
     * Starts true, and setMessage sets it back to true whenever the message is cleared.
     */
    public final ObservableBoolean isMeSender = new ObservableBoolean(true);
    public final ObservableBoolean isMeLastActor = new ObservableBoolean(true);
    /**
     * setMessage sets this to true and then calls notifyChange explicitly, so observers hear about
     * it even when the value was already true; onSelectedStateChanged sets it to false when it
     * opens the popup.
     */
    public final ObservableField<Boolean> isCollapsed = new ObservableField<Boolean>(true);
    public final PropertyToField<Boolean> collapsedToSource = new PropertyToField<Boolean>(isCollapsed);
    public final ObservableBoolean isUnopened = new ObservableBoolean();
    public final ObservableField<CharSequence> text = new ObservableField<CharSequence>();
    public final ObservableField<Bitmap> senderImageBitmap = new ObservableField<Bitmap>();
    public final ObservableField<Bitmap> contentImageBitmap = new ObservableField<Bitmap>();
    public final ObservableField<Bitmap> reactionImageBitmap = new ObservableField<Bitmap>();
    /**
     * setLastActionText sets at most one of these two badges: the content badge when there is no
     * reaction, the reaction badge when there is one.
     */
    public final ObservableField<Bitmap> contentOverlayBitmap = new ObservableField<Bitmap>();
    public final ObservableField<Bitmap> reactionOverlayBitmap = new ObservableField<Bitmap>();
    public final ObservableInt contentOverlayColor = new ObservableInt();
    public final ObservableInt reactionOverlayColor = new ObservableInt();

    /**
     * Held weakly so a cell does not keep its table alive; every use dereferences it and checks
     * for null first.
     */
    protected WeakReference<Table<? extends ItemListCellViewModel<Message>, Message, ? extends ArrayList<Message>>> table;

    /**
     * Each request object is reused across messages, and only its remote path changes. The paired
     * message field records which message the latest request was issued for, and getBitmaps clears
     * it at the start of every call.
     */
    private Message senderRequestMessage;
    private CacheStoreRequest senderRequest = new CacheStoreRequest("profile_thumbs", null);
    private Message contentRequestMessage;
    private CacheStoreRequest contentRequest = new CacheStoreRequest("content_thumbs", null);
    private Message reactionRequestMessage;
    private CacheStoreRequest reactionRequest = new CacheStoreRequest("reaction_thumbs", null);

    /**
     * Both states start at 1, the same pair that showReactions sets, so a fresh cell begins in the
     * reactions view.
     */
    public final ObservableInt playbackState = new ObservableInt(1);
    public final ObservableInt bottomState = new ObservableInt(1);
    /**
     * Once onBind registers contentDurationMsChanged, each change to this value recomputes
     * reactionRecordMaxDuration.
     */
    public final ObservableInt contentDurationMs = new ObservableInt();
    public final PropertyToIntField contentDurationMsToSource = new PropertyToIntField(contentDurationMs);
    /**
     * Progress on a 0 to 10000 scale, computed in onRecordedTimeMsChanged.
     */
    public final ObservableInt recordingProgress = new ObservableInt(0);
    public final ObservableInt recordedTimeMs = new ObservableInt();
    public final PropertyToIntField recordedTimeMsToSource = new PropertyToIntField(recordedTimeMs);
    /**
     * Exposed as fields so layouts can bind them directly; each one forwards to the matching
     * handler below.
     */
    public final View.OnClickListener onClickClosePopup = view -> onClosePopupClicked(view);
    public final View.OnClickListener onClickSendReaction = view -> onSendReactionClicked(view);
    public final View.OnClickListener onClickReReact = view -> onReReactClicked(view);
    public final EventTarget<DumbstruckPlayer, RevealOverlay.IconClickedArgs> onClickRevealOverlayIcon = (sender, args) -> onRevealOverlayIconClicked((DumbstruckPlayer)sender, (RevealOverlay.IconClickedArgs)args);
    /**
     * Bitmaps that were on screen until the last getBitmaps call. They are recycled in
     * onBindingsExecuted only after bindings have moved the views off them, and the weak
     * references let them be collected first if nothing else holds them.
     */
    private WeakReference<Bitmap> senderRecycle;
    private WeakReference<Bitmap> contentRecycle;
    private WeakReference<Bitmap> reactionRecycle;
    /**
     * Placeholders owned by this cell; the checks at the end of getBitmaps keep them out of the
     * recycle references.
     */
    private final Bitmap defaultSender = BitmapFactory.decodeResource(Dumbstruck.Context().getResources(), R.drawable.small_default);
    /**
     * 10x10 bitmaps that the constructor fills with light grey.
     */
    private final Bitmap defaultContent = Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics(), 10, 10, Bitmap.Config.ARGB_8888);
    private final Bitmap defaultReaction = Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics(), 10, 10, Bitmap.Config.ARGB_8888);
    /**
     * Badges that setLastActionText uses as overlays for unopened items, one for received and one
     * for sent.
     */
    private final Bitmap receivedNewBmp = BitmapFactory.decodeResource(Dumbstruck.Context().getResources(), R.drawable.received_new);
    private final Bitmap sentNewBmp = BitmapFactory.decodeResource(Dumbstruck.Context().getResources(), R.drawable.sent_new);

    /**
     * Plain opaque black that closePopup puts in place of the no-reactions image while it switches
     * from the recorder to reactions before closing.
     */
    private final Drawable blankNoReaction = new ColorDrawable(0xff000000);
    private final Drawable defaultNoReaction = Dumbstruck.drawable(R.drawable.no_reactions);
    public final ObservableField<Drawable> noReactionImageDrawable = new ObservableField<Drawable>(defaultNoReaction);

    /**
     * Fixed paths in the cache directory. onSendReactionClicked reads the recorded video from the
     * first and writes the compressed thumbnail to the second, then copies both to uniquely named
     * files under the pending reaction path.
     */
    private final String reactionFilename = new File(Dumbstruck.current.getCacheDir(), "tmp_reaction.mp4").getAbsolutePath();
    private final String reactionThumbFilename = new File(Dumbstruck.current.getCacheDir(), "tmp_reaction_thumb.jpg").getAbsolutePath();

    /**
     * The two bounds options only read the image size into outWidth without allocating pixels. The
     * decode options are reused for every load, and inSampleSize is set on them just before each
     * decode.
     */
    private BitmapFactory.Options contentBoundsOptions = new BitmapFactory.Options();
    private BitmapFactory.Options reactionBoundsOptions = new BitmapFactory.Options();
    private BitmapFactory.Options senderOptions = new BitmapFactory.Options();
    private BitmapFactory.Options contentOptions = new BitmapFactory.Options();
    private BitmapFactory.Options reactionOptions = new BitmapFactory.Options();
    /**
     * Sender thumbnails decode at a fixed sample size of 2; content and reaction thumbnails use a
     * width-based sample size multiplied by these factors.
     */
    private int senderSampleSize = 2;
    private int contentSampleSizeFactor = 1;
    private int reactionSampleSizeFactor = 1;

    /**
     * Holds the minimum until contentDurationMs reports a value.
     */
    private long reactionRecordMaxDuration = REACTION_RECORD_MIN_DURATION;
    /**
     * Reacts only when the source is the table's popupShownItem, which is the table's answer to
     * requestPopup; callbacks from any other source are ignored.
     */
    protected final PropertyChangedEvent popupItemChanged = new PropertyChangedEvent((source, propertyId) -> {
        Table table = this.table != null ? this.table.get() : null;
        if (table != null && source == table.popupShownItem())
            onPopupItemChanged((Message)table.popupShownItem().get());
    });
    /**
     * Registered in onBind and removed in onFinish, together with popupItemChanged.
     */
    protected final PropertyChangedEvent recordedTimeMsChanged = new PropertyChangedEvent((sender, propertyId) -> onRecordedTimeMsChanged((Observable)sender, (Integer)propertyId));
    protected final PropertyChangedEvent contentDurationMsChanged = new PropertyChangedEvent((sender, propertyId) -> onContentDurationMsChanged((Observable)sender, (Integer)propertyId));

    /**
     * popupRequested is true from the moment the table is asked until onPopupItemChanged hears
     * back; isPopupShown is true while this cell's message is the table's shown popup item;
     * pendingPopupClose defers a close until bindings have run after leaving the recorder.
     */
    private boolean popupRequested;
    private boolean isPopupShown;
    private boolean pendingPopupClose;

    public MessageCellViewModel() {
        super();

        // Bounds-only decoding lets the load callbacks read the source width and choose a sample
        // size before the real decode.
        contentBoundsOptions.inJustDecodeBounds = true;
        reactionBoundsOptions.inJustDecodeBounds = true;

        // The placeholders are filled once here and reused for every message this cell shows.
        Canvas c = new Canvas(defaultContent);
        c.drawColor(Dumbstruck.color(R.color.light_grey));
        c = new Canvas(defaultReaction);
        c.drawColor(Dumbstruck.color(R.color.light_grey));
    }

    @Override
    public void init(Table<? extends ItemListCellViewModel<Message>, Message, ? extends ArrayList<Message>> table) {
        // Unhooks from the previous table's popup item before switching, so this cell stops
        // reacting to that table's popups. Registration on the new table happens in onBind, not
        // here.
        Table oldTable = this.table != null ? this.table.get() : null;
        if (oldTable != null)
            oldTable.popupShownItem().removeOnPropertyChangedCallback(popupItemChanged);

        this.table = new WeakReference<>(table);
    }

    /**
     * Posts the work to the app handler so every field update runs there. Setting the same message
     * instance again does nothing, so a repeated call does not reload bitmaps or reset the
     * collapsed state.
     */
    public void setMessage(Message message) {
        Dumbstruck.runOnHandler(() -> {
            Message prevMessage = this.message.get();
            if (prevMessage != message) {
                // Moves the selection listener from the old message to the new one, so only the
                // bound message drives onSelectedStateChanged.
                if (prevMessage != null)
                    prevMessage.selected.removeOnPropertyChangedCallback(selectedStateChanged);
                this.message.set(message);
                if (message != null) {
                    isMeSender.set(Dumbstruck.Me().user.get().equals(message.getElicitor()));
                    message.selected.addOnPropertyChangedCallback(selectedStateChanged);
                } else {
                    isMeSender.set(true);
                }

                // These steps read this.message, which was set just above. needExecuteBindings is
                // raised last so the binding pass sees every field set here.
                setBottomState();
                getBitmaps();
                isCollapsed.set(true);
                isCollapsed.notifyChange();
                setLastActionText();
                needExecuteBindings.set(true);
            }
        });
    }

    /**
     * The recorder is chosen only when the message has no reaction yet and the current user is its
     * recipient; every other case, including a null message, shows reactions. showRecorder changes
     * state only after the record permission is granted, so that branch may take effect later or
     * not at all.
     */
    protected void setBottomState() {
        Message message = this.message.get();
        if (message == null)
            showReactions();
        else if (message.getReaction() == null && Dumbstruck.Me().user.get().equals(message.getRecipient()))
            showRecorder();
        else
            showReactions();
    }

    @Override
    protected void onBindingsExecuted() {
        // Recycles the bitmaps that getBitmaps replaced, now that a binding pass has pointed the
        // views at the new ones. Each reference is nulled so a bitmap is recycled only once, and
        // the isRecycled check skips any that were already recycled.
        Bitmap existingBmp = senderRecycle != null ? senderRecycle.get() : null;
        if (existingBmp != null) {
            if (!existingBmp.isRecycled())
                existingBmp.recycle();
            senderRecycle = null;
        }

        existingBmp = contentRecycle != null ? contentRecycle.get() : null;
        if (existingBmp != null) {
            if (!existingBmp.isRecycled())
                existingBmp.recycle();
            contentRecycle = null;
        }

        existingBmp = reactionRecycle != null ? reactionRecycle.get() : null;
        if (existingBmp != null) {
            if (!existingBmp.isRecycled())
                existingBmp.recycle();
            reactionRecycle = null;
        }

        // A close that closePopup deferred after switching from the recorder to reactions
        // continues here, once that switch has been bound.
        if (pendingPopupClose) {
            pendingPopupClose = false;
            closePopup();
        }
    }

    @Override
    protected void onSelectedStateChanged() {
        // Copies the message's selected flag into this cell. A selection that arrives while no
        // popup is requested or shown opens the popup and expands the cell; deselection does not
        // close the popup here.
        Message message = this.message.get();
        this.selected.get();
        if (message != null) {
            boolean isSelected = message.selected.get();
            selected.set(isSelected);
            if (selected.get() && !popupRequested && !isPopupShown) {
                setBottomState();
                openPopup();
                isCollapsed.set(false);
            }
        }
    }

    /**
     * Sets placeholders first, then starts cache requests for the sender's profile thumbnail
     * (falling back to the full picture), the content thumbnail, and the reaction thumbnail
     * (falling back to getMoneyShot). Results arrive later through the on*RequestComplete
     * callbacks. Without a reaction the reaction image is null; without a message all three images
     * are null.
     */
    private void getBitmaps() {
        Message message = this.message.get();
        Bitmap existingSenderBmp = senderImageBitmap.get();
        Bitmap existingContentBmp = contentImageBitmap.get();
        Bitmap existingReactionBmp = reactionImageBitmap.get();

        // The completion callbacks apply a bitmap only while the cell's message equals the field
        // set here. Clearing the fields first means a result is dropped when no new request was
        // issued for the current message.
        senderRequestMessage = null;
        contentRequestMessage = null;
        reactionRequestMessage = null;

        if (message != null) {
            User elicitor = message.getElicitor();
            Content content = message.getContent();
            Reaction reaction = message.getReaction();

            // Placeholders stay on screen if a path is empty or a load does not complete.
            senderImageBitmap.set(defaultSender);
            contentImageBitmap.set(defaultContent);

            if (elicitor != null) {
                String remotePath = null;
                if (!TextUtils.isEmpty(elicitor.getProfilePictureThumb()))
                    remotePath = elicitor.getProfilePictureThumb();
                else if (!TextUtils.isEmpty(elicitor.getProfilePicture()))
                    remotePath = elicitor.getProfilePicture();

                if (!TextUtils.isEmpty(remotePath)) {
                    // The shared request object is pointed at the new path before each request.
                    senderRequest.setRemotePath(remotePath);
                    senderRequestMessage = message;
                    Dumbstruck.FileCache().requestGet(senderRequest, (result) -> {
                        onSenderRequestComplete((CacheRequestEventArgs)result);
                    });
                }
            }

            if (content != null) {
                String remotePath = content.getThumb();
                if (!TextUtils.isEmpty(remotePath)) {
                    contentRequest.setRemotePath(remotePath);
                    contentRequestMessage = message;
                    Dumbstruck.FileCache().requestGet(contentRequest, (result) -> {
                        onContentRequestComplete((CacheRequestEventArgs)result);
                    });
                }
            }

            if (reaction != null) {
                reactionImageBitmap.set(defaultReaction);
                String remotePath = null;
                if (!TextUtils.isEmpty(reaction.getThumb()))
                    remotePath = reaction.getThumb();
                else if (!TextUtils.isEmpty(reaction.getMoneyShot()))
                    remotePath = reaction.getMoneyShot();

                if (!TextUtils.isEmpty(remotePath)) {
                    reactionRequest.setRemotePath(remotePath);
                    reactionRequestMessage = message;
                    Dumbstruck.FileCache().requestGet(reactionRequest, (result) -> {
                        onReactionRequestComplete((CacheRequestEventArgs)result);
                    });
                }
            } else {
                reactionImageBitmap.set(null);
            }
        } else {
            senderImageBitmap.set(null);
            contentImageBitmap.set(null);
            reactionImageBitmap.set(null);
        }

        // An old bitmap is queued for recycling only when it was actually replaced and is not this
        // cell's placeholder. A null previous value produces an empty reference that
        // onBindingsExecuted skips.
        if (existingSenderBmp != defaultSender && senderImageBitmap.get() != existingSenderBmp)
            senderRecycle = new WeakReference<>(existingSenderBmp);
        if (existingContentBmp != defaultContent && contentImageBitmap.get() != existingContentBmp)
            contentRecycle = new WeakReference<>(existingContentBmp);
        if (existingReactionBmp != defaultReaction && reactionImageBitmap.get() != existingReactionBmp)
            reactionRecycle = new WeakReference<>(existingReactionBmp);
    }

    final void onSenderRequestComplete(CacheRequestEventArgs args) {
        // Acts only on a completed download, where the bytes received equal the total. It decodes
        // off the main thread at sample size 2 and applies the result on the main thread if the
        // cell still holds senderRequestMessage.
        if (args.BytesReceived() == args.TotalBytes()) {
            Task.run(() -> {
                senderOptions.inSampleSize = senderSampleSize;
                Bitmap bmp = BitmapFactory.decodeFile(args.CachePath(), senderOptions);
                return bmp;
            }).continueOnMainTread((result) -> {
                Bitmap bmp = (Bitmap)result;
                if (bmp != null && message.get() == senderRequestMessage) {
                    senderImageBitmap.set(bmp);
                }
            });
        }
    }

    final void onContentRequestComplete(CacheRequestEventArgs args) {
        // Decodes twice: first bounds only, to read the width, then the pixels at a sample size
        // aimed at roughly 360 px wide. Example: a 1440 px image gives round(4.0) = 4 before
        // nearestPowerOfTwo; a 100 px image rounds to 0, and Math.max raises it to 1, so it
        // decodes at full size.
        if (args.BytesReceived() == args.TotalBytes()) {
            Task.run(() -> {
                BitmapFactory.decodeFile(args.CachePath(), contentBoundsOptions);
                int sampleSize = MathUtils.nearestPowerOfTwo(Math.max(Math.round(contentBoundsOptions.outWidth / 360f), 1));
                contentOptions.inSampleSize = sampleSize * contentSampleSizeFactor;
                Bitmap bmp = BitmapFactory.decodeFile(args.CachePath(), contentOptions);
                return bmp;
            }).continueOnMainTread((result) -> {
                Bitmap bmp = (Bitmap)result;
                if (bmp != null && message.get() == contentRequestMessage) {
                    contentImageBitmap.set(bmp);
                }
            });
        }
    }

    final void onReactionRequestComplete(CacheRequestEventArgs args) {
        // Same two-pass decode as onContentRequestComplete, using the reaction's own options and
        // factor, and checking reactionRequestMessage.
        if (args.BytesReceived() == args.TotalBytes()) {
            Task.run(() -> {
                BitmapFactory.decodeFile(args.CachePath(), reactionBoundsOptions);
                int sampleSize = MathUtils.nearestPowerOfTwo(Math.max(Math.round(reactionBoundsOptions.outWidth / 360f), 1));
                reactionOptions.inSampleSize = sampleSize * reactionSampleSizeFactor;
                Bitmap bmp = BitmapFactory.decodeFile(args.CachePath(), reactionOptions);
                return bmp;
            }).continueOnMainTread((result) -> {
                Bitmap bmp = (Bitmap)result;
                if (bmp != null && message.get() == reactionRequestMessage)
                    reactionImageBitmap.set(bmp);
            });
        }
    }

    public void setLastActionText() {
        Message message = this.message.get();
        CharSequence st = null;
        Bitmap contentOverlay = null;
        int contentOverlayColor = 0;
        Bitmap reactionOverlay = null;
        int reactionOverlayColor = 0;
        boolean isUnopened = false;
        if (message != null && message.isLoaded()) {
            boolean isMeSender = Dumbstruck.Me().user.get().equals(message.getElicitor());
            boolean isMeRecipient = Dumbstruck.Me().user.get().equals(message.getRecipient());
            Reaction reaction = message.getReaction();

            if (reaction != null) {
                boolean isReactionOpened = message.getReactionRead() == null ? false : message.getReactionRead();
                if (!isReactionOpened) {
                    // If the current user is neither sender nor recipient, st stays null and no
                    // overlay is chosen, yet isUnopened still becomes true below.
                    if (isMeSender) {
                        st = REACTION_RECEIVED_SHORT;
                        isMeLastActor.set(false);
                        reactionOverlay = receivedNewBmp;
                        reactionOverlayColor = REACTION_RECEIVED_OVERLAY_COLOR;
                    } else if (isMeRecipient) {
                        st = REACTION_SENT_SHORT;
                        isMeLastActor.set(true);
                        reactionOverlay = sentNewBmp;
                        reactionOverlayColor = SENT_OVERLAY_COLOR;
                    }
                    isUnopened = true;
                } else {
                    st = REACTION_OPENED_SHORT;
                    // An opened reaction was opened by the sender, so the sender acted last.
                    isMeLastActor.set(isMeSender);
                }
            } else {
                boolean isMessageOpened = message.getMessageRead() == null ? false : message.getMessageRead();
                if (!isMessageOpened) {
                    if (isMeRecipient) {
                        st = MESSAGE_RECEIVED_SHORT;
                        isMeLastActor.set(false);
                        contentOverlay = receivedNewBmp;
                        contentOverlayColor = MESSAGE_RECEIVED_OVERLAY_COLOR;
                    } else if (isMeSender) {
                        st = MESSAGE_SENT_SHORT;
                        isMeLastActor.set(true);
                        contentOverlay = sentNewBmp;
                        contentOverlayColor = SENT_OVERLAY_COLOR;
                    }
                    isUnopened = true;
                } else {
                    st = MESSAGE_OPENED_SHORT;
                    // An opened message was opened by the recipient, so the recipient acted last.
                    isMeLastActor.set(isMeRecipient);
                }
            }
        }

        // The fields are written together at the end, so the no-message and unloaded paths clear
        // the text, overlays and unopened flag left from a previous message.
        text.set(st);
        contentOverlayBitmap.set(contentOverlay);
        this.contentOverlayColor.set(contentOverlayColor);
        reactionOverlayBitmap.set(reactionOverlay);
        this.reactionOverlayColor.set(reactionOverlayColor);
        this.isUnopened.set(isUnopened);
    }

    /**
     * A null argument, as closePopup passes, skips the canShowPopup check; a message is forwarded
     * only if the table allows it. Returns false when the table is gone or refuses, so callers can
     * reset popupRequested.
     */
    protected boolean requestPopup(Message message) {
        Table table = this.table != null ? this.table.get() : null;
        if (table != null && (message == null || table.canShowPopup(message))) {
            table.setPopupRequest(message);
            return true;
        } else {
            return false;
        }
    }

    final void onRecordedTimeMsChanged(Observable sender, Integer propertyId) {
        int recordedTimeMs = this.recordedTimeMs.get();
        // The long cast keeps recordedTimeMs * 10000 from overflowing an int once recordings pass
        // about 214 s. Example: 5000 ms recorded against a 10000 ms limit gives 5000, halfway;
        // Math.min clamps any overshoot to 10000.
        int progress = (int)((long)recordedTimeMs * 10000 / reactionRecordMaxDuration);
        recordingProgress.set(Math.min(progress, 10000));

        // Reaching the limit ends an active recording and shows the preview.
        if (recordedTimeMs >= reactionRecordMaxDuration) {
            if (isRecording())
                finishRecording();
        }
    }

    final void onContentDurationMsChanged(Observable sender, Integer propertyId) {
        // Runs on every change to contentDurationMs; a zero or short duration still yields the
        // 6000 ms floor plus 4000, for 10000 ms in total.
        long contentDurationMs = Math.max(REACTION_RECORD_MIN_DURATION, this.contentDurationMs.get());
        reactionRecordMaxDuration = contentDurationMs + REACTION_RECORD_DURATION_BEYOND_CONTENT;
    }

    final void onRevealOverlayIconClicked(DumbstruckPlayer sender, RevealOverlay.IconClickedArgs args) {
        // icon 1 toggles reaction recording
        if (args.icon == 1 && isPopupShown) {
            // Only acts while the popup is shown. A tap during recording finishes it; otherwise
            // starting waits for the record permission.
            if (isRecording())
                finishRecording();
            else
                startRecording();
        }
    }

    /**
     * Copies the temporary recording to a unique pending file and writes a JPEG thumbnail taken
     * from the copy. Then, on the main thread, it builds a local Reaction, attaches it to the
     * message and hands it to Me().newReaction. A failed video copy stops with an alert; a failed
     * thumbnail does not stop the send.
     */
    final void onSendReactionClicked(View view) {
        Message message = this.message.get();
        if (message != null) {
            Dumbstruck.EventTracking().trackEvent("MessageSendReaction");

            File srcVideo = new File(reactionFilename);
            File srcThumb = new File(reactionThumbFilename);
            // An 8-character random string plus the current milliseconds keeps names from
            // colliding between sends.
            String filenameBase = new RandomString(8).nextString() + "_" + System.currentTimeMillis();
            File destVideo = new File(Dumbstruck.pendingReactionPath, filenameBase + ".mp4");
            File destThumb = new File(Dumbstruck.pendingReactionPath, filenameBase + "_thumb.jpg");
            try {
                FileUtil.copyFile(srcVideo, destVideo);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "Could not copy video file for upload.", e);
                try {
                    // Any failure while logging is swallowed so the alert below still shows.
                    Crashlytics.logException(e);
                } catch (Throwable ex) { }
                Dumbstruck.Alert().showOkAlert(R.string.alert_reaction_send_error_title, R.string.alert_reaction_send_error_message);
                return;
            }

            MediaUtil.extractThumbnailFromVideo(destVideo).continueWith((bmpResult) -> {
                Bitmap bmp = (Bitmap)bmpResult;
                if (bmp != null) {
                    FileOutputStream srcFstream = null;
                    try {
                        // The thumbnail is compressed at quality 80 into the temporary thumb file
                        // first, then copied next to the pending video.
                        srcFstream = new FileOutputStream(srcThumb);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, srcFstream);
                        FileUtil.copyFile(srcThumb, destThumb);
                        return null;
                    } catch (Exception e) {
                        Log.e(this.getClass().getSimpleName(), "Could not compress reaction thumbnail.", e);
                    } finally {
                        if (srcFstream != null)
                            try { srcFstream.close(); } catch (Exception e) { }
                    }
                }
                return null;
            }).continueOnMainTread((e) -> {
                Reaction reaction = new Reaction();
                // The id is the negated current time in milliseconds, so it is negative and
                // differs from one send to the next.
                reaction.setId(-1 * System.currentTimeMillis());
                reaction.setElicitationId(message.getId());
                if (Dumbstruck.Me().user.get() != null)
                    reaction.setReactor(Dumbstruck.Me().user.get());
                reaction.setPath(Uri.fromFile(destVideo).toString());
                reaction.setThumb(Uri.fromFile(destThumb).toString());
                Date reactionDate = Calendar.getInstance().getTime();
                reaction.setEntryDate(reactionDate);
                reaction.setLastActionDate(reactionDate);
                reaction.setLoaded(true);
                reaction.selected().set(true);
                reaction.setPublicFlag(false);
                message.setReaction(reaction);
                message.setLastActionDate(reactionDate);
                Dumbstruck.Me().newReaction(reaction, message);
                // Returns the cell to the reactions view immediately. The bitmap and text refresh
                // is posted to run after the current main-thread work, and only while the table
                // still exists.
                showReactions();
                Dumbstruck.handler.post(() -> {
                    Table table = this.table != null ? this.table.get() : null;
                    if (table != null) {
                        table.getItems();
                        getBitmaps();
                        setLastActionText();
                    }
                });
            });
        }
    }

    final void onReReactClicked(View view) {
        // Returns to the recorder to record again, subject to the record permission.
        showRecorder();
    }

    final void onClosePopupClicked(View view) {
        // Closes only from the reactions view or the idle recorder; taps during recording or
        // preview are ignored.
        if (isShowingReactions() || isShowingRecorder())
            closePopup();
    }

    /**
     * Receives the table's answer. Any pending request counts as answered, and a null answer
     * clears the table's selection. When this cell's own loaded message becomes the shown item,
     * the message is acknowledged, and if the current user is the sender and the reaction is
     * unread, it is marked read, sent to the server, and the text refreshes when the update
     * returns. Any other item marks this cell's popup as not shown.
     */
    protected void onPopupItemChanged(Message message) {
        Table table = this.table != null ? this.table.get() : null;

        if (popupRequested) {
            popupRequested = false;
            if (table != null && message == null)
                table.setSelection(-1);
        }

        if (message != null && message == this.message.get()) {
            isPopupShown = true;
            if (message.isLoaded()) {
                boolean isMeSender = Dumbstruck.Me().user.get().equals(message.getElicitor());
                boolean hasReaction = message.getReaction() != null;
                if (hasReaction && isMeSender && !(message.getReactionRead() == null ? false : message.getReactionRead())) {
                    message.setReactionRead(true);
                    message.setLastActionDate(new Date());
                    Dumbstruck.AppServer().update(message).continueOnMainTread((response) -> {
                        setLastActionText();
                    });
                }

                Dumbstruck.Me().acknowledgeMessage(message);
            }
        } else {
            isPopupShown = false;
        }
    }

    private void openPopup() {
        // Sets the pending flag before asking the table, so the guard blocks repeated opens; the
        // flag is undone if the table refuses.
        if (!popupRequested && !isPopupShown) {
            popupRequested = true;
            if (!requestPopup(message.get()))
                popupRequested = false;
        }
    }

    /**
     * Runs on the app handler. From the recorder it cannot close at once: it blanks the
     * no-reactions image, switches to reactions and waits for a binding pass, after which
     * onBindingsExecuted calls back in with pendingPopupClose cleared and the close request goes
     * out.
     */
    private void closePopup() {
        Dumbstruck.runOnHandler(() -> {
            if (!popupRequested && isPopupShown && !pendingPopupClose) {
                if (isShowingRecorder()) {
                    pendingPopupClose = true;
                    this.noReactionImageDrawable.set(blankNoReaction);
                    showReactions();
                    needExecuteBindings.set(true);
                } else {
                    popupRequested = true;
                    if (!requestPopup(null))
                        popupRequested = false;
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while the popup is shown: it stops a recording, goes from preview back
        // to the recorder, or closes the popup. Otherwise it returns false and is left to other
        // handlers.
        if (isPopupShown) {
            if (isRecording())
                finishRecording();
            else if (isShowingReactionPreview())
                showRecorder();
            else
                closePopup();

            return true;
        } else {
            return false;
        }
    }

    /**
     * The state pairs used in this class: bottomState 1 is reactions, 3 is the recorder
     * (playbackState 1 while recording, 0 while idle), and 4 is the preview.
     */
    private boolean isShowingReactions() { return bottomState.get() == 1; }
    private boolean isRecording() { return bottomState.get() == 3 && playbackState.get() == 1; }
    private boolean isShowingRecorder() { return bottomState.get() == 3 && playbackState.get() == 0; }
    private boolean isShowingReactionPreview() { return bottomState.get() == 4; }
    private void startRecording() {
        // The state switches only once permission is granted; the pair set here is the one
        // isRecording checks.
        performWithRecordPermission(() -> {
            this.bottomState.set(3);
            this.playbackState.set(1);
        });
    }

    private void finishRecording() {
        // Shows the preview. Recording a reaction also counts as opening the message, so an unread
        // message the current user received is marked read and pushed to the server, and the text
        // refreshes when the update returns.
        showReactionPreview();
        Message message = this.message.get();
        if (message != null && message.isLoaded()) {
            boolean isMeRecipient = Dumbstruck.Me().user.get().equals(message.getRecipient());
            if (isMeRecipient && !(message.getMessageRead() == null ? false : message.getMessageRead())) {
                message.setMessageRead(true);
                message.setLastActionDate(new Date());
                Dumbstruck.AppServer().update(message).continueOnMainTread((response) -> {
                    setLastActionText();
                });
            }
        }
    }

    private void showReactions() {
        this.bottomState.set(1);
        this.playbackState.set(1);
    }

    private void showReactionPreview() {
        this.bottomState.set(4);
        this.playbackState.set(1);
    }

    private void showRecorder() {
        // Enters the idle recorder, but only after the record permission check.
        performWithRecordPermission(() -> {
            this.playbackState.set(0);
            this.bottomState.set(3);
        });
    }

    private void performWithRecordPermission(Runnable after) {
        // While another permission request is running, the action is dropped rather than queued.
        // On refusal an alert appears, and dismissing it closes the popup.
        if (!Dumbstruck.Permissions().isRequestingPermissions()) {
            Dumbstruck.Permissions().getPermissionAsync(4).continueOnMainTread((permObj) -> {
                boolean isPermitted = (boolean)permObj;
                if (isPermitted) {
                    if (after != null)
                        after.run();
                } else {
                    Dumbstruck.Alert().showOkAlert(R.string.permission_error_alert_title, R.string.permission_error_record_reaction_alert_message)
                            .setOnDismissListener((dialog) -> closePopup());
                }
            });
        }
    }

    @Override
    public void setCellItem(Message obj) {
        // While detached the item is only remembered; onAttached later applies it through
        // setMessage.
        if (!isAttached)
            preservedItem = obj;
        else
            setMessage(obj);
    }

    /**
     * Keeps the item across a detach and reattach; getCellItem returns it while the cell is
     * detached.
     */
    private Message preservedItem;
    @Override
    public Message getCellItem() {
        return isAttached ?
                message.get() :
                preservedItem;
    }

    @Override
    public void onBind() {
        super.onBind();

        // Registers the three callbacks that onFinish removes; onAttached calls this and
        // onDetached calls onFinish.
        recordedTimeMs.addOnPropertyChangedCallback(recordedTimeMsChanged);
        contentDurationMs.addOnPropertyChangedCallback(contentDurationMsChanged);
        Table table = this.table != null ? this.table.get() : null;
        if (table != null)
            table.popupShownItem().addOnPropertyChangedCallback(popupItemChanged);
    }

    @Override
    public void onFinish() {
        super.onFinish();

        recordedTimeMs.removeOnPropertyChangedCallback(recordedTimeMsChanged);
        contentDurationMs.removeOnPropertyChangedCallback(contentDurationMsChanged);
        Table table = this.table != null ? this.table.get() : null;
        if (table != null)
            table.popupShownItem().removeOnPropertyChangedCallback(popupItemChanged);

        // Clearing the message through setMessage resets the fields and queues the old bitmaps for
        // recycling.
        setMessage(null);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // After the base attach, re-registers the callbacks and restores the item saved in
        // onDetached.
        onBind();
        setCellItem(preservedItem);
    }

    @Override
    public void onDetached() {
        // Captured before super.onDetached and onFinish run, because onFinish clears message and
        // reading it afterwards would lose the item.
        preservedItem = getCellItem();

        super.onDetached();

        onFinish();
    }
}
