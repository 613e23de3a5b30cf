/*
 * Drives a vertical player for one Elicitation: content (an image or a video, plus thumb and
 * annotation) sits in the top half, and reactions (placeholder pager, grid, reaction video, camera
 * recorder, finalize overlay) sit in the bottom half. setElicitation leads to applyElicitation,
 * which resets state and issues file-cache requests. Their completion callbacks decode bitmaps on
 * a background Task, store them on the main thread and set ready flags. Nearly every change then
 * calls applyPlayerStates, which posts applyPlayerStatesNow; that pass works out readiness from
 * loadState, bottomViewState and playbackState, starts or pauses players and recording, and
 * toggles child visibility by diffing a bitmask of view flags. Attachment, window visibility and a
 * parent Page's pause and resume lower loadState to LOAD_STATE_PREVIEW while the view is not
 * salient, and restore it later. Derived values are published through per-property Event objects
 * that the data-binding adapters subscribe to.
 */
package view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.Dumbstruck;

import binding.PropertyToSource;

import cache.CacheRequestEventArgs;
import cache.CacheStore;
import cache.CacheStoreRequest;
import cache.ImageCacheStore;

import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.databinding.DumbstruckPlayerBinding;

import drawable.AnimatedCheckDrawable;
import drawable.RecordStopProgressDrawable;
import drawable.RecyclingBitmapDrawable;

import event.Event;
import event.EventHandler;
import event.EventTarget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import list.ListChangedEvent;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Message;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;
import model.reaction.RevealOverlay;

import org.apache.commons.lang3.ObjectUtils;

import page.Page;
import page.PageElement;

import threading.Async;
import threading.Task;

import util.MathUtils;
import util.Point;
import util.ThreadUtil;
import util.ViewUtil;
import view.table.PagerTableView;
import view.table.SuperTableView;

/**
 * Implements PageElement so a parent Page can deliver onResume and onPause, which feed the
 * salience check together with window attachment and window visibility.
 */
public class DumbstruckPlayer extends LinearLayout implements PageElement
{
	// <editor-fold defaultstate="collapsed" desc="Public Constants">
	public static final int LOAD_STATE_NONE = 0;
	/**
	 * Load states are compared with <, <= and > throughout applyPlayerStatesNow and
	 * canSetLoadState, so the values must stay in ascending order of detail: NONE 0, PREVIEW 1,
	 * DETAILED_PREVIEW 2, COMPLETE 3.
	 */
	public static final int LOAD_STATE_PREVIEW = 1;
	public static final int LOAD_STATE_DETAILED_PREVIEW = 2;
	public static final int LOAD_STATE_COMPLETE = 3;

	/**
	 * Bottom view states are only compared for equality; each one selects what
	 * applyPlayerStatesNow puts in the bottom half (reaction pager, grid, camera recorder, or the
	 * finalize overlay with the recorded preview).
	 */
	public static final int BOTTOM_STATE_EMPTY = 0;
	public static final int BOTTOM_STATE_REACTIONS = 1;
	public static final int BOTTOM_STATE_GRID = 2;
	public static final int BOTTOM_STATE_RECORD = 3;
	public static final int BOTTOM_STATE_REACTION_PREVIEW = 4;

	/**
	 * Only PAUSED is tested directly; any other value counts as playing when applyPlayerStatesNow
	 * decides whether to start the players.
	 */
	public static final int PLAYBACK_STATE_PAUSED = 0;
	public static final int PLAYBACK_STATE_PLAYING = 1;

	/**
	 * Used as the maximum of the stop button's progress bar, and setRecordingProgress clamps into
	 * 0..RECORDING_PROGRESS_MAX, so a progress of 5000 fills half the ring.
	 */
	public static final int RECORDING_PROGRESS_MAX = 10000;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Private Constants">
	private static final String TAG = "DumbstruckPlayer";
	private static final boolean VERBOSE = false;

	/**
	 * When true (API levels below 21), the placeholder pager is not filled at DETAILED_PREVIEW;
	 * its items are only set in the LOAD_STATE_COMPLETE branch of applyPlayerStatesNow.
	 */
	private static final boolean PLACEHOLDERS_WAIT_FOR_COMPLETE_LOAD = Build.VERSION.SDK_INT < 21;

	/**
	 * How long to wait before fading in the reaction thumb loading progress.
	 */
	private static final int REACTION_LOADING_PROGRESS_FADE_DELAY = 1500;
	/**
	 * Length of the alpha fade that fadeInReactionProgress runs once the delay above has passed
	 * and the token still matches.
	 */
	private static final int REACTION_LOADING_PROGRESS_FADE_DURATION = 700;

	/**
	 * Modes for showHideRevealOverlay: AUTO lets the revealed flag decide, and VISIBLE and HIDDEN
	 * force a side. revealOverlayAnimatingVisibility reuses them, with AUTO meaning no fade is
	 * running.
	 */
	private static final int OVERLAY_VISIBILITY_AUTO = 0;
	private static final int OVERLAY_VISIBILITY_VISIBLE = 1;
	private static final int OVERLAY_VISIBILITY_HIDDEN = 2;

	/**
	 * Final size and corner margins of the shrunken stop button in dp;
	 * prepareRecordStopButtonAnimation multiplies them by display density, so at density 2 the
	 * button ends 60 px wide, 40 px from the top and right edges.
	 */
	private static final float STOP_BUTTON_TOP_MARGIN_DP = 20;
	private static final float STOP_BUTTON_RIGHT_MARGIN_DP = 20;
	private static final float STOP_BUTTON_WIDTH_DP = 30;
	private static final float STOP_BUTTON_HEIGHT_DP = 30;

	/**
	 * Padding and text size in dp for the "record" hint label that slides up over the bottom half;
	 * padding is converted to pixels with display density, and text size is set in
	 * COMPLEX_UNIT_DIP.
	 */
	private static final float RECORD_MESSAGE_OVERLAY_TEXT_PADDING_DP = 15;
	private static final float RECORD_MESSAGE_OVERLAY_TEXT_SIZE_DP = 13;
	private static final int RECORD_MESSAGE_OVERLAY_TEXT_COLOR = 0xFFFFFFFF;
	private static final int RECORD_MESSAGE_OVERLAY_BACKGROUND_COLOR = 0x80000000;
	/**
	 * The hint label waits 500 ms after its first layout, then slides up over 400 ms; removal uses
	 * the same 400 ms.
	 */
	private static final int RECORD_MESSAGE_OVERLAY_ANIMATION_DURATION = 400;
	private static final int RECORD_MESSAGE_OVERLAY_ANIMATION_START_DELAY = 500;

	private static final int REVEAL_OVERLAY_FADE_DURATION = 250;
	private static final int RECORD_STOP_FADE_DURATION = 250;
	/**
	 * Full length of the stop button's scale animation; initAnimators halves it (300 ms) for the
	 * X/Y slide animators and for the progress and icon alpha fades.
	 */
	private static final int RECORD_STOP_BUTTON_ANIMATION_DURATION = 600;
	private static final float RECORD_STOP_BUTTON_OVERSHOOT_TENSION = 1f;

	private static final int FINALIZE_OVERLAY_FADE_DURATION = 250;
	private static final int FINALIZE_OVERLAY_TRANSLATION_DURATION = 600;
	/**
	 * Cross-fade time of the send animation; the check drawable is started at round(300 * 0.8) =
	 * 240 ms, slightly before the cross-fade ends.
	 */
	private static final int FINALIZE_OVERLAY_SEND_CROSS_FADE_DURATION = 300;
	private static final int FINALIZE_OVERLAY_TEXT_FADE_OUT_DURATION = 300;
	private static final float FINALIZE_OVERLAY_TEXT_SCALE_OUT = 0.75f;
	/**
	 * Duration given to AnimatedCheckDrawable; the PID_FINALIZE_SEND_ANIMATION deferral lasts
	 * until that drawable reports its animation end.
	 */
	private static final int FINALIZE_OVERLAY_SEND_DRAWABLE_DURATION = 1500;

	/**
	 * Keys stored in playerStateDeferPids. Each asynchronous process has its own key, so several
	 * can overlap, and deferred state changes are replayed only once every key has been removed.
	 */
	private static final int PID_START_RECORDING = 0;
	private static final int PID_FINALIZE_SEND_ANIMATION = 1;
	private static final int PID_APPLY_ELICITATION = 2;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Instance Variables">
	// <editor-fold defaultstate="collapsed" desc="Base">
	DumbstruckPlayerBinding binding;
	/**
	 * Fed from onInterceptTouchEvent and onTouchEvent, so taps and double taps are detected even
	 * when child views consume the touch stream.
	 */
	private final GestureDetector tapGestureDetector;
	/**
	 * File-cache stores looked up by name in the constructor. They stay null in the layout editor,
	 * where no content is ever requested.
	 */
	private final ImageCacheStore contentImageCache, contentThumbCache, contentAnnotationCache, reactionThumbCache;
	/**
	 * Kept so processConstructorAttributes can read styled attributes after the final fields above
	 * are assigned.
	 */
	private final AttributeSet constructorAttributes;
	private final int constructorDefStyle;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Behavior Variables">
	private boolean

	// Behavior state
	isAttachedToWindow, // Set when the view is added or removed from the window
	isWindowVisible, // True if the view's window is visible
	isPagePaused = true; // Set when a parent page is paused or resumed

	/**
	 * When true, a confirmed single tap on either half toggles playbackState, but only while
	 * tapEnabled (load complete and not in grid mode).
	 */
	private boolean toggleAutoplayOnTap = true;

	/**
	 * Effective load level used by applyPlayerStatesNow. While the view is not salient it may be
	 * clamped to LOAD_STATE_PREVIEW, with the requested level saved in preservedLoadState.
	 */
	int loadState = LOAD_STATE_NONE;

	/**
	 * Layout shown in noReactionsContainer when there are no reactions; 0 makes
	 * rebuildNoReactionsView leave the container empty.
	 */
	private int noReactionsLayoutRes = R.layout.layout_empty_post_reactions;

	/**
	 * Package-private so the helper task classes can read it; changed through setBottomViewState,
	 * which reapplies states once inflated.
	 */
	int bottomViewState = BOTTOM_STATE_EMPTY;

	/**
	 * Changed by taps via onPlayerClicked and by setPlaybackState; the players only start when
	 * this is not PAUSED and everything is ready.
	 */
	private int playbackState = PLAYBACK_STATE_PAUSED;

	/**
	 * Kept between recordings and copied into the stop button's progress bar when
	 * createRecordStopButton builds it.
	 */
	private int recordingProgress = 0;

	// Cached load state. Used to temporarily set the load state to a lower level (ex, when out of view)
	private int preservedLoadState = -1;

	/**
	 * Used by data-binding to set the index of the current reaction page.
	 */
	private int reactionPageRequest;

	/**
	 * Used by data-binding to set the current time in the current video.
	 */
	private int currentTimeMsRequest;

	/**
	 * When false, setGridItems gives the grid null items and the grid-removed flag is always set,
	 * so the grid never appears.
	 */
	private boolean reactionGridEnabled;

	/**
	 * One-shot request: setReactionRequest stores it, handleReactionRequest acts on it and then
	 * resets it to null.
	 */
	private Reaction reactionRequest;

	/**
	 * elicitation is only non-null while attached; preservedElicitation holds the value across
	 * detach so onAttachedToWindow can reapply it. getElicitation returns whichever applies.
	 */
	private Elicitation elicitation, preservedElicitation;

	/**
	 * Called after the finalize overlay's own handling of the send and re-react buttons; either
	 * may be null.
	 */
	private View.OnClickListener onClickSendReaction, onClickReReact;
	/**
	 * Package-private because the tap listener and onPlayerDoubleClicked invoke it; the double tap
	 * fires it with this player as the view.
	 */
	View.OnClickListener onDoubleClick;

	/**
	 * True if the recording process has been started
	 */
	private boolean recordingStarted;

	/**
	 * True once stopping the recording has been requested
	 */
	private boolean recordingStopped;

	/**
	 * True if a recording has been fully completed.
	 */
	private boolean hasRecorded;

	/**
	 * True once the view has finished inflating.
	 */
	private boolean viewInflated;

	/**
	 * onDoubleTap returns false, and the work is done in onDoubleTapEvent, which also receives the
	 * second tap's later events; acting only on ACTION_UP fires the double click once, when the
	 * second finger lifts.
	 */
	private final GestureDetector.SimpleOnGestureListener tapGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			if (e.getAction() == MotionEvent.ACTION_UP)
			{
				if (onDoubleClick != null)
				{
					binding.playerTopHalf.playSoundEffect(SoundEffectConstants.CLICK);
					onDoubleClick.onClick(DumbstruckPlayer.this);
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// Event coordinates are in this view's space, which matches the halves' bounds because
			// both are direct children. A tap outside both halves is ignored but still reported as
			// handled.
			if (isPointInView(binding.playerTopHalf, e.getX(), e.getY()))
			{
				onPlayerClicked(binding.playerTopHalf);
			}
			else if (isPointInView(binding.playerBottomHalf, e.getX(), e.getY()))
			{
				onPlayerClicked(binding.playerBottomHalf);
			}
			return true;
		}
	};

	/**
	 * Both halves are direct children of this view, so a point in this view's space lies in a half
	 * when it falls within the half's bounds.
	 */
	private static boolean isPointInView(View view, float x, float y)
	{
		// Right and bottom edges are exclusive, so with a top half spanning y 0..800, a tap at y =
		// 800 belongs to the half below.
		return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
	}

	/**
	 * Reapplies reactions when the single reaction of a message changes.
	 */
	private final Observable.OnPropertyChangedCallback onSingleReactionChanged = new Observable.OnPropertyChangedCallback()
	{
		@Override
		public void onPropertyChanged(Observable sender, int propertyId)
		{
			// Acts only when the sender is the current message's reaction observable, so callbacks
			// from observables the player no longer tracks are ignored.
			if (elicitation instanceof Message && sender == ((Message) elicitation).reaction)
			{
				Reaction gridReaction = binding != null ? binding.reactionGrid.getSingleReaction() : null;
				Reaction tableReaction = binding != null ? binding.reactionPlaceholderTable.getSingleReaction() : null;
				// A stale grid is only flagged here; the next COMPLETE-state pass of
				// applyPlayerStatesNow calls setGridItems again.
				if (gridReaction != ((Message) elicitation).getReaction())
				{
					gridItemsSet = false;
				}
				// If the pager shows a different reaction, its items are cleared and
				// applyReactions recomputes page, thumb and player source; otherwise a state
				// refresh is enough.
				if (tableReaction != ((Message) elicitation).getReaction())
				{
					if (binding != null)
					{
						binding.reactionPlaceholderTable.setItems(null);
					}
					reactionTableItemsSet = false;
					applyReactions();
				}
				else
				{
					applyPlayerStates();
				}
			}
		}
	};
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="User Interface Elements">
	private VideoPlayerView contentPlayer, reactionPlayer;
	/**
	 * noReactionsViewBinding is only created when the inflated root is a data-binding layout, and
	 * it is null otherwise or after an inflation error.
	 */
	private View noReactionsView;
	private ViewDataBinding noReactionsViewBinding;
	/**
	 * Created lazily by addReactionRecorder while in BOTTOM_STATE_RECORD, and shut down and
	 * removed by removeReactionRecorder.
	 */
	private CameraRecorderView reactionRecorder;
	/**
	 * Present only while bottomViewState is BOTTOM_STATE_REACTION_PREVIEW; removal nulls the field
	 * before the fade-out finishes.
	 */
	private ViewGroup finalizeOverlay;

	/**
	 * The stop button parts exist from startRecording until removeRecordStopButton. recordButton
	 * is loaned from the reveal overlay and handed back through collect.
	 */
	private android.widget.ProgressBar stopProgress;
	private android.widget.ImageView recordButton;
	private FrameLayout recordStopButton;
	private TextView recordMessageOverlay;
	/**
	 * Optional. When set, prepareRecordStopButtonAnimation waits for it to move the stop button
	 * from the overlay's record icon rectangle.
	 */
	private ViewBorrower<View> recordButtonBorrower;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Derived State Variables">
	private boolean contentReady;
	/**
	 * True once every requested content file is on disk; unlike contentReady it does not wait for
	 * the video player, and it drives the reveal overlay's loading state.
	 */
	private boolean contentCached;
	private boolean reactionReady;
	private boolean reactionRecorderReady;
	private boolean contentThumbReady;
	private boolean reactionThumbReady;
	private float contentLoadingProgress;
	private float reactionLoadingProgress;
	private int contentDurationMs;
	private int reactionDurationMs;
	private Reaction currentReaction;
	private int reactionPage;
	private boolean isSalient; // If this player is considered salient and should prefer rendering.
	/**
	 * Last status bitmask seen from the recorder; XOR with a new status shows which bits changed.
	 */
	private int reactionRecorderStatus = 0;
	private int recordedTimeMs;

	/**
	 * A null request means that piece is not needed, and the readiness checks then treat it as
	 * satisfied.
	 */
	private CacheStoreRequest contentThumbCacheStoreRequest, contentAnnotationCacheStoreRequest, contentImageCacheStoreRequest, contentVideoCacheStoreRequest, reactionThumbCacheStoreRequest, reactionCacheStoreRequest;
	/**
	 * Decoded drawables. When replaced they are passed to the cache's reuse unless still
	 * displayed.
	 */
	private RecyclingBitmapDrawable contentThumbSource, contentAnnotationSource, contentImageSource, reactionThumbSource;
	private WeakReference<BitmapDrawable> contentThumbRecycle, contentAnnotationRecycle, contentImageRecycle, reactionThumbRecycle;
	/**
	 * Set when the content video download completes; isContentPlayerSourceSet compares it with the
	 * player's data source.
	 */
	private String contentVideoCachePath;

	/**
	 * Recomputed on every applyPlayerStatesNow pass: true only at LOAD_STATE_COMPLETE outside grid
	 * mode.
	 */
	private boolean tapEnabled;
	private boolean hasReactions;
	/**
	 * Fixed file in the app cache directory; each recording writes it and the reaction preview
	 * plays it back.
	 */
	private String reactionFilename;
	/**
	 * Reaction page whose video the reaction player is loading; -1 means none. It can lag
	 * reactionPage while the pager is mid-swipe.
	 */
	private int reactionPlayerSourcePage = -1;
	private int reactionThumbPage;
	/**
	 * Only set to 0 (reset) or 1 (when either player reports status 4) in this class, and
	 * published through currentTimeMsChangedEventHandler.
	 */
	private int currentTimeMs;

	/**
	 * Used to block player state changes from being applied until an
	 * asynchronous process has completed. Changes requested meanwhile are
	 * applied once all processes have finished.
	 */
	private Set<Integer> playerStateDeferPids = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * Set when applyPlayerStatesNow runs while a deferring process is active;
	 * playerStateDeferredProcessFinished uses it to replay the pass.
	 */
	private boolean playerStateChangesDeferred;

	/**
	 * Whether the user has revealed this elicitation. Seeded from Dumbstruck.Me().revealed and set
	 * true by reveal clicks, overlay state 2, or starting a recording.
	 */
	boolean revealed;

	/**
	 * The *Ready flags mean a resource is decoded or loaded; the *Set flags mean the drawable was
	 * already pushed into its view, so later passes do not set it again.
	 */
	private boolean
			contentImageReady,
			contentAnnotationReady,
			contentPlayerReady,
			contentVideoCached,
			contentImageSet,
			contentAnnotationSet,
			contentThumbSet,
			reactionThumbSet,
			reactionPlayerReady,
			reactionTableItemsSet,
			gridItemsSet;

	/**
	 * Half of RECORD_STOP_BUTTON_ANIMATION_DURATION, set in initAnimators; it times the slide
	 * animators and the alpha fades of the stop button.
	 */
	protected int recordStopOvershootTargetTime;
	protected ValueAnimator recordStopXAnimator, recordStopYAnimator;

	/**
	 * Which fade of the reveal overlay is running, as an OVERLAY_VISIBILITY_* value; AUTO means
	 * none.
	 */
	protected int revealOverlayAnimatingVisibility;

	/**
	 * Set to prevent detached state from occurring, to avoid tearing down the
	 * player and its children when it is detached.
	 */
	private boolean preventDetachedState;

	/**
	 * Token used to invalidate pending fade-ins of the reaction loading
	 * progress.
	 */
	private int showReactionProgressToken;

	/**
	 * Bitmask last applied to the views. Bit positions have no meaning beyond being distinct, and
	 * a new mask is XORed with it so only changed properties touch views.
	 */
	private int viewStateFlags;
	private static final int FLAG_PROPERTY_CONTENT_PLAYER_HIDDEN = 1 << 1;
	private static final int FLAG_PROPERTY_REACTION_PLAYER_HIDDEN = 1 << 0;
	private static final int FLAG_PROPERTY_REACTION_GRID_REMOVED = 1 << 2;
	private static final int FLAG_PROPERTY_REACTION_TABLE_DISABLED = 1 << 3;
	private static final int FLAG_PROPERTY_REACTION_TABLE_REMOVED = 1 << 4;
	private static final int FLAG_PROPERTY_CONTENT_ANNOTATION_SET = 1 << 5;
	private static final int FLAG_PROPERTY_CONTENT_ANNOTATION_HIDDEN = 1 << 6;
	private static final int FLAG_PROPERTY_CONTENT_IMAGE_HIDDEN = 1 << 7;
	private static final int FLAG_PROPERTY_CONTENT_SOURCE_IMAGE = 1 << 8;
	private static final int FLAG_PROPERTY_CONTENT_SOURCE_THUMB = 1 << 9;
	private static final int FLAG_PROPERTY_REACTION_THUMB_SET = 1 << 10;
	private static final int FLAG_PROPERTY_REACTION_THUMB_HIDDEN = 1 << 11;
	private static final int FLAG_PROPERTY_NO_REACTIONS_HIDDEN = 1 << 12;

	/**
	 * Main-looper handler for all posted work, so view updates from background Tasks and callbacks
	 * run on the UI thread.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	// </editor-fold>
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: currentReactionToSource">
	public CurrentReactionChangedEvent currentReactionChangedEventHandler = new CurrentReactionChangedEvent();

	/**
	 * Overriding the protected trigger in a nested class lets DumbstruckPlayer's setters fire the
	 * event, because members of a nested class are accessible in the enclosing class; outside code
	 * can only subscribe. The other event classes below follow the same pattern.
	 */
	public static class CurrentReactionChangedEvent extends Event<DumbstruckPlayer, Reaction>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Reaction args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Data-binding adapter: subscribes a forwarder that pushes each new current reaction back to
	 * the bound source. Fired by setCurrentReaction only when the reference changes.
	 */
	@BindingAdapter("dumbstruck:currentReactionToSource")
	public static void setCurrentReactionToSource(DumbstruckPlayer v, final PropertyToSource<Reaction> p)
	{
		v.currentReactionChangedEventHandler.addInstance(v, SetCurrentReactionToSource.create(p));
	}

	/**
	 * Pushes a value from the view to the bound source through fromTarget; the other forward
	 * methods below do the same for their types.
	 */
	static void forwardCurrentReactionToSource(PropertyToSource<Reaction> p, DumbstruckPlayer sender, Reaction args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: contentDurationMsToSource">
	public ContentDurationMsChangedEvent contentDurationMsChangedEventHandler = new ContentDurationMsChangedEvent();

	public static class ContentDurationMsChangedEvent extends Event<DumbstruckPlayer, Integer>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Integer args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Reports the content video's duration: set from the content player's duration event and reset
	 * to 0 in applyContent.
	 */
	@BindingAdapter("dumbstruck:contentDurationMsToSource")
	public static void setContentDurationMsToSource(DumbstruckPlayer v, final PropertyToSource<Integer> p)
	{
		v.contentDurationMsChangedEventHandler.addInstance(v, SetContentDurationMsToSource.create(p));
	}

	static void forwardContentDurationMsToSource(PropertyToSource<Integer> p, DumbstruckPlayer sender, Integer args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionDurationMsToSource">
	public ReactionDurationMsChangedEvent reactionDurationMsChangedEventHandler = new ReactionDurationMsChangedEvent();

	public static class ReactionDurationMsChangedEvent extends Event<DumbstruckPlayer, Integer>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Integer args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Reports the reaction video's duration as it arrives from the reaction player's duration
	 * event.
	 */
	@BindingAdapter("dumbstruck:reactionDurationMsToSource")
	public static void setReactionDurationMsToSource(DumbstruckPlayer v, final PropertyToSource<Integer> p)
	{
		v.reactionDurationMsChangedEventHandler.addInstance(v, SetReactionDurationMsToSource.create(p));
	}

	static void forwardReactionDurationMsToSource(PropertyToSource<Integer> p, DumbstruckPlayer sender, Integer args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionPageToSource">
	public ReactionPageChangedEvent reactionPageChangedEventHandler = new ReactionPageChangedEvent();

	public static class ReactionPageChangedEvent extends Event<DumbstruckPlayer, Integer>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Integer args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired from setReactionPage with the clamped page whenever it changes or an update is forced,
	 * and only once the view is inflated.
	 */
	@BindingAdapter("dumbstruck:reactionPageToSource")
	public static void setReactionPageToSource(DumbstruckPlayer v, final PropertyToSource<Integer> p)
	{
		v.reactionPageChangedEventHandler.addInstance(v, ReactionPageToSourceTarget.of(p));
	}

	static void forwardReactionPageToSource(PropertyToSource<Integer> p, DumbstruckPlayer sender, Integer args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: currentTimeMsToSource">
	public CurrentTimeMsChangedEvent currentTimeMsChangedEventHandler = new CurrentTimeMsChangedEvent();

	public static class CurrentTimeMsChangedEvent extends Event<DumbstruckPlayer, Integer>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Integer args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired when currentTimeMs changes, which here means reset to 0 or set to 1 on player status
	 * 4.
	 */
	@BindingAdapter("dumbstruck:currentTimeMsToSource")
	public static void setCurrentTimeMsToSource(DumbstruckPlayer v, final PropertyToSource<Integer> p)
	{
		v.currentTimeMsChangedEventHandler.addInstance(v, CurrentTimeMsToSourceTarget.of(p));
	}

	static void forwardCurrentTimeMsToSource(PropertyToSource<Integer> p, DumbstruckPlayer sender, Integer args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: recordedTimeToSource">
	public RecordedTimeMsChangedEvent recordedTimeMsChangedEventHandler = new RecordedTimeMsChangedEvent();

	public static class RecordedTimeMsChangedEvent extends Event<DumbstruckPlayer, Integer>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Integer args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired when the recorder reports a new recorded time and when addReactionRecorder resets it
	 * to 0.
	 */
	@BindingAdapter("dumbstruck:recordedTimeMsToSource")
	public static void setRecordedTimeMsToSource(DumbstruckPlayer v, final PropertyToSource<Integer> p)
	{
		v.recordedTimeMsChangedEventHandler.addInstance(v, RecordedTimeMsToSourceTarget.of(p));
	}

	static void forwardRecordedTimeMsToSource(PropertyToSource<Integer> p, DumbstruckPlayer sender, Integer args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: contentReadyToSource">
	public ContentReadyChangedEvent contentReadyChangedEventHandler = new ContentReadyChangedEvent();

	public static class ContentReadyChangedEvent extends Event<DumbstruckPlayer, Boolean>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Boolean args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired when evaluateContentReadiness flips contentReady, which is on each
	 * applyPlayerStatesNow pass and on reset in applyContent.
	 */
	@BindingAdapter("dumbstruck:contentReadyToSource")
	public static void setContentReadyToSource(DumbstruckPlayer v, final PropertyToSource<Boolean> p)
	{
		v.contentReadyChangedEventHandler.addInstance(v, DumbstruckPlayerContentReadyEvent.of(p));
	}

	static void forwardContentReadyToSource(PropertyToSource<Boolean> p, DumbstruckPlayer sender, Boolean args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionReadyToSource">
	public ReactionReadyChangedEvent reactionReadyChangedEventHandler = new ReactionReadyChangedEvent();

	public static class ReactionReadyChangedEvent extends Event<DumbstruckPlayer, Boolean>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Boolean args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired when evaluateReactionReadiness flips reactionReady.
	 */
	@BindingAdapter("dumbstruck:reactionReadyToSource")
	public static void setReactionReadyToSource(DumbstruckPlayer v, final PropertyToSource<Boolean> p)
	{
		v.reactionReadyChangedEventHandler.addInstance(v, DumbstruckPlayerReactionReadyEvent.of(p));
	}

	static void forwardReactionReadyToSource(PropertyToSource<Boolean> p, DumbstruckPlayer sender, Boolean args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionRecorderToSource">
	public ReactionRecorderReadyChangedEvent reactionRecorderReadyChangedEventHandler = new ReactionRecorderReadyChangedEvent();

	public static class ReactionRecorderReadyChangedEvent extends Event<DumbstruckPlayer, Boolean>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Boolean args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired when the recorder readiness flips; with no recorder it counts as ready.
	 */
	@BindingAdapter("dumbstruck:reactionRecorderReadyToSource")
	public static void setReactionRecorderReadyToSource(DumbstruckPlayer v, final PropertyToSource<Boolean> p)
	{
		v.reactionRecorderReadyChangedEventHandler.addInstance(v, DumbstruckPlayerReactionRecorderReadyEvent.of(p));
	}

	static void forwardReactionRecorderReadyToSource(PropertyToSource<Boolean> p, DumbstruckPlayer sender, Boolean args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: contentThumbReadyToSource">
	public ContentThumbReadyChangedEvent contentThumbReadyChangedEventHandler = new ContentThumbReadyChangedEvent();

	public static class ContentThumbReadyChangedEvent extends Event<DumbstruckPlayer, Boolean>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Boolean args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired when the content thumb is decoded, so bound UI can show content before the full image
	 * or video.
	 */
	@BindingAdapter("dumbstruck:contentThumbReadyToSource")
	public static void setContentThumbReadyToSource(DumbstruckPlayer v, final PropertyToSource<Boolean> p)
	{
		v.contentThumbReadyChangedEventHandler.addInstance(v, SetContentThumbReadyToSource.create(p));
	}

	static void forwardContentThumbReadyToSource(PropertyToSource<Boolean> p, DumbstruckPlayer sender, Boolean args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionThumbReadyToSource">
	public ReactionThumbReadyChangedEvent reactionThumbReadyChangedEventHandler = new ReactionThumbReadyChangedEvent();

	public static class ReactionThumbReadyChangedEvent extends Event<DumbstruckPlayer, Boolean>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Boolean args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired true when a reaction thumb is decoded and false when applyReactions starts loading
	 * another.
	 */
	@BindingAdapter("dumbstruck:reactionThumbReadyToSource")
	public static void setReactionThumbReadyToSource(DumbstruckPlayer v, final PropertyToSource<Boolean> p)
	{
		v.reactionThumbReadyChangedEventHandler.addInstance(v, SetReactionThumbReadyToSource.create(p));
	}

	static void forwardReactionThumbReadyToSource(PropertyToSource<Boolean> p, DumbstruckPlayer sender, Boolean args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: contentLoadingProgressToSource">
	public ContentLoadingProgressChangedEvent contentLoadingProgressChangedEventHandler = new ContentLoadingProgressChangedEvent();

	public static class ContentLoadingProgressChangedEvent extends Event<DumbstruckPlayer, Float>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Float args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Fired only when the value changes; in this class it is reset to 0 by applyContent.
	 */
	@BindingAdapter("dumbstruck:contentLoadingProgressReadyToSource")
	public static void setContentLoadingProgressReadyToSource(DumbstruckPlayer v, final PropertyToSource<Float> p)
	{
		v.contentLoadingProgressChangedEventHandler.addInstance(v, SetContentLoadingProgressReadyToSource.create(p));
	}

	static void forwardContentLoadingProgressToSource(PropertyToSource<Float> p, DumbstruckPlayer sender, Float args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionLoadingProgressToSource">
	public ReactionLoadingProgressChangedEvent reactionLoadingProgressChangedEventHandler = new ReactionLoadingProgressChangedEvent();

	public static class ReactionLoadingProgressChangedEvent extends Event<DumbstruckPlayer, Float>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, Float args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * Reset to 0 whenever the reaction player's source page changes.
	 */
	@BindingAdapter("dumbstruck:reactionLoadingProgressReadyToSource")
	public static void setReactionLoadingProgressReadyToSource(DumbstruckPlayer v, final PropertyToSource<Float> p)
	{
		v.reactionLoadingProgressChangedEventHandler.addInstance(v, SetReactionLoadingProgressReadyToSource.create(p));
	}

	static void forwardReactionLoadingProgressToSource(PropertyToSource<Float> p, DumbstruckPlayer sender, Float args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: onRevealOverlayIconClick()">
	public RevealOverlayIconClickedEvent revealOverlayIconClickedEventHandler = new RevealOverlayIconClickedEvent();

	public static class RevealOverlayIconClickedEvent extends Event<DumbstruckPlayer, RevealOverlay.IconClickedArgs>
	{
		@Override
		protected void trigger(DumbstruckPlayer sender, RevealOverlay.IconClickedArgs args)
		{
			super.trigger(sender, args);
		}
	}

	/**
	 * A target can set args.deferAnimations to stop the player from changing the reveal overlay
	 * state itself after a click.
	 */
	public void setOnRevealOverlayIconClick(EventTarget<DumbstruckPlayer, RevealOverlay.IconClickedArgs> target)
	{
		revealOverlayIconClickedEventHandler.addInstance(this, target);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: reactionPlayerStatusToSource">
	protected EventHandler<DumbstruckPlayer, Integer> reactionPlayerStatusChangedEventHandler = new EventHandler<>();

	/**
	 * Exposed as Event so outside code can subscribe, while the protected EventHandler field is
	 * the one this class triggers.
	 */
	public Event<DumbstruckPlayer, Integer> reactionPlayerStatusChangedEvent = reactionPlayerStatusChangedEventHandler;

	/**
	 * Fired on every reaction player status callback, including repeated values.
	 */
	@BindingAdapter("reactionPlayerStatusToSource")
	public static void setReactionPlayerStatusToSource(DumbstruckPlayer v, final PropertyToSource<Integer> p)
	{
		v.reactionPlayerStatusChangedEvent.addInstance(v, SetReactionPlayerStatusToSource.create(p));
	}

	static void forwardReactionPlayerStatusToSource(PropertyToSource<Integer> p, DumbstruckPlayer sender, Integer args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PROPERTY: isSalientToSource">
	protected EventHandler<DumbstruckPlayer, Boolean> salientStateChangedEventHandler = new EventHandler<>();

	public Event<DumbstruckPlayer, Boolean> salientStateChangedEvent = salientStateChangedEventHandler;

	/**
	 * Fired by setSalient only when salience changes.
	 */
	@BindingAdapter("isSalientToSource")
	public static void setSalientToSource(DumbstruckPlayer v, final PropertyToSource<Boolean> p)
	{
		v.salientStateChangedEvent.addInstance(v, SetSalientToSource.create(p));
	}

	static void forwardSalientToSource(PropertyToSource<Boolean> p, DumbstruckPlayer sender, Boolean args)
	{
		p.fromTarget(args);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constructors">
	public DumbstruckPlayer(Context context)
	{
		this(context, null);
	}

	public DumbstruckPlayer(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@SuppressWarnings("ResourceType")
	public DumbstruckPlayer(Context context, AttributeSet attrs, int defStyleAttr)
	{
		// The layout is inflated in the constructor, so child views exist before any
		// attribute-driven setter or attachment.
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.VERTICAL);
		tapGestureDetector = new GestureDetector(context, tapGestureListener);
		// Cache stores are fetched by name from the application's file cache; in the layout editor
		// they stay null.
		contentImageCache = isInEditMode()? null : (ImageCacheStore) Dumbstruck.FileCache().getCacheStore("content_images");
		contentThumbCache = isInEditMode()? null : (ImageCacheStore) Dumbstruck.FileCache().getCacheStore("content_thumbs");
		contentAnnotationCache = isInEditMode()? null : (ImageCacheStore) Dumbstruck.FileCache().getCacheStore("content_annotations");
		reactionThumbCache = isInEditMode()? null : (ImageCacheStore) Dumbstruck.FileCache().getCacheStore("reaction_thumbs");
		// Temporary recording target; every player instance with the same context uses the same
		// path.
		reactionFilename = new File(context.getCacheDir(), "tmp_reaction.mp4").getAbsolutePath();
		constructorAttributes = attrs;
		constructorDefStyle = defStyleAttr;
		// Runs before the binding exists. Setters guarded by viewInflated only store values, and
		// setLoadState may post a clamp that runs later on the main handler.
		processConstructorAttributes();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!isInEditMode())
		{
			// Attaching to this layout places the bound layout's views inside the vertical
			// LinearLayout.
			binding = DataBindingUtil.inflate(inflater, R.layout.dumbstruck_player, this, true);
			// Posted to the main handler, so the no-reactions view is built after the constructor
			// returns.
			inflateNoReactionsLayout();
		}
		else
		{
			// In the layout editor only a grey filler view is added, and binding stays null.
			addSampleViews();
		}

		// Animators are built in both modes; initialisers such as animationUpdateListener have
		// already run, as field initialisers run before the constructor body.
		initAnimators();
	}

	private void inflateNoReactionsLayout()
	{
		ThreadUtil.postOnHandler(mainHandler, InflateNoReactionsLayout.create(this));
	}

	/**
	 * Replaces the container content. A layout id of 0 or any inflation error leaves it empty,
	 * with the view and binding fields null, and errors are only logged.
	 */
	final void rebuildNoReactionsView()
	{
		if (binding != null)
		{
			binding.noReactionsContainer.removeAllViews();
			if (noReactionsLayoutRes != 0)
			{
				try
				{
					noReactionsView = LayoutInflater.from(getContext()).inflate(noReactionsLayoutRes, binding.noReactionsContainer, false);
					// DataBindingUtil.bind is only attempted when the root tag starts with
					// "layout/", the tag data binding writes on its layout roots, and never in the
					// editor.
					if (noReactionsView != null && noReactionsView.getTag() instanceof String && ((String) noReactionsView.getTag()).startsWith("layout/") && !isInEditMode())
					{
						noReactionsViewBinding = DataBindingUtil.bind(noReactionsView);
						assignNoReactionsViewBindingElicitation();
					}
					binding.noReactionsContainer.addView(noReactionsView);
				}
				catch (Exception ex)
				{
					Log.e(TAG, "Could not inflate no reactions view.", ex);
					noReactionsView = null;
					noReactionsViewBinding = null;
				}
			}
			else
			{
				noReactionsView = null;
				noReactionsViewBinding = null;
			}
		}
	}

	private void assignNoReactionsViewBindingElicitation()
	{
		if (noReactionsViewBinding != null)
		{
			Elicitation elicitation = getElicitation();
			try
			{
				// Sets the binding variable with id 2 to the current or preserved elicitation; an
				// exception is logged and ignored.
				noReactionsViewBinding.setVariable(2, elicitation);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Could not assign no reactions binding elicitation.", e);
			}
		}
	}

	/**
	 * Editor-only placeholder: a grey view with weight 1 filling the player's height.
	 */
	private void addSampleViews()
	{
		View sampleBottom = new View(getContext());
		sampleBottom.setBackgroundColor(0xFF444444);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.gravity = Gravity.BOTTOM;
		sampleBottom.setLayoutParams(lp);
		addView(sampleBottom);
	}

	/**
	 * Both slide animators share the half-duration (300 ms) and one update listener. Their start
	 * and end values are set later in prepareRecordStopButtonAnimation.
	 */
	private void initAnimators()
	{
		recordStopOvershootTargetTime = RECORD_STOP_BUTTON_ANIMATION_DURATION / 2;
		recordStopXAnimator = new ValueAnimator();
		recordStopXAnimator.setInterpolator(new LinearInterpolator());
		recordStopXAnimator.setDuration(recordStopOvershootTargetTime);
		recordStopXAnimator.addUpdateListener(animationUpdateListener);
		recordStopYAnimator = new ValueAnimator();
		recordStopYAnimator.setInterpolator(new OvershootInterpolator(0f));
		recordStopYAnimator.setDuration(recordStopOvershootTargetTime);
		recordStopYAnimator.addUpdateListener(animationUpdateListener);
	}

	private ValueAnimator.AnimatorUpdateListener animationUpdateListener = AnimationUpdate.create(this);

	/**
	 * One listener serves both animators and dispatches on identity. Updates after the stop button
	 * was removed are dropped because the field is null.
	 */
	final void onRecordStopAnimationUpdate(ValueAnimator animation)
	{
		if (recordStopButton != null)
		{
			if (animation == recordStopXAnimator)
			{
				recordStopButton.setX((Float) animation.getAnimatedValue());
			}
			else if (animation == recordStopYAnimator)
			{
				recordStopButton.setY((Float) animation.getAnimatedValue());
			}
		}
	}

	/**
	 * Only called when the player itself is inflated from XML. Until then viewInflated stays false
	 * and setters store values without applying them.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (!isInEditMode())
		{
			contentPlayer = binding.contentPlayer;
			reactionPlayer = binding.reactionPlayer;
			contentPlayer.setTextureInvalidateParent(this);
			reactionPlayer.setTextureInvalidateParent(this);
			addTableSelectionListeners();
			addPlayerDurationListeners();
			addPlayerStatusListeners();
			addReactionPlaceholderTableOffsetListener();
			addRevealOverlayListeners();
			// Normally the elicitation is applied when onAttachedToWindow re-sets it; this covers
			// inflation finishing while already attached.
			if (isAttachedToWindow)
			{
				applyElicitation(null);
			}
			viewInflated = true;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="interface Page">

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (!isAttachedToWindow) // Don't reprocess if already attached
		{
			Page parentPage = ViewUtil.findParentOfType(this, Page.class);
			isPagePaused = parentPage != null && parentPage.isPaused();
			isAttachedToWindow = true;
			isWindowVisible = getWindowVisibility() == View.VISIBLE;
			setSalient(isViewSalient());
			restoreLoadState();
			setElicitation(preservedElicitation);
			if (!isInEditMode())
			{
				Dumbstruck.FileCache().getCacheStore("content_videos").cacheClearedEvent().addInstance(this, ContentVideoCacheCleared.create(this));
			}
		}
		// Any prevent flag set before a re-attach is cleared here, including on the children.
		setPreventDetachedState(false);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (!preventDetachedState)
		{
			isAttachedToWindow = false;
			isWindowVisible = false;

			if (!isInEditMode())
			{
				Dumbstruck.FileCache().getCacheStore("content_videos").cacheClearedEvent().removeInstance(this);
			}
			setSalient(isViewSalient());
			// Posted, so the clamp sees the view as not salient; e.g. loadState COMPLETE (3) is
			// saved and lowered to PREVIEW (1). It only reapplies itself when applyElicitation
			// below will not run.
			preserveLoadState(!viewInflated || elicitation == null);
			removeReactionRecorder();
			binding.revealOverlay.endAllAnimations();
			preservedElicitation = elicitation;
			elicitation = null;
			if (viewInflated && preservedElicitation != null)
			{
				applyElicitation(preservedElicitation);
			}
		}
	}

	/**
	 * Called by a parent Page when it resumes.
	 */
	@Override
	public void onResume()
	{
		isPagePaused = false;
		isWindowVisible = getWindowVisibility() == View.VISIBLE;
		setSalient(isViewSalient());
		restoreLoadState();
	}

	/**
	 * Called by a parent Page when it pauses.
	 */
	@Override
	public void onPause()
	{
		isPagePaused = true;
		preserveLoadState(true);
		setSalient(isViewSalient());
	}

	@Override
	public void onPreFinish()
	{

	}

	@Override
	public void onFinish()
	{

	}

	@Override
	public void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		isWindowVisible = visibility == View.VISIBLE;
		setSalient(isViewSalient());

		if (isAttachedToWindow && !isPagePaused)
		{
			if (isWindowVisible)
			{
				restoreLoadState();
			}
			else
			{
				preserveLoadState(true);
			}
		}
	}

	/**
	 * Called after the content video cache is cleared. Re-caches the content
	 * video.
	 */
	public void onContentVideoCacheCleared(CacheStore sender, Boolean x)
	{
		if (contentVideoCacheStoreRequest != null)
		{
			contentVideoCached = false;
			Dumbstruck.FileCache().requestPreCache(contentVideoCacheStoreRequest, DumbstruckPlayerCacheConsumer.of(this));
		}
	}

	/**
	 * Posts the clamp to the main handler instead of running it inline.
	 */
	private void preserveLoadState(boolean apply)
	{
		ThreadUtil.postOnHandler(mainHandler, PreserveLoadState.create(this, apply));
	}

	/**
	 * Only the first clamp stores preservedLoadState, so a second pause does not overwrite the
	 * level to restore. canSetLoadState is false only above PREVIEW while not salient, so the
	 * result is PREVIEW, e.g. 2 becomes 1 with 2 kept.
	 */
	final void clampAndPreserveLoadState(boolean apply)
	{
		if (preservedLoadState < 0 && !canSetLoadState(loadState))
		{
			preservedLoadState = loadState;
			loadState = Math.min(loadState, LOAD_STATE_PREVIEW);
			if (apply)
			{
				applyPlayerStates();
			}
		}
	}

	private void restoreLoadState()
	{
		ThreadUtil.postOnHandler(mainHandler, RestoreLoadState.create(this));
	}

	/**
	 * Runs only if the view is salient when the posted task executes. setLoadState clears
	 * preservedLoadState itself and then applies states because the view is salient.
	 */
	final void restorePreservedLoadState()
	{
		if (preservedLoadState >= 0 && isViewSalient())
		{
			setLoadState(preservedLoadState);
			preservedLoadState = -1;
		}
	}

	/**
	 * Any level up to PREVIEW is allowed while not salient; higher levels need salience.
	 */
	private boolean canSetLoadState(int loadState)
	{
		return isViewSalient() || loadState <= getMaxNonSalientLoadState();
	}

	/**
	 * Salient means attached, window visible and parent page not paused; without a parent Page
	 * isPagePaused is false on attach.
	 */
	private boolean isViewSalient()
	{
		return isWindowVisible && isAttachedToWindow && !isPagePaused;
	}

	private int getMaxNonSalientLoadState()
	{
		return LOAD_STATE_PREVIEW;
	}

	/**
	 * getIndexCount iterates only attributes present in the XML, so absent ones keep field
	 * defaults. The TypedArray must be recycled after the loop.
	 */
	private void processConstructorAttributes()
	{
		if (constructorAttributes != null)
		{
			TypedValue value = new TypedValue();
			TypedArray typedArray = getContext().obtainStyledAttributes(constructorAttributes, R.styleable.DumbstruckPlayer, constructorDefStyle, 0);
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++)
			{
				int attr = typedArray.getIndex(i);
				typedArray.getValue(attr, value);
				// Attribute indices within R.styleable.DumbstruckPlayer
				switch (attr)
				{
					case 0:
						setReactionPageRequest(typedArray.getInt(attr, 0));
						break;
					case 1:
						setCurrentTimeMsRequest(typedArray.getInt(attr, 0));
						break;
					case 2:
						setReactionGridEnabled(typedArray.getBoolean(attr, false));
						break;
					case 3:
						setToggleAutoplayOnTap(typedArray.getBoolean(attr, toggleAutoplayOnTap));
						break;
					case 4:
						setLoadState(typedArray.getInt(attr, 0));
						break;
					case 5:
						setBottomViewState(typedArray.getInt(attr, 0));
						break;
					case 6:
						setPlaybackState(typedArray.getInt(attr, 0));
						break;
					case 7:
						setNoReactionsLayoutRes(typedArray.getResourceId(attr, noReactionsLayoutRes));
						break;
				}
			}
			typedArray.recycle();
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Touch Handling">
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		tapGestureDetector.onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean returnValue = false;
		if (event.getAction() != MotionEvent.ACTION_DOWN)
		{
			returnValue |= tapGestureDetector.onTouchEvent(event);
		}
		return true;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Listeners">
	private void addTableSelectionListeners()
	{
		binding.reactionPlaceholderTable.selectionChangedEventHandler.addInstance(this, AddTableSelectionListenersPager.create(this));
		binding.reactionGrid.selectionChangedEventHandler.addInstance(this, AddTableSelectionListenersSuper.create(this));
	}

	/**
	 * reactionTableItemsSet becomes true only after setItemsAndSelection returns, so selections
	 * emitted while filling the pager do not change the page.
	 */
	final void onPlaceholderTableSelectionChanged(PagerTableView sender, Integer args)
	{
		if (reactionTableItemsSet)
		{
			setReactionPage(args);
		}
	}

	final void onReactionGridSelectionChanged(SuperTableView sender, Integer args)
	{
		if (gridItemsSet)
		{
			setReactionPage(args);
		}
	}

	/**
	 * Duration events feed the content and reaction duration properties.
	 */
	private void addPlayerDurationListeners()
	{
		contentPlayer.durationChangedEventHandler.addInstance(this, ContentPlayerDurationChanged.create(this));
		reactionPlayer.durationChangedEventHandler.addInstance(this, ReactionPlayerDurationChanged.create(this));
	}

	/**
	 * Status events mark players ready, bump the time marker and restart on status 16.
	 */
	private void addPlayerStatusListeners()
	{
		contentPlayer.statusChangedEventHandler.addInstance(this, ContentPlayerStatusChanged.create(this));
		reactionPlayer.statusChangedEventHandler.addInstance(this, ReactionPlayerStatusChanged.create(this));
	}

	/**
	 * The pager offset drives the reaction player's translation and the source-page swap at rest.
	 */
	private void addReactionPlaceholderTableOffsetListener()
	{
		binding.reactionPlaceholderTable.pageOffsetChangedEventHandler.addInstance(this, ReactionPlaceholderOffsetChanged.create(this));
	}

	/**
	 * Registers the overlay's state listener and its three click callbacks.
	 */
	private void addRevealOverlayListeners()
	{
		binding.revealOverlay.stateChangedEventHandler.addInstance(this, RevealOverlayStateChanged.create(this));
		binding.revealOverlay.onClickReveal = RevealOverlayRevealClick.create(this);
		binding.revealOverlay.onClickReact = RevealOverlayReactClick.create(this);
		binding.revealOverlay.onClickRecord = RevealOverlayRecordClick.create(this);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Main State Handling">
	private void applyElicitation(Elicitation oldElicitation)
	{
		playerStateDeferredProcessStarted(PID_APPLY_ELICITATION);
		assignNoReactionsViewBindingElicitation();
		// Bumping the token cancels any pending fade-in of the reaction progress started for the
		// previous elicitation.
		++showReactionProgressToken;

		// Messages expose one observable reaction; other elicitations expose a reaction list, so
		// unsubscribing follows the same split.
		if (oldElicitation != null)
		{
			if (oldElicitation instanceof Message)
			{
				((Message) oldElicitation).reaction.removeOnPropertyChangedCallback(onSingleReactionChanged);
			}
			else
			{
				oldElicitation.getReactions().getListChangedEventHandler().removeInstance(this);
			}
		}
		if (elicitation != null)
		{
			// Remove-then-add keeps the callback registered once when the same message is applied
			// again.
			if (elicitation instanceof Message)
			{
				((Message) elicitation).reaction.removeOnPropertyChangedCallback(onSingleReactionChanged);
				((Message) elicitation).reaction.addOnPropertyChangedCallback(onSingleReactionChanged);
			}
			else
			{
				elicitation.getReactions().getListChangedEventHandler().addInstance(this, ReactionsChanged.create(this));
			}
		}

		// revealed is read fresh for each elicitation; showHideRevealOverlay below then sets the
		// overlay without animation.
		revealed = Dumbstruck.Me().revealed(elicitation);

		if (elicitation != null)
		{
			// The overlay colour index comes from the elicitation id cast to int.
			binding.revealOverlay.setOverlayColorNum((int) elicitation.getId());
		}
		showHideRevealOverlay(false, OVERLAY_VISIBILITY_AUTO);

		// Clearing the item flags makes the next COMPLETE pass refill the pager and grid for the
		// new elicitation.
		reactionTableItemsSet = false;
		gridItemsSet = false;
		hasRecorded = false;

		// With no elicitation every image view is emptied and the drawable references are dropped.
		if (elicitation == null)
		{
			binding.contentThumb.setImageDrawable(null);
			contentPlayer.setThumbImageDrawable(null);
			binding.contentImage.setImageDrawable(null);
			binding.contentAnnotation.setImageDrawable(null);
			binding.reactionThumb.setImageDrawable(null);
			contentThumbSource = contentAnnotationSource = contentImageSource = reactionThumbSource = null;
		}
		else
		{
			// Drawables not on screen go back to their caches now; displayed ones stay referenced
			// until the next decode replaces them.
			if (contentThumbSource != null && !contentThumbSource.isCurrentlyDisplayed())
			{
				contentThumbCache.getImageCache().reuse(contentThumbSource);
				contentThumbSource = null;
			}
			if (contentAnnotationSource != null && !contentAnnotationSource.isCurrentlyDisplayed())
			{
				contentAnnotationCache.getImageCache().reuse(contentAnnotationSource);
				contentAnnotationSource = null;
			}
			if (contentImageSource != null && !contentImageSource.isCurrentlyDisplayed())
			{
				contentImageCache.getImageCache().reuse(contentImageSource);
				contentImageSource = null;
			}
			if (reactionThumbSource != null && !reactionThumbSource.isCurrentlyDisplayed())
			{
				reactionThumbCache.getImageCache().reuse(reactionThumbSource);
				reactionThumbSource = null;
			}
		}

		// Content and reactions are reset first so setCurrentTimeMs and the state pass see the new
		// requests.
		applyContent();
		applyReactions();

		setCurrentTimeMs(0);
		applyPlayerStates();

		playerStateDeferredProcessFinished(PID_APPLY_ELICITATION);
	}

	/**
	 * Picks the first reaction whose selected() flag is set, else 0; for flags [false, true, true]
	 * the page becomes 1. Messages and a null elicitation use page 0.
	 */
	private void setSelectedReactionPage()
	{
		int selectedIndex = 0;
		if (elicitation != null && !(elicitation instanceof Message))
		{
			for (int i = 0; i < elicitation.getReactions().size(); ++i)
			{
				if (elicitation.getReactions().get(i).selected().get())
				{
					selectedIndex = i;
					break;
				}
			}
		}
		setReactionPage(selectedIndex);
	}

	/**
	 * && binds tighter than ||, so the test is: elicitation non-null, page >= 0, and either a
	 * message with a reaction or a page below the list size.
	 */
	private void onSetReactionPage()
	{
		if (elicitation != null && reactionPage >= 0 && (elicitation instanceof Message && ((Message) elicitation).getReaction() != null || reactionPage < elicitation.getReactions().size()))
		{
			Message message = elicitation instanceof Message ? (Message) elicitation : null;
			if (reactionTableItemsSet)
			{
				binding.reactionPlaceholderTable.setSelection(reactionPage);
			}
			if (gridItemsSet)
			{
				binding.reactionGrid.setSelection(reactionPage);
			}
			setCurrentReaction(message != null ? message.getReaction() : elicitation.getReactions().get(reactionPage));
			reactionCacheStoreRequest = new CacheStoreRequest("reaction_videos", currentReaction.getPath());
			// Unless the reaction player reports status 4, 2 or 8, playing marks are cleared and
			// its cache request detached before the new page loads.
			if (reactionPlayer.getStatus() != 4 && reactionPlayer.getStatus() != 2 && reactionPlayer.getStatus() != 8)
			{
				setPlayingReaction(-1);
				reactionPlayer.setCacheRequest(null);
			}
			// The source swap waits until the pager is at rest (offset x 0); mid-swipe,
			// onReactionPlaceholderOffsetChanged does it once the offset returns to 0.
			if (binding.reactionPlaceholderTable.getPageOffset().x == 0)
			{
				setReactionPlayerSourcePage();
			}
			// The thumb is reloaded only when the shown thumb belongs to another page.
			if (reactionThumbPage != reactionPage)
			{
				setReactionThumbSource();
			}
		}
		else
		{
			// With no valid page the selections reset to 0, the current reaction is cleared and
			// the source page becomes -1 (the clamped page stays 0 here).
			if (reactionTableItemsSet)
			{
				binding.reactionPlaceholderTable.setSelection(0);
			}
			if (gridItemsSet)
			{
				binding.reactionGrid.setSelection(0);
			}
			setCurrentReaction(null);
			reactionCacheStoreRequest = null;
			setReactionPlayerSourcePage();
		}
	}

	/**
	 * Resets every content flag and request, then asks the file cache. The thumb uses requestGet
	 * because it is decoded; annotation, image and video are pre-cached. Empty content paths
	 * request nothing, so all requests stay null and content counts as ready.
	 */
	private void applyContent()
	{
		contentThumbCacheStoreRequest = contentAnnotationCacheStoreRequest = contentImageCacheStoreRequest = contentVideoCacheStoreRequest = null;
		contentVideoCachePath = null;
		contentCached = contentVideoCached = contentImageReady = contentAnnotationReady = contentPlayerReady = contentThumbReady = contentImageSet = contentThumbSet = contentAnnotationSet = false;
		contentPlayer.setDataSource(null);
		setContentReady(false);
		setContentLoadingProgress(0);
		setContentDurationMs(0);
		contentPlayer.setThumbImageDrawable(null);
		if (elicitation != null && elicitation.getContent() != null && !TextUtils.isEmpty(elicitation.getContent().getPath()))
		{
			contentThumbCacheStoreRequest = new CacheStoreRequest("content_thumbs", elicitation.getContent().getThumb());
			if (!TextUtils.isEmpty(elicitation.getContent().getAnnotationImage()))
			{
				contentAnnotationCacheStoreRequest = new CacheStoreRequest("content_annotations", elicitation.getContent().getAnnotationImage());
			}
			// typeId 0 requests an image and 1 a video (isContentVideo tests 1 too); other ids
			// request neither.
			if (elicitation.getContent().getTypeId() == 0)
			{
				contentImageCacheStoreRequest = new CacheStoreRequest("content_images", elicitation.getContent().getPath());
			}
			else if (elicitation.getContent().getTypeId() == 1)
			{
				contentVideoCacheStoreRequest = new CacheStoreRequest("content_videos", elicitation.getContent().getPath());
			}

			if (contentThumbCacheStoreRequest != null)
			{
				Dumbstruck.FileCache().requestGet(contentThumbCacheStoreRequest, ContentThumbCacheRequest.create(this));
			}
			if (contentAnnotationCacheStoreRequest != null)
			{
				Dumbstruck.FileCache().requestPreCache(contentAnnotationCacheStoreRequest, ContentAnnotationCacheRequest.create(this));
			}
			if (contentImageCacheStoreRequest != null)
			{
				Dumbstruck.FileCache().requestPreCache(contentImageCacheStoreRequest, ContentImageCacheRequest.create(this));
			}
			if (contentVideoCacheStoreRequest != null)
			{
				Dumbstruck.FileCache().requestPreCache(contentVideoCacheStoreRequest, ContentVideoCacheRequest.create(this));
			}
		}
	}

	/**
	 * Page and source page are set to -1 first, so setSelectedReactionPage always sees a change
	 * and runs onSetReactionPage once inflated.
	 */
	private void applyReactions()
	{
		reactionCacheStoreRequest = null;
		reactionPlayer.setCacheRequest(null);
		reactionPlayerSourcePage = reactionPage = -1;
		reactionPlayerReady = reactionThumbSet = false;
		// Index -1 clears the playing mark on every reaction.
		setPlayingReaction(reactionPlayerSourcePage);
		setSelectedReactionPage();
		setReactionThumbReady(false);
		setReactionThumbSource();
	}

	/**
	 * Shows or hides the reveal overlay, optionally fading it.
	 */
	private void showHideRevealOverlay(boolean animated, int visibilityMode)
	{
		Float animateAlpha = null;
		if (visibilityMode == OVERLAY_VISIBILITY_VISIBLE || !revealed && visibilityMode != OVERLAY_VISIBILITY_HIDDEN)
		{
			if (animated && (binding.revealOverlay.getVisibility() != View.VISIBLE || binding.revealOverlay.getAlpha() != 1f))
			{
				if (revealOverlayAnimatingVisibility != OVERLAY_VISIBILITY_AUTO)
				{
					if (revealOverlayAnimatingVisibility == OVERLAY_VISIBILITY_VISIBLE)
					{
						return; // already fading in
					}
					float currentAlpha = binding.revealOverlay.getAlpha();
					binding.revealOverlay.animate().cancel();
					binding.revealOverlay.setAlpha(currentAlpha);
				}
				else
				{
					binding.revealOverlay.setAlpha(0f);
				}
				revealOverlayAnimatingVisibility = OVERLAY_VISIBILITY_VISIBLE;
				binding.revealOverlay.setVisibility(View.VISIBLE);
				animateAlpha = 1f;
			}
			else
			{
				binding.revealOverlay.animate().cancel();
				binding.revealOverlay.setAlpha(1f);
				binding.revealOverlay.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Fades out only if the overlay is visible and not already transparent; otherwise it
			// is hidden at once with any running fade cancelled.
			if (animated && binding.revealOverlay.getVisibility() == View.VISIBLE && binding.revealOverlay.getAlpha() != 0f)
			{
				if (revealOverlayAnimatingVisibility != OVERLAY_VISIBILITY_AUTO)
				{
					if (revealOverlayAnimatingVisibility == OVERLAY_VISIBILITY_HIDDEN)
					{
						return; // already fading out
					}
					float currentAlpha = binding.revealOverlay.getAlpha();
					binding.revealOverlay.animate().cancel();
					binding.revealOverlay.setAlpha(currentAlpha);
				}
				revealOverlayAnimatingVisibility = OVERLAY_VISIBILITY_HIDDEN;
				animateAlpha = 0f;
			}
			else
			{
				binding.revealOverlay.animate().cancel();
				binding.revealOverlay.setVisibility(View.INVISIBLE);
			}
		}

		// One fade runs per call, and ShowHideRevealOverlayTask is its end action.
		if (animateAlpha != null)
		{
			Runnable endAction = ShowHideRevealOverlayTask.of(this);
			binding.revealOverlay.animate().alpha(animateAlpha).withEndAction(endAction).setInterpolator(new LinearInterpolator()).setDuration(REVEAL_OVERLAY_FADE_DURATION);
		}
	}

	/**
	 * Clears the running-fade mode; the overlay is hidden only when the fade ended at alpha 0, so
	 * the end of a fade-in leaves it visible.
	 */
	final void onRevealOverlayFadeFinished()
	{
		revealOverlayAnimatingVisibility = OVERLAY_VISIBILITY_AUTO;
		// Hide once fully faded out
		if (binding.revealOverlay.getAlpha() == 0)
		{
			binding.revealOverlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Events from lists other than the current reactions are ignored. A stale grid is only
	 * flagged, and pager changes are classified by eventType as the local names say.
	 */
	final void onReactionsChanged(ObservableList sender, ListChangedEvent.Args args)
	{
		if (elicitation != null && sender == elicitation.getReactions())
		{
			if (binding.reactionGrid.getItems() != elicitation.getReactions())
			{
				gridItemsSet = false;
			}

			// Changes are matched against reactionPage; e.g. page 2 with positionStart 1 and
			// itemCount 3 covers pages 1 to 3, so it counts as changed.
			boolean
					reactionRemoved = args.eventType == 4 && reactionPage == args.positionStart,
					reactionMoved = args.eventType == 3 && reactionPage == args.fromPosition,
					reactionChanged = (args.eventType == 2 || args.eventType == 1) && reactionPage >= args.positionStart && reactionPage < args.positionStart + args.itemCount;

			// Removing the current page only rebuilds when the list is now empty; other cases
			// below either rebuild or just refresh states.
			if (reactionRemoved)
			{
				if (sender.size() == 0)
				{
					binding.reactionPlaceholderTable.setItems(null);
					reactionTableItemsSet = false;
					applyReactions();
				}
			}
			else if (reactionMoved || reactionChanged)
			{
				binding.reactionPlaceholderTable.setItems(null);
				reactionTableItemsSet = false;
				applyReactions();
			}
			else
			{
				applyPlayerStates();
			}
		}
	}

	/**
	 * The thumb path falls back to the money shot when the thumb is empty. An out-of-range page
	 * falls back to the first reaction, and an empty list clears the request.
	 */
	private void setReactionThumbSource()
	{
		if (elicitation != null)
		{
			if (elicitation instanceof Message)
			{
				Reaction reaction = ((Message) elicitation).getReaction();
				if (reaction != null)
				{
					String thumbPath;
					if (TextUtils.isEmpty(reaction.getThumb()))
						thumbPath = reaction.getMoneyShot();
					else
						thumbPath = reaction.getThumb();
					reactionThumbCacheStoreRequest = new CacheStoreRequest("reaction_thumbs", thumbPath);
				}
			}
			else
			{
				if (elicitation.getReactions().size() > reactionPage && reactionPage >= 0)
				{
					reactionThumbPage = reactionPage;
					Reaction reaction = elicitation.getReactions().get(reactionThumbPage);
					String thumbPath;
					if (TextUtils.isEmpty(reaction.getThumb()))
						thumbPath = reaction.getMoneyShot();
					else
						thumbPath = reaction.getThumb();
					reactionThumbCacheStoreRequest = new CacheStoreRequest("reaction_thumbs", thumbPath);
				}
				else if (elicitation.getReactions().size() > 0)
				{
					reactionThumbPage = 0;
					Reaction reaction = elicitation.getReactions().get(reactionThumbPage);
					String thumbPath;
					if (TextUtils.isEmpty(reaction.getThumb()))
						thumbPath = reaction.getMoneyShot();
					else
						thumbPath = reaction.getThumb();
					reactionThumbCacheStoreRequest = new CacheStoreRequest("reaction_thumbs", thumbPath);
				}
				else
				{
					reactionThumbPage = -1;
					reactionThumbCacheStoreRequest = null;
				}
			}
		}
		else
		{
			reactionThumbCacheStoreRequest = null;
		}
		// The completion consumer checks the request is still current before decoding.
		if (reactionThumbCacheStoreRequest != null)
		{
			Dumbstruck.FileCache().requestGet(reactionThumbCacheStoreRequest, ReactionThumbCacheRequestCompleteConsumer.of(this));
		}
	}

	/**
	 * Progress callbacks with BytesReceived below TotalBytes, and completions of replaced
	 * requests, are ignored. Decoding runs on a background Task and the result is applied on the
	 * main thread.
	 */
	final void onContentThumbCacheRequestComplete(CacheRequestEventArgs args)
	{
		if (args.CacheStoreRequest().equals(contentThumbCacheStoreRequest) && args.BytesReceived() == args.TotalBytes())
		{
			Task.run(ContentThumbCacheRequestTask.of(this, args)).continueOnMainTread(ContentThumbCacheResultConsumer.of(this));
		}
	}

	/**
	 * Runs on the background Task: the previous drawable is detached and passed to reuse unless
	 * still displayed, then the cached file is decoded.
	 */
	final RecyclingBitmapDrawable decodeContentThumb(CacheRequestEventArgs args)
	{
		RecyclingBitmapDrawable contentThumbSourceCopy = contentThumbSource;
		contentThumbSource = null;
		if (contentThumbSourceCopy != null && !contentThumbSourceCopy.isCurrentlyDisplayed())
		{
			contentThumbCache.getImageCache().reuse(contentThumbSourceCopy);
		}
		return contentThumbCache.getImageCache().createDrawableFromFile(args.CachePath());
	}

	/**
	 * Main-thread half. For video content the thumb also becomes the player's placeholder frame.
	 */
	final void applyDecodedContentThumb(RecyclingBitmapDrawable d)
	{
		contentThumbSource = d;
		setContentThumbReady(true);
		if (isContentVideo())
		{
			contentPlayer.setThumbImageDrawable(contentThumbSource);
		}
		applyPlayerStates();
	}

	/**
	 * Same completion filter as the thumb; the annotation is then decoded in the background.
	 */
	final void onContentAnnotationCacheRequestComplete(CacheRequestEventArgs args)
	{
		if (args.CacheStoreRequest().equals(contentAnnotationCacheStoreRequest) && args.BytesReceived() == args.TotalBytes())
		{
			Task.run(ContentAnnotationCacheRequestTask.of(this, args)).continueOnMainTread(ContentAnnotationCacheResultConsumer.of(this));
		}
	}

	/**
	 * Background decode of the annotation image after releasing the previous one.
	 */
	final RecyclingBitmapDrawable decodeContentAnnotation(CacheRequestEventArgs args)
	{
		RecyclingBitmapDrawable contentAnnotationSourceCopy = contentAnnotationSource;
		contentAnnotationSource = null;
		if (contentAnnotationSourceCopy != null && !contentAnnotationSourceCopy.isCurrentlyDisplayed())
		{
			contentAnnotationCache.getImageCache().reuse(contentAnnotationSourceCopy);
		}
		return contentAnnotationCache.getImageCache().createDrawableFromFile(args.CachePath());
	}

	/**
	 * Ready is set but the view is only updated by the next state pass, at DETAILED_PREVIEW or
	 * above.
	 */
	final void applyDecodedContentAnnotation(RecyclingBitmapDrawable d)
	{
		contentAnnotationSource = d;
		contentAnnotationReady = true;
		applyPlayerStates();
	}

	/**
	 * Same completion filter for the full content image.
	 */
	final void onContentImageCacheRequestComplete(CacheRequestEventArgs args)
	{
		if (args.CacheStoreRequest().equals(contentImageCacheStoreRequest) && args.BytesReceived() == args.TotalBytes())
		{
			Task.run(ContentImageCacheRequestTask.of(this, args)).continueOnMainTread(ContentImageCacheResultConsumer.of(this));
		}
	}

	/**
	 * Background decode of the full content image after releasing the previous one.
	 */
	final RecyclingBitmapDrawable decodeContentImage(CacheRequestEventArgs args)
	{
		RecyclingBitmapDrawable contentImageSourceCopy = contentImageSource;
		contentImageSource = null;
		if (contentImageSourceCopy != null && !contentImageSourceCopy.isCurrentlyDisplayed())
		{
			contentImageCache.getImageCache().reuse(contentImageSourceCopy);
		}
		return contentImageCache.getImageCache().createDrawableFromFile(args.CachePath());
	}

	/**
	 * The image view is filled by the next state pass once showContentImage and setContentImage
	 * allow it.
	 */
	final void applyDecodedContentImage(RecyclingBitmapDrawable d)
	{
		contentImageSource = d;
		contentImageReady = true;
		applyPlayerStates();
	}

	/**
	 * Same completion filter for the reaction thumb.
	 */
	final void onReactionThumbCacheRequestComplete(CacheRequestEventArgs args)
	{
		if (args.CacheStoreRequest().equals(reactionThumbCacheStoreRequest) && args.BytesReceived() == args.TotalBytes())
		{
			Task.run(ReactionThumbCacheRequestTask.of(this, args)).continueOnMainTread(ReactionThumbCacheResultConsumer.of(this));
		}
	}

	/**
	 * Background decode of the reaction thumb after releasing the previous one.
	 */
	final RecyclingBitmapDrawable decodeReactionThumb(CacheRequestEventArgs args)
	{
		RecyclingBitmapDrawable reactionThumbSourceCopy = reactionThumbSource;
		reactionThumbSource = null;
		if (reactionThumbSourceCopy != null && !reactionThumbSourceCopy.isCurrentlyDisplayed())
		{
			reactionThumbCache.getImageCache().reuse(reactionThumbSourceCopy);
		}
		return reactionThumbCache.getImageCache().createDrawableFromFile(args.CachePath());
	}

	/**
	 * reactionThumbSet is cleared so the next pass pushes this new drawable into the thumb view.
	 */
	final void applyDecodedReactionThumb(RecyclingBitmapDrawable d)
	{
		reactionThumbSource = d;
		setReactionThumbReady(true);
		reactionThumbSet = false;
		applyPlayerStates();
	}

	/**
	 * Marks the content video as cached once its download has completed.
	 */
	final void onContentVideoCacheRequestComplete(CacheRequestEventArgs args)
	{
		// Only the path is recorded here; the player's data source is set in the
		// LOAD_STATE_COMPLETE branch of the next pass.
		if (args.CacheStoreRequest().equals(contentVideoCacheStoreRequest) && args.BytesReceived() == args.TotalBytes())
		{
			contentVideoCached = true;
			contentVideoCachePath = args.CachePath();
			applyPlayerStates();
		}
	}

	/**
	 * Messages give the pager their single reaction; lists are given with the current page
	 * selected. The flag is set only afterwards.
	 */
	private void setPlaceholderItems()
	{
		if (elicitation instanceof Message)
		{
			binding.reactionPlaceholderTable.setSingleReaction(((Message) elicitation).getReaction());
		}
		else
		{
			binding.reactionPlaceholderTable.setItemsAndSelection(elicitation != null ? elicitation.getReactions() : null, reactionPage);
		}
		reactionTableItemsSet = true;
	}

	/**
	 * With the grid disabled, lists are replaced by null items, yet the flag still marks the grid
	 * as filled.
	 */
	private void setGridItems()
	{
		if (elicitation instanceof Message)
		{
			binding.reactionGrid.setSingleReaction(((Message) elicitation).getReaction());
		}
		else
		{
			binding.reactionGrid.setItemsAndSelection(reactionGridEnabled && elicitation != null ? elicitation.getReactions() : null, reactionPage);
		}
		gridItemsSet = true;
	}

	/**
	 * Inflating with a root attaches the layout to the bottom half and returns that root, so the
	 * recorder is found by id. Recorded time and hasRecorded are reset for each new recorder.
	 */
	private void addReactionRecorder()
	{
		if (reactionRecorder == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			reactionRecorder = (CameraRecorderView) inflater.inflate(R.layout.layout_reaction_recorder, binding.playerBottomHalf).findViewById(R.id.reactionRecorder);
			reactionRecorder.setOutputFilename(reactionFilename);
			setRecordedTimeMs(0);
			reactionRecorder.statusChangedEventHandler.addInstance(this, ReactionRecorderStatusTarget.of(this));
			reactionRecorder.recordedTimeMsChangedEventHandler.addInstance(this, RecordedTimeMsTarget.of(this));
			hasRecorded = false;
		}
	}

	/**
	 * The recorder is shut down before its listeners are removed and the view is taken out of the
	 * layout.
	 */
	private void removeReactionRecorder()
	{
		if (reactionRecorder != null)
		{
			reactionRecorder.shutdown();
			reactionRecorder.statusChangedEventHandler.removeInstance(this);
			reactionRecorder.recordedTimeMsChangedEventHandler.removeInstance(this);
			binding.playerBottomHalf.removeView(reactionRecorder);
			reactionRecorder = null;
		}
	}

	/**
	 * Created once per REACTION_PREVIEW stay. Start positions need measured sizes, so a one-shot
	 * layout listener moves the avatars off the sides and the texts and buttons below the overlay,
	 * then animates translations back to 0 while fading in.
	 */
	private void addFinalizeOverlay()
	{
		if (finalizeOverlay == null)
		{
			ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					ViewGroup overlay = finalizeOverlay;
					if (overlay != null)
					{
						overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						ImageView elicitorImage = (ImageView) overlay.findViewById(R.id.elicitorImage), reactorImage = (ImageView) overlay.findViewById(R.id.reactorImage);
						View headingText = overlay.findViewById(R.id.finalizeHeadingText), messageText = overlay.findViewById(R.id.finalizeMessageText), sendButton = finalizeOverlay.findViewById(R.id.sendReactionButton), reReactButton = finalizeOverlay.findViewById(R.id.reReactButton);
						elicitorImage.setX(-elicitorImage.getWidth());
						reactorImage.setX(getWidth());
						headingText.setY(overlay.getHeight());
						messageText.setY(overlay.getHeight());
						sendButton.setY(overlay.getHeight());
						reReactButton.setY(overlay.getHeight());

						elicitorImage.animate().translationX(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(FINALIZE_OVERLAY_TRANSLATION_DURATION);
						reactorImage.animate().translationX(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(FINALIZE_OVERLAY_TRANSLATION_DURATION);
						headingText.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(FINALIZE_OVERLAY_TRANSLATION_DURATION);
						messageText.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(FINALIZE_OVERLAY_TRANSLATION_DURATION);
						sendButton.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(FINALIZE_OVERLAY_TRANSLATION_DURATION);
						reReactButton.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(FINALIZE_OVERLAY_TRANSLATION_DURATION);

						overlay.animate().alpha(1).setInterpolator(new LinearInterpolator()).setDuration(FINALIZE_OVERLAY_FADE_DURATION);
					}
				}
			};
			LayoutInflater inflater = LayoutInflater.from(getContext());
			finalizeOverlay = (ViewGroup) inflater.inflate(R.layout.layout_finalize_reaction, binding.playerTopHalf).findViewById(R.id.finalizeReactionOverlay);
			finalizeOverlay.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			finalizeOverlay.setAlpha(0f);
			ImageView elicitorImage = (ImageView) finalizeOverlay.findViewById(R.id.elicitorImage), reactorImage = (ImageView) finalizeOverlay.findViewById(R.id.reactorImage);
			TextView finalizeText = (TextView) finalizeOverlay.findViewById(R.id.finalizeMessageText);

			// Missing elicitor, current user or profile thumbs fall back to User.ANONYMOUS.
			User elicitor = elicitation != null && elicitation.getElicitor() != null ? elicitation.getElicitor() : User.ANONYMOUS;
			String elicitorProfileThumb = !TextUtils.isEmpty(elicitor.getProfilePictureThumb()) ? elicitor.getProfilePictureThumb() : User.ANONYMOUS.getProfilePictureThumb();
			User reactor = Dumbstruck.Me().user.get() != null ? Dumbstruck.Me().user.get() : User.ANONYMOUS;
			String reactorProfileThumb = !TextUtils.isEmpty(reactor.getProfilePictureThumb()) ? reactor.getProfilePictureThumb() : User.ANONYMOUS.getProfilePictureThumb();

			elicitorImage.setCacheRequest(new CacheStoreRequest("profile_thumbs", elicitorProfileThumb));
			// The elicitor's username is formatted into the HTML string resource and rendered with
			// Html.fromHtml.
			finalizeText.setText(Html.fromHtml(getResources().getString(R.string.react_finalize_message, elicitor.getUsername())));

			reactorImage.setCacheRequest(new CacheStoreRequest("profile_thumbs", reactorProfileThumb));
			View sendButton = finalizeOverlay.findViewById(R.id.sendReactionButton);
			sendButton.setOnClickListener(SendReactionClickListener.of(this));
			View reReactButton = finalizeOverlay.findViewById(R.id.reReactButton);
			reReactButton.setOnClickListener(ReReactClickListener.of(this));
		}
	}

	/**
	 * Defers state passes until the check drawable ends. With sendImage 100 px and reactorImage
	 * 200 px, userImageEndScale is 0.5 and sendStartScale 2: the check starts double-sized over
	 * the reactor and shrinks home while both avatars shrink to half toward its centre and fade.
	 */
	private void animateFinalizeSend()
	{
		if (finalizeOverlay != null)
		{
			ViewGroup overlay = finalizeOverlay;
			playerStateDeferredProcessStarted(PID_FINALIZE_SEND_ANIMATION);
			ImageView elicitorImage = (ImageView) overlay.findViewById(R.id.elicitorImage), reactorImage = (ImageView) overlay.findViewById(R.id.reactorImage);
			android.widget.ImageView sendImage = (android.widget.ImageView) overlay.findViewById(R.id.sendAnimationImage);
			View textContainer = overlay.findViewById(R.id.finalizeTextButtonContainer);

			AnimatedCheckDrawable checkDrawable = new AnimatedCheckDrawable();
			checkDrawable.setDuration(FINALIZE_OVERLAY_SEND_DRAWABLE_DURATION);
			checkDrawable.animationEndEventHandler.addInstance(this, FinalizeSendAnimationTarget.of(this, checkDrawable));

			sendImage.setAlpha(0f);
			sendImage.setImageDrawable(checkDrawable);

			float
					userImageEndScale = (float) sendImage.getWidth() / reactorImage.getWidth(),
					sendStartScale = 1f / userImageEndScale,
					userImageHalfSize = reactorImage.getWidth() / 2f,
					sendImageHalfSize = sendImage.getWidth() / 2f,
					reactorStartCenterX = reactorImage.getX() + userImageHalfSize,
					reactorStartCenterY = reactorImage.getY() + userImageHalfSize,
					endCenterX = sendImage.getX() + sendImageHalfSize,
					endCenterY = sendImage.getY() + sendImageHalfSize,
					userImageEndX = endCenterX - userImageHalfSize,
					userImageEndY = endCenterY - userImageHalfSize;

			// setX/setY set translations, so animating translationX/Y to 0 brings the send image
			// back to its laid-out spot; scaling pivots on the centre.
			sendImage.setX(reactorStartCenterX - sendImageHalfSize);
			sendImage.setY(reactorStartCenterY - sendImageHalfSize);
			sendImage.setScaleX(sendStartScale);
			sendImage.setScaleY(sendStartScale);

			textContainer.animate().alpha(0).scaleX(FINALIZE_OVERLAY_TEXT_SCALE_OUT).scaleY(FINALIZE_OVERLAY_TEXT_SCALE_OUT).setInterpolator(new LinearInterpolator()).setDuration(FINALIZE_OVERLAY_SEND_CROSS_FADE_DURATION);

			sendImage.animate().alpha(1f).translationX(0).translationY(0).scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(FINALIZE_OVERLAY_SEND_CROSS_FADE_DURATION);
			reactorImage.animate().alpha(0f).x(userImageEndX).y(userImageEndY).scaleX(userImageEndScale).scaleY(userImageEndScale).setInterpolator(new LinearInterpolator()).setDuration(FINALIZE_OVERLAY_SEND_CROSS_FADE_DURATION);
			elicitorImage.animate().alpha(0f).x(userImageEndX).y(userImageEndY).scaleX(userImageEndScale).scaleY(userImageEndScale).setInterpolator(new LinearInterpolator()).setDuration(FINALIZE_OVERLAY_SEND_CROSS_FADE_DURATION);

			// Posted rather than chained so the check starts 240 ms in, before the 300 ms
			// cross-fade ends.
			mainHandler.postDelayed(FinalizeSendTask.of(checkDrawable), Math.round(FINALIZE_OVERLAY_SEND_CROSS_FADE_DURATION * 0.8f)); // Start a little early
		}
	}

	/**
	 * Releases the deferral taken in animateFinalizeSend and drops the drawable's end listener.
	 */
	final void finishFinalizeSendAnimation(AnimatedCheckDrawable checkDrawable, AnimatedCheckDrawable sender, Animation args)
	{
		playerStateDeferredProcessFinished(PID_FINALIZE_SEND_ANIMATION);
		checkDrawable.animationEndEventHandler.removeInstance(this);
	}

	static void startSendCheckAnimation(AnimatedCheckDrawable checkDrawable)
	{
		checkDrawable.start();
	}

	/**
	 * The field is nulled first, so a new overlay can be created while this one fades. Button
	 * listeners are cleared so the fading overlay ignores clicks.
	 */
	private void removeFinalizeOverlay()
	{
		if (finalizeOverlay != null)
		{
			ViewGroup overlay = finalizeOverlay;
			finalizeOverlay = null;
			View sendButton = overlay.findViewById(R.id.sendReactionButton);
			sendButton.setOnClickListener(null);
			View reReactButton = overlay.findViewById(R.id.reReactButton);
			reReactButton.setOnClickListener(null);
			overlay.animate().alpha(0f).setInterpolator(new LinearInterpolator()).setDuration(FINALIZE_OVERLAY_FADE_DURATION).withEndAction(RemoveFinalizeOverlayTask.of(this, overlay));
		}
	}

	final void removeFinalizeOverlayView(ViewGroup overlay)
	{
		binding.playerTopHalf.removeView(overlay);
	}

	/**
	 * The label is added at alpha 0. After its first layout it jumps below the bottom half,
	 * becomes opaque and slides up to translation 0 after the start delay.
	 */
	private void addRecordMessageOverlay()
	{
		if (recordMessageOverlay == null)
		{
			ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					TextView overlay = recordMessageOverlay;
					if (overlay != null)
					{
						overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						overlay.setY(binding.playerBottomHalf.getHeight());
						overlay.setAlpha(1f);
						overlay.animate().translationY(0).setInterpolator(new OvershootInterpolator(0.75f)).setDuration(RECORD_MESSAGE_OVERLAY_ANIMATION_DURATION).setStartDelay(RECORD_MESSAGE_OVERLAY_ANIMATION_START_DELAY);
					}
				}
			};
			recordMessageOverlay = new TextView(getContext());
			recordMessageOverlay.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			float density = getResources().getDisplayMetrics().density;
			// Padding in pixels is the dp value times density, rounded; at density 3, 15 dp
			// becomes 45 px.
			int padding = Math.round(RECORD_MESSAGE_OVERLAY_TEXT_PADDING_DP * density);
			recordMessageOverlay.setText(getResources().getString(R.string.record_reaction_overlay_message));
			recordMessageOverlay.setBackgroundColor(RECORD_MESSAGE_OVERLAY_BACKGROUND_COLOR);
			recordMessageOverlay.setTextColor(RECORD_MESSAGE_OVERLAY_TEXT_COLOR);
			recordMessageOverlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, RECORD_MESSAGE_OVERLAY_TEXT_SIZE_DP);
			recordMessageOverlay.setPadding(padding, padding, padding, padding);
			recordMessageOverlay.setGravity(Gravity.CENTER);
			recordMessageOverlay.setTypeface(Typeface.SANS_SERIF);
			recordMessageOverlay.setAlpha(0);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;

			binding.playerBottomHalf.addView(recordMessageOverlay, params);
		}
	}

	/**
	 * The field is cleared at once; the label slides down to the bottom half's height and is
	 * removed in the end action.
	 */
	private void removeRecordMessageOverlay()
	{
		if (recordMessageOverlay != null)
		{
			TextView overlay = recordMessageOverlay;
			recordMessageOverlay = null;
			overlay.animate()
					.y(binding.playerBottomHalf.getHeight())
					.setInterpolator(new AnticipateInterpolator(0.75f))
					.setDuration(RECORD_MESSAGE_OVERLAY_ANIMATION_DURATION)
					.withEndAction(RemoveRecordMessageOverlayTask.of(this, overlay));
		}
	}

	final void removeRecordMessageOverlayView(TextView overlay)
	{
		binding.playerBottomHalf.removeView(overlay);
	}

	/**
	 * Defers player state changes until the process with the given pid has
	 * finished.
	 */
	private void playerStateDeferredProcessStarted(int pid)
	{
		playerStateDeferPids.add(pid);
	}

	/**
	 * Stops blocking properties. Should always pass the same pid used in
	 * {@link #playerStateDeferredProcessStarted(int)}.
	 */
	private void playerStateDeferredProcessFinished(int pid)
	{
		playerStateDeferPids.remove(pid);
		if (playerStateDeferPids.size() == 0 && playerStateChangesDeferred)
		{
			applyPlayerStates();
		}
	}

	/**
	 * Primary method for synchronizing player states and load states based on
	 * each other.
	 */
	private void applyPlayerStates()
	{
		ThreadUtil.postOnHandler(mainHandler, ApplyPlayerStatesTask.of(this));
	}

	/**
	 * Slides the grid back to 0,0 over 200 ms with no end action.
	 */
	final void slideInReactionGrid()
	{
		binding.reactionGrid.animate().setDuration(200).x(0).y(0).withEndAction(null);
	}

	final void hideReactionGrid()
	{
		binding.reactionGrid.setVisibility(View.INVISIBLE);
	}

	final void makeReactionPlaceholderTableOpaque()
	{
		binding.reactionPlaceholderTable.setAlpha(1f);
	}

	final void postMakeReactionPlaceholderTableOpaque()
	{
		ThreadUtil.postOnHandler(mainHandler, MakeReactionPlaceholderTableOpaqueTask.of(this));
	}

	/**
	 * The delayed hide rechecks the flag because a pass in the 250 ms delay may have shown the
	 * thumb again.
	 */
	final void hideReactionThumbIfStillFlagged()
	{
		// Hide only if it is still flagged hidden
		if ((viewStateFlags & FLAG_PROPERTY_REACTION_THUMB_HIDDEN) != 0)
		{
			binding.reactionThumb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The token is incremented first, so this fade-in always matches unless a later change bumps
	 * it again.
	 */
	final void fadeInReactionProgressWithNewToken()
	{
		fadeInReactionProgress(++showReactionProgressToken);
	}

	final void applyPlayerStatesNow()
	{
		// Without a binding (layout editor) nothing is done.
		if (binding != null)
		{
			if (playerStateDeferPids.size() > 0)
			{
				playerStateChangesDeferred = true;
			}
			else
			{
				playerStateChangesDeferred = false;
				// Not salient above PREVIEW: a clamp is posted without reapplying. This pass still
				// uses the unclamped loadState, and the lowered value takes effect on the next
				// pass.
				if(!canSetLoadState(loadState))
				{
					preserveLoadState(false);
				}

				evaluateContentCached();
				updateRevealOverlayState();

				// Record mode forces the overlay visible, ensures the recorder and switches the
				// content player to stream type 1, marking it not ready until it reports ready
				// again.
				if (bottomViewState == BOTTOM_STATE_RECORD)
				{
					showHideRevealOverlay(true, OVERLAY_VISIBILITY_VISIBLE);
					addReactionRecorder();
					if (contentPlayer.getStreamType() != 1)
					{
						contentPlayerReady = false;
						contentPlayer.setStreamType(1);
					}
					// The hint shows only while paused before any recording has started or
					// finished.
					if (playbackState == PLAYBACK_STATE_PAUSED && !recordingStarted && !hasRecorded)
					{
						addRecordMessageOverlay();
					}
					else
					{
						removeRecordMessageOverlay();
					}
				}
				else if (recordingStarted)
				{
					stopRecording();
				}
				else
				{
					removeReactionRecorder();
					if (contentPlayer.getStreamType() != 0)
					{
						contentPlayerReady = false;
						contentPlayer.setStreamType(0);
					}
					removeRecordMessageOverlay();
					showHideRevealOverlay(true, OVERLAY_VISIBILITY_AUTO);
				}

				if (bottomViewState == BOTTOM_STATE_REACTION_PREVIEW)
				{
					addFinalizeOverlay();
				}
				else
				{
					removeFinalizeOverlay();
				}

				// From DETAILED_PREVIEW in reactions mode the pager is filled early (API 21 and
				// up) and the source page swapped, passing false so no further pass is posted.
				if (loadState > LOAD_STATE_PREVIEW && bottomViewState == BOTTOM_STATE_REACTIONS)
				{
					if (!reactionTableItemsSet && !PLACEHOLDERS_WAIT_FOR_COMPLETE_LOAD)
					{
						setPlaceholderItems();
					}
					if (currentReaction != null)
					{
						reactionCacheStoreRequest = new CacheStoreRequest("reaction_videos", currentReaction.getPath());
					}
					setReactionPlayerSourcePage(false);
				}
				// The content video is played from its cache path once downloaded, otherwise it is
				// requested again.
				if (loadState == LOAD_STATE_COMPLETE)
				{
					if (contentVideoCacheStoreRequest != null)
					{
						if (contentVideoCached)
						{
							contentPlayer.setDataSource(contentVideoCachePath);
						}
						else
						{
							Dumbstruck.FileCache().requestGet(contentVideoCacheStoreRequest, ContentVideoCacheRequestCompleteConsumer.of(this));
						}
					}
					if (bottomViewState == BOTTOM_STATE_RECORD || bottomViewState == BOTTOM_STATE_REACTION_PREVIEW)
					{
						// After a recording the preview plays the temp file; loading it also
						// restarts the content from the beginning so both halves line up.
						if (bottomViewState == BOTTOM_STATE_REACTION_PREVIEW && hasRecorded && !recordingStarted)
						{
							if (ObjectUtils.notEqual(reactionFilename, reactionPlayer.getDataSource()))
							{
								reactionPlayerReady = false;
								reactionPlayerSourcePage = -1;
								setPlayingReaction(reactionPlayerSourcePage);
								restartContentPlayer(true);
								reactionPlayer.setDataSource(reactionFilename);
							}
						}
						else
						{
							// In record mode, or before any recording, a loaded reaction preview
							// is cleared and the content restarted.
							if (reactionPlayer.getDataSource() != null)
							{
								// No longer on a state where the preview should be displayed.
								reactionPlayerReady = false;
								reactionPlayerSourcePage = -1;
								setPlayingReaction(reactionPlayerSourcePage);
								restartContentPlayer(true);
								reactionPlayer.setDataSource(null);
								reactionPlayer.setCacheRequest(null);
							}
						}
					}
					else // either REACTIONS, GRID, or EMPTY
					{
						// The reaction cache request is reattached only when it differs, and the
						// player then counts as not ready until it reports ready.
						if (ObjectUtils.notEqual(reactionCacheStoreRequest, reactionPlayer.getCacheRequest()))
						{
							reactionPlayerReady = false;
							reactionPlayer.setCacheRequest(reactionCacheStoreRequest);
						}
						if (!reactionTableItemsSet)
						{
							setPlaceholderItems();
						}
						if (!gridItemsSet)
						{
							setGridItems();
						}
					}
				}
				// For a message this depends on its single reaction; otherwise on the list size.
				hasReactions = elicitation != null && (elicitation instanceof Message && ((Message) elicitation).getReaction() != null || elicitation.getReactions().size() > 0);
				evaluateContentReadiness();
				evaluateReactionReadiness();
				evaluateReactionRecorderReadiness();

				// Example start: loadState 3, bottom REACTIONS, playing, and all three ready flags
				// true calls startPlayers; in record mode recording also starts.
				boolean readyToPlay = reactionReady && contentReady && reactionRecorderReady;
				if (loadState >= LOAD_STATE_COMPLETE
						&& bottomViewState != BOTTOM_STATE_GRID
						&& playbackState != PLAYBACK_STATE_PAUSED
						&& readyToPlay)
				{
					startPlayers();
					if (bottomViewState == BOTTOM_STATE_RECORD)
					{
						startRecording();
					}
				}
				else
				{
					// Below DETAILED_PREVIEW a started player is rewound without an extra pause,
					// since pausePlayers already ran.
					pausePlayers();
					if (loadState < LOAD_STATE_DETAILED_PREVIEW)
					{
						if (currentTimeMs > 0)
						{
							restartPlayers(false);
						}
					}
					// Pausing, or any bottom state other than record, stops a running recording.
					if (playbackState == PLAYBACK_STATE_PAUSED || bottomViewState != BOTTOM_STATE_RECORD)
					{
						stopRecording();
					}
				}
				if (loadState > LOAD_STATE_NONE)
				{
				}

				// Below DETAILED_PREVIEW the players lose their sources; readyToPlay is forced
				// false so the content image decision below sees them as not ready.
				if (loadState < LOAD_STATE_DETAILED_PREVIEW)
				{
					unsetPlayers();
					readyToPlay = false;
				}

				// Things that get set
				tapEnabled = loadState == LOAD_STATE_COMPLETE && bottomViewState != BOTTOM_STATE_GRID;
				// The content image shows at PREVIEW, for non-video content, for video not ready
				// to play, or for a loaded video paused at time 0. E.g. ready video, COMPLETE,
				// paused at 0 with source set still shows the image.
				boolean
						pausedAtStart = playbackState == PLAYBACK_STATE_PAUSED && currentTimeMs == 0,
						showContentImage = loadState > LOAD_STATE_NONE && (loadState == LOAD_STATE_PREVIEW || !isContentVideo() || isContentVideo() && !readyToPlay || isContentPlayerSourceSet() && pausedAtStart),
						setContentImage = loadState >= LOAD_STATE_DETAILED_PREVIEW && !isContentVideo();

				// Playback can show at COMPLETE, or when the reaction player reports status 8, but
				// only if everything is ready.
				boolean canPlay = readyToPlay && (loadState == LOAD_STATE_COMPLETE || reactionPlayer.getStatus() == 8);

				int currentViewStateFlags = 0;

				// The reaction player is hidden unless playback can show and the bottom half is in
				// a mode that plays reactions.
				if (!canPlay || bottomViewState == BOTTOM_STATE_EMPTY || bottomViewState == BOTTOM_STATE_RECORD)
				{
					currentViewStateFlags |= FLAG_PROPERTY_REACTION_PLAYER_HIDDEN;
				}
				// The content player stays visible once its cached video is loaded even if
				// playback cannot show yet.
				if (!canPlay && !isContentPlayerSourceSet())
				{
					currentViewStateFlags |= FLAG_PROPERTY_CONTENT_PLAYER_HIDDEN;
				}
				// The grid needs reactions, DETAILED_PREVIEW or above, items set, grid mode and
				// grid enabled; missing any one removes it.
				if (!hasReactions || loadState < LOAD_STATE_DETAILED_PREVIEW || !gridItemsSet || bottomViewState != BOTTOM_STATE_GRID || !reactionGridEnabled)
				{
					currentViewStateFlags |= FLAG_PROPERTY_REACTION_GRID_REMOVED;
				}
				if (loadState < LOAD_STATE_DETAILED_PREVIEW || bottomViewState != BOTTOM_STATE_REACTIONS)
				{
					currentViewStateFlags |= FLAG_PROPERTY_REACTION_TABLE_DISABLED;
				}
				// Removed implies disabled; the pager stays visible but disabled in grid mode.
				if (!hasReactions || !reactionTableItemsSet || loadState < LOAD_STATE_DETAILED_PREVIEW || bottomViewState != BOTTOM_STATE_REACTIONS && bottomViewState != BOTTOM_STATE_GRID)
				{
					currentViewStateFlags |= FLAG_PROPERTY_REACTION_TABLE_DISABLED | FLAG_PROPERTY_REACTION_TABLE_REMOVED;
				}
				// && binds tighter than ||: once contentAnnotationSet is true the annotation stays
				// set even if loadState drops.
				if (loadState >= LOAD_STATE_DETAILED_PREVIEW && contentAnnotationReady || contentAnnotationSet)
				{
					currentViewStateFlags |= FLAG_PROPERTY_CONTENT_ANNOTATION_SET;
				}
				else
				{
					currentViewStateFlags |= FLAG_PROPERTY_CONTENT_ANNOTATION_HIDDEN;
				}
				// contentImageHidden stays true when only the thumb is chosen, because the thumb
				// has its own view.
				boolean contentImageHidden = true;
				if (showContentImage)
				{
					if (setContentImage)
					{
						if (contentImageReady)
						{
							currentViewStateFlags |= FLAG_PROPERTY_CONTENT_SOURCE_IMAGE;
							contentImageHidden = false;
						}
					}
					else if (contentThumbReady)
					{
						currentViewStateFlags |= FLAG_PROPERTY_CONTENT_SOURCE_THUMB;
					}
				}
				if (contentImageHidden)
				{
					currentViewStateFlags |= FLAG_PROPERTY_CONTENT_IMAGE_HIDDEN;
				}
				// Like the annotation, once reactionThumbSet is true the set flag holds regardless
				// of mode.
				if ((loadState >= LOAD_STATE_PREVIEW && bottomViewState == BOTTOM_STATE_REACTIONS && reactionThumbReady) || reactionThumbSet)
				{
					currentViewStateFlags |= FLAG_PROPERTY_REACTION_THUMB_SET;
				}
				// The thumb hides when it belongs to another page, when the reaction player shows
				// instead, in record and preview modes, or when nothing is set.
				if (reactionThumbPage != reactionPage || //
						(currentViewStateFlags & FLAG_PROPERTY_REACTION_PLAYER_HIDDEN) == 0 || // The reaction player is shown instead
						bottomViewState == BOTTOM_STATE_RECORD || //
						bottomViewState == BOTTOM_STATE_REACTION_PREVIEW || //
						(currentViewStateFlags & FLAG_PROPERTY_REACTION_THUMB_SET) == 0)
				{
					currentViewStateFlags |= FLAG_PROPERTY_REACTION_THUMB_HIDDEN;
				}
				// The no-reactions view hides whenever there are reactions or a recording flow is
				// active.
				if (hasReactions ||
						bottomViewState == BOTTOM_STATE_RECORD ||
						bottomViewState == BOTTOM_STATE_REACTION_PREVIEW)
				{
					currentViewStateFlags |= FLAG_PROPERTY_NO_REACTIONS_HIDDEN;
				}

				// XOR gives the changed bits, so only those views are touched; e.g. old 0b11 and
				// new 0b01 give changes 0b10, which shows only the content player.
				int newViewStateFlags = currentViewStateFlags;
				if (newViewStateFlags != viewStateFlags)
				{
					int stateChanges = viewStateFlags ^ newViewStateFlags;
					viewStateFlags = newViewStateFlags;

					if ((stateChanges & FLAG_PROPERTY_REACTION_PLAYER_HIDDEN) != 0)
					{
						reactionPlayer.setVisibility((viewStateFlags & FLAG_PROPERTY_REACTION_PLAYER_HIDDEN) != 0 ? View.INVISIBLE : View.VISIBLE);
					}
					if ((stateChanges & FLAG_PROPERTY_CONTENT_PLAYER_HIDDEN) != 0)
					{
						contentPlayer.setVisibility((viewStateFlags & FLAG_PROPERTY_CONTENT_PLAYER_HIDDEN) != 0 ? View.INVISIBLE : View.VISIBLE);
					}
					if ((stateChanges & FLAG_PROPERTY_REACTION_GRID_REMOVED) != 0)
					{
						// A hidden grid is first placed at the bottom half's right and bottom
						// edges, then the slide-in is posted so it runs after becoming visible.
						boolean showGrid = (viewStateFlags & FLAG_PROPERTY_REACTION_GRID_REMOVED) == 0;
						binding.reactionGrid.animate().cancel();
						if (showGrid)
						{
							if (binding.reactionGrid.getVisibility() != VISIBLE ||
									binding.reactionGrid.getX() != 0f || //
									binding.reactionGrid.getY() != 0f)
							{
								if (binding.reactionGrid.getVisibility() != View.VISIBLE)
								{
									binding.reactionGrid.setX(binding.playerBottomHalf.getRight());
									binding.reactionGrid.setY(binding.playerBottomHalf.getBottom());
								}
								mainHandler.post(SlideInReactionGridTask.of(this));
							}
							binding.reactionGrid.setVisibility(View.VISIBLE);
						}
						else
						{
							// A visible grid not yet off-screen slides out and is hidden by
							// HideReactionGridTask; one already off-screen is hidden at once.
							if (binding.reactionGrid.getVisibility() == View.VISIBLE)
							{
								if (binding.reactionGrid.getX() < binding.playerBottomHalf.getRight() ||
										binding.reactionGrid.getY() < binding.playerBottomHalf.getBottom())
								{
									binding.reactionGrid.animate().cancel();
									binding.reactionGrid.animate().setDuration(200).x(binding.playerBottomHalf.getRight()).y(binding.playerBottomHalf.getBottom()).withEndAction(HideReactionGridTask.of(this));
								}
								else
								{
									binding.reactionGrid.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
					if ((stateChanges & FLAG_PROPERTY_REACTION_TABLE_DISABLED) != 0)
					{
						binding.reactionPlaceholderTable.setEnabled((viewStateFlags & FLAG_PROPERTY_REACTION_TABLE_DISABLED) == 0);
					}
					// A reappearing pager starts transparent and becomes opaque 200 ms later
					// through a posted task.
					if ((stateChanges & FLAG_PROPERTY_REACTION_TABLE_REMOVED) != 0)
					{
						if ((viewStateFlags & FLAG_PROPERTY_REACTION_TABLE_REMOVED) != 0)
						{
							binding.reactionPlaceholderTable.setVisibility(View.INVISIBLE);
						}
						else if (binding.reactionPlaceholderTable.getVisibility() != View.VISIBLE)
						{
							binding.reactionPlaceholderTable.setVisibility(View.VISIBLE);
							binding.reactionPlaceholderTable.setAlpha(0f);
							mainHandler.postDelayed(PostReactionPlaceholderTableOpaqueTask.of(this), 200);
						}
					}
					if ((stateChanges & FLAG_PROPERTY_CONTENT_ANNOTATION_HIDDEN) != 0)
					{
						binding.contentAnnotation.setVisibility((viewStateFlags & FLAG_PROPERTY_CONTENT_ANNOTATION_HIDDEN) != 0 ? View.INVISIBLE : View.VISIBLE);
					}
					if ((stateChanges & FLAG_PROPERTY_CONTENT_IMAGE_HIDDEN) != 0)
					{
						binding.contentImage.setVisibility((viewStateFlags & FLAG_PROPERTY_CONTENT_IMAGE_HIDDEN) != 0 ? View.INVISIBLE : View.VISIBLE);
					}
					if ((stateChanges & FLAG_PROPERTY_CONTENT_SOURCE_THUMB) != 0)
					{
						binding.contentThumb.setVisibility((viewStateFlags & FLAG_PROPERTY_CONTENT_SOURCE_THUMB) != 0 ? View.VISIBLE : View.INVISIBLE);
					}
					// A set thumb is hidden after 250 ms and rechecked then; an unset one is
					// hidden at once.
					if ((stateChanges & FLAG_PROPERTY_REACTION_THUMB_HIDDEN) != 0)
					{
						if ((viewStateFlags & FLAG_PROPERTY_REACTION_THUMB_HIDDEN) != 0)
						{
							if (reactionThumbSet)
							{
								mainHandler.postDelayed(HideReactionThumbTask.of(this), 250);
							}
							else
							{
								binding.reactionThumb.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							binding.reactionThumb.setVisibility(View.VISIBLE);
						}
					}
					if ((stateChanges & FLAG_PROPERTY_NO_REACTIONS_HIDDEN) != 0)
					{
						binding.noReactionsContainer.setVisibility((viewStateFlags & FLAG_PROPERTY_NO_REACTIONS_HIDDEN) != 0 ? View.INVISIBLE : View.VISIBLE);
					}
				}
				// Drawables are pushed once. Setting the image clears contentThumbSet and vice
				// versa, so switching back pushes the other drawable again.
				if ((viewStateFlags & FLAG_PROPERTY_CONTENT_ANNOTATION_SET) != 0 && !contentAnnotationSet)
				{
					binding.contentAnnotation.setImageDrawable(contentAnnotationSource);
					contentAnnotationSet = true;
				}
				if ((viewStateFlags & FLAG_PROPERTY_CONTENT_SOURCE_IMAGE) != 0 && !contentImageSet)
				{
					binding.contentImage.setImageDrawable(contentImageSource);
					contentImageSet = true;
					contentThumbSet = false;
				}
				if ((viewStateFlags & FLAG_PROPERTY_CONTENT_SOURCE_THUMB) != 0 && !contentThumbSet)
				{
					binding.contentThumb.setImageDrawable(contentThumbSource);
					contentThumbSet = true;
					contentImageSet = false;
				}
				if ((viewStateFlags & FLAG_PROPERTY_REACTION_THUMB_SET) != 0 && !reactionThumbSet)
				{
					binding.reactionThumb.setImageDrawable(reactionThumbSource);
					reactionThumbSet = true;
				}

				// The progress view becomes visible at alpha 0 and only fades in after 1500 ms if
				// its token still matches and it is still wanted; hiding bumps the token to cancel
				// that.
				if (binding.reactionThumbLoadingProgress != null)
				{
					if (shouldShowReactionProgress())
					{
						if (binding.reactionThumbLoadingProgress.getVisibility() != VISIBLE)
						{
							binding.reactionThumbLoadingProgress.setAlpha(0);
							binding.reactionThumbLoadingProgress.setVisibility(View.VISIBLE);
							final int fadeToken = ++showReactionProgressToken;
							mainHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									fadeInReactionProgress(fadeToken);
								}
							}, REACTION_LOADING_PROGRESS_FADE_DELAY);
						}
					}
					else if (binding.reactionThumbLoadingProgress.getVisibility() == VISIBLE)
					{
						binding.reactionThumbLoadingProgress.setVisibility(View.INVISIBLE);
						++showReactionProgressToken;
					}
				}
			}
		}
	}

	/**
	 * Progress shows while reactions exist but neither the thumb nor the pager items are in place,
	 * in reactions or grid mode.
	 */
	private boolean shouldShowReactionProgress()
	{
		return hasReactions && !reactionThumbSet && !reactionTableItemsSet && (bottomViewState == BOTTOM_STATE_REACTIONS || bottomViewState == BOTTOM_STATE_GRID);
	}

	/**
	 * A stale token or a state that no longer wants progress leaves it at alpha 0.
	 */
	private void fadeInReactionProgress(int token)
	{
		if (showReactionProgressToken == token && shouldShowReactionProgress())
		{
			binding.reactionThumbLoadingProgress.animate().alpha(1f).setDuration(REACTION_LOADING_PROGRESS_FADE_DURATION);
		}
	}

	/**
	 * Tap toggles between PAUSED and PLAYING through setPlaybackState, which reapplies states.
	 */
	final void onPlayerClicked(View view)
	{
		if (toggleAutoplayOnTap && tapEnabled)
		{
			if (playbackState == PLAYBACK_STATE_PAUSED)
			{
				setPlaybackState(PLAYBACK_STATE_PLAYING);
			}
			else
			{
				setPlaybackState(PLAYBACK_STATE_PAUSED);
			}
		}
	}

	final void onPlayerDoubleClicked(View view)
	{
		if (onDoubleClick != null)
		{
			onDoubleClick.onClick(DumbstruckPlayer.this);
		}
	}

	/**
	 * Player request 1 is sent to both only when content and reaction are both ready.
	 */
	private void startPlayers()
	{
		if (contentReady && reactionReady)
		{
			contentPlayer.setPlayerRequest(1);
			reactionPlayer.setPlayerRequest(1);
		}
	}

	/**
	 * Starts once per recording. PID_START_RECORDING defers state passes until the recorder
	 * reports status bit 0x10 or 0x800, and the stop button is built before the background
	 * StartRecordingTask runs.
	 */
	private void startRecording()
	{
		if (!recordingStarted)
		{
			if (reactionRecorder != null)
			{
				recordingStarted = true;
				recordingStopped = false;
				playerStateDeferredProcessStarted(PID_START_RECORDING);
				createRecordStopButton();
				Task.run(StartRecordingTask.of(this));
			}
		}
	}

	/**
	 * The scale uses the full 600 ms with overshoot, while slide, progress fade-in and icon
	 * fade-out use 300 ms; the recorder starts as these animations begin.
	 */
	final void animateRecordStopButtonAndStartRecorder(float scaleX, float scaleY)
	{
		recordStopButton.animate().scaleX(scaleX).scaleY(scaleY).setInterpolator(new OvershootInterpolator(RECORD_STOP_BUTTON_OVERSHOOT_TENSION)).setDuration(RECORD_STOP_BUTTON_ANIMATION_DURATION);
		if (stopProgress != null)
		{
			stopProgress.animate().alpha(1f).setDuration(recordStopOvershootTargetTime);
		}
		if (recordButton != null)
		{
			recordButton.animate().alpha(0f).setDuration(recordStopOvershootTargetTime);
		}
		recordStopXAnimator.start();
		recordStopYAnimator.start();
		reactionRecorder.startRecording();
	}

	/**
	 * Example at density 2 with a 200 px button in a 1080 px parent: scale 0.3, end centre (1010,
	 * 70), end left 910, top -30. Scaling about the centre leaves a 60 px button whose right edge
	 * sits 40 px from the parent's edge.
	 */
	final void prepareRecordStopButtonAnimation()
	{
		if (recordButtonBorrower != null)
		{
			// Async.await blocks until the borrower has moved the button into place, and only then
			// does the overlay learn the icon loan is complete.
			Async.await(recordButtonBorrower.loan(recordStopButton, binding.revealOverlay.getRecordIconScreenRect()));
			binding.revealOverlay.recordIconLoanCompleted(recordButton);
			binding.revealOverlay.postInvalidate();
		}

		ViewGroup parent = (ViewGroup) recordStopButton.getParent();
		if (parent != null)
		{
			float density = getResources().getDisplayMetrics().density;
			float
					marginRight = density * STOP_BUTTON_RIGHT_MARGIN_DP,
					marginTop = density * STOP_BUTTON_TOP_MARGIN_DP,
					endingWidth = density * STOP_BUTTON_WIDTH_DP,
					endingHeight = density * STOP_BUTTON_HEIGHT_DP,
					scaleX = endingWidth / recordStopButton.getWidth(),
					scaleY = endingHeight / recordStopButton.getHeight(),
					endCenterX = parent.getWidth() - marginRight - (endingWidth / 2f),
					endCenterY = marginTop + (endingHeight / 2f),
					endLeft = endCenterX - recordStopButton.getWidth() / 2f,
					endTop = endCenterY - recordStopButton.getHeight() / 2f;

			recordStopXAnimator.setFloatValues(recordStopButton.getX(), endLeft);
			recordStopYAnimator.setFloatValues(recordStopButton.getY(), endTop);

			getHandler().post(AnimateRecordStopButtonTask.of(this, scaleX, scaleY));
		}
		// The reveal overlay fades out and the elicitation counts as revealed from the moment
		// recording begins.
		binding.revealOverlay.animate().alpha(0f).setDuration(REVEAL_OVERLAY_FADE_DURATION);
		revealed = true;
	}

	/**
	 * A FrameLayout stacks the horizontal progress bar under the icon loaned from the reveal
	 * overlay. The bar starts transparent, showing recordingProgress out of
	 * RECORDING_PROGRESS_MAX.
	 */
	private void createRecordStopButton()
	{
		recordStopButton = new FrameLayout(getContext());
		stopProgress = new android.widget.ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		RecordStopProgressDrawable progressDrawable = new RecordStopProgressDrawable(getResources().getColor(R.color.red));
		stopProgress.setProgressDrawable(progressDrawable);
		stopProgress.setMax(RECORDING_PROGRESS_MAX);
		stopProgress.setProgress(recordingProgress);
		stopProgress.setAlpha(0f);
		recordStopButton.addView(stopProgress, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		recordButton = binding.revealOverlay.createRecordIconLoan();
		recordStopButton.addView(recordButton, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		recordStopButton.setOnClickListener(RevealOverlayRecordClickListener.of(this));
	}

	/**
	 * Fields are cleared before removal, so later passes and progress updates no longer touch the
	 * old button; the loaned icon is returned through collect.
	 */
	private void removeRecordStopButton(boolean animated)
	{
		stopProgress = null;
		if (recordButton != null)
		{
			binding.revealOverlay.collect(recordButton, null);
			recordButton = null;
		}
		FrameLayout button = recordStopButton;
		recordStopButton = null;
		if (button != null)
		{
			button.setOnClickListener(null);
			Runnable removeRunnable = RemoveRecordStopButtonTask.of(button);
			if (!animated)
			{
				removeRunnable.run();
			}
			else
			{
				button.animate().alpha(0f).withEndAction(removeRunnable).setInterpolator(new LinearInterpolator()).setDuration(RECORD_STOP_FADE_DURATION);
			}
		}
	}

	/**
	 * The parent is looked up at removal time, since the borrower may have reparented the button.
	 */
	static void removeRecordStopButtonFromParent(FrameLayout button)
	{
		if (button.getParent() != null)
		{
			((ViewGroup) button.getParent()).removeView(button);
		}
	}

	/**
	 * recordingStopped makes repeat calls no-ops; recordingStarted stays true until the recorder
	 * reports bit 0x80.
	 */
	private void stopRecording()
	{
		if (recordingStarted && !recordingStopped)
		{
			recordingStopped = true;

			if (reactionRecorder != null)
			{
				reactionRecorder.stopRecording();
			}

			removeRecordStopButton(true);
		}
	}

	/**
	 * Player request 2 is sent to both players regardless of readiness.
	 */
	private void pausePlayers()
	{
		contentPlayer.setPlayerRequest(2);
		reactionPlayer.setPlayerRequest(2);
	}

	private void restartPlayers()
	{
		restartPlayers(true);
	}

	/**
	 * The time marker is reset to 0 to tell listeners. Players only restart when both are ready,
	 * and each is marked not ready so a new ready status is awaited; the content player only
	 * restarts if its cached video is loaded.
	 */
	private void restartPlayers(boolean pauseFirst)
	{
		if (currentTimeMs != 0)
		{
			// Alert the UI that these times have stopped progressing.
			setCurrentTimeMs(0);
		}
		if (contentReady && reactionReady)
		{
			if (isContentPlayerSourceSet())
			{
				contentPlayerReady = false;
				if (pauseFirst)
				{
					contentPlayer.setPlayerRequest(2);
				}
				contentPlayer.setPlayerRequest(3);
			}
			reactionPlayerReady = false;
			if (pauseFirst)
			{
				reactionPlayer.setPlayerRequest(2);
			}
			reactionPlayer.setPlayerRequest(3);
		}
	}

	/**
	 * Same as restartPlayers for the content side only, without the readiness check.
	 */
	private void restartContentPlayer(boolean pauseFirst)
	{
		if (currentTimeMs != 0)
		{
			// Alert the UI that these times have stopped progressing.
			setCurrentTimeMs(0);
		}
		if (isContentPlayerSourceSet())
		{
			contentPlayerReady = false;
			if (pauseFirst)
			{
				contentPlayer.setPlayerRequest(2);
			}
			contentPlayer.setPlayerRequest(3);
		}
	}

	/**
	 * Drops both player sources and the playing mark, so the next COMPLETE pass has to reload
	 * them.
	 */
	private void unsetPlayers()
	{
		contentPlayer.setDataSource(null);
		reactionPlayer.setCacheRequest(null);
		if (currentReaction != null)
		{
			currentReaction.setPlaying(false);
		}
		contentPlayerReady = reactionPlayerReady = false;
	}

	/**
	 * A null request counts as satisfied. For image content: video null passes, image needs
	 * contentImageReady, and a missing annotation passes.
	 */
	private void evaluateContentReadiness()
	{
		setContentReady((contentVideoCacheStoreRequest == null || contentPlayerReady) && (contentImageCacheStoreRequest == null || contentImageReady) && (contentAnnotationCacheStoreRequest == null || contentAnnotationReady));
	}

	/**
	 * Same shape as readiness, but the video only needs to be downloaded, not loaded into the
	 * player.
	 */
	private void evaluateContentCached()
	{
		contentCached = (contentVideoCacheStoreRequest == null || contentVideoCached) && (contentImageCacheStoreRequest == null || contentImageReady) && (contentAnnotationCacheStoreRequest == null || contentAnnotationReady);
	}

	/**
	 * Not cached: overlay state 3 without animation, with the spinner shown only when the overlay
	 * is not visible or fading in. Cached: state 1 in record mode or for messages, 0 otherwise,
	 * animated unless revealed.
	 */
	private void updateRevealOverlayState()
	{
		if (!contentCached)
		{
			binding.revealOverlay.setState(3, false);
			if (binding.revealOverlay.getVisibility() == View.VISIBLE && revealOverlayAnimatingVisibility != OVERLAY_VISIBILITY_HIDDEN || revealOverlayAnimatingVisibility == OVERLAY_VISIBILITY_VISIBLE)
			{
				binding.contentLoading.setVisibility(View.INVISIBLE);
			}
			else
			{
				binding.contentLoading.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			binding.contentLoading.setVisibility(View.INVISIBLE);
			if (bottomViewState == BOTTOM_STATE_RECORD)
			{
				binding.revealOverlay.setState(1, !revealed);
			}
			else if (!recordingStarted && !revealed)
			{
				if (elicitation instanceof Message)
				{
					binding.revealOverlay.setState(1, !revealed);
				}
				else
				{
					binding.revealOverlay.setState(0, !revealed);
				}
			}
		}
	}

	/**
	 * Reaction readiness is only awaited in modes that play reactions: empty and record count as
	 * ready, as do reactions mode without reactions.
	 */
	private void evaluateReactionReadiness()
	{
		setReactionReady(reactionPlayerReady || (bottomViewState == BOTTOM_STATE_REACTIONS && !hasReactions) || (bottomViewState == BOTTOM_STATE_EMPTY || bottomViewState == BOTTOM_STATE_RECORD));
	}

	/**
	 * With no recorder there is nothing to wait for; otherwise status bit 2 must be set.
	 */
	private void evaluateReactionRecorderReadiness()
	{
		setReactionRecorderReady(reactionRecorder == null || (reactionRecorder.getStatus() & 2) != 0);
	}

	/**
	 * True only when the downloaded video path is exactly the player's current data source.
	 */
	private boolean isContentPlayerSourceSet()
	{
		return contentVideoCached && contentVideoCachePath != null && contentVideoCachePath.equals(contentPlayer.getDataSource());
	}

	private boolean isContentVideo()
	{
		return elicitation != null && elicitation.getContent() != null && elicitation.getContent().getTypeId() == 1;
	}

	final void onContentPlayerDurationChanged(VideoPlayerView sender, Integer args)
	{
		setContentDurationMs(args);
	}

	final void onReactionPlayerDurationChanged(VideoPlayerView sender, Integer args)
	{
		setReactionDurationMs(args);
	}

	/**
	 * Status 2 or 64 marks ready, only for the cached video source. Status 4 sets the time marker,
	 * and status 16 restarts both players when no reaction video drives the loop.
	 */
	final void onContentPlayerStatusChanged(VideoPlayerView sender, Integer status)
	{
		if (status == 2 || status == 64)
		{
			if (isContentPlayerSourceSet())
			{
				mainHandler.post(ContentPlayerStatusTask.of(this));
			}
		}
		if (status == 4)
		{
			setCurrentTimeMs(1);
		}
		if (status == 16)
		{
			if (bottomViewState == BOTTOM_STATE_EMPTY || (bottomViewState == BOTTOM_STATE_REACTIONS && !hasReactions))
			{
				restartPlayers();
			}
		}
	}

	final void markContentPlayerReady()
	{
		contentPlayerReady = true;
		applyPlayerStates();
	}

	/**
	 * Status 2 or 64 marks ready and status 4 sets the time marker, with the playing mark set 250
	 * ms later. Status 16 restarts both players, and every status is forwarded to subscribers.
	 */
	final void onReactionPlayerStatusChanged(VideoPlayerView sender, Integer status)
	{
		if (status == 2 || status == 64)
		{
			mainHandler.post(ReactionPlayerStatusTask.of(this));
		}
		if (status == 4)
		{
			setCurrentTimeMs(1);
			if (reactionPlayerSourcePage >= 0)
			{
				mainHandler.postDelayed(ReactionPlayerStatusAltTask.of(this), 250);
			}
		}
		if (status == 16)
		{
			restartPlayers();
		}
		reactionPlayerStatusChangedEventHandler.trigger(this, status);
	}

	final void markReactionPlayerReady()
	{
		reactionPlayerReady = true;
		applyPlayerStates();
	}

	final void markPlayingReactionFromSourcePage()
	{
		setPlayingReaction(reactionPlayerSourcePage);
	}

	/**
	 * Index -1 clears every mark. Lists clear all and then mark one index; a message's reaction is
	 * marked only for index 0.
	 */
	private void setPlayingReaction(int index)
	{
		if (elicitation != null)
		{
			if (elicitation instanceof Message)
			{
				Reaction reaction = ((Message) elicitation).getReaction();
				if (reaction != null)
				{
					reaction.setPlaying(index == 0);
				}
			}
			else
			{
				for (Reaction reaction : elicitation.getReactions())
				{
					reaction.setPlaying(false);
				}
				if (index >= 0 && index < elicitation.getReactions().size())
				{
					elicitation.getReactions().get(index).setPlaying(true);
				}
			}
		}
	}

	/**
	 * The reaction player follows the pager's horizontal drag and swaps its source once the pager
	 * rests at 0.
	 */
	final void onReactionPlaceholderOffsetChanged(RecyclerViewPager sender, Point offset)
	{
		reactionPlayer.setTranslationX(offset.x);
		if (offset.x == 0)
		{
			setReactionPlayerSourcePage();
		}
	}

	private void setReactionPlayerSourcePage()
	{
		setReactionPlayerSourcePage(true);
	}

	/**
	 * Only acts when the page changed. A loaded content video is restarted, and a cache request
	 * equal to the new one is detached, so the next COMPLETE pass sees a difference and reattaches
	 * it.
	 */
	private void setReactionPlayerSourcePage(boolean applyStatesAfter)
	{
		if (reactionPage != reactionPlayerSourcePage)
		{
			reactionPlayerSourcePage = reactionPage;

			if (isContentPlayerSourceSet())
			{
				contentPlayerReady = false;
				contentPlayer.setPlayerRequest(2);
				contentPlayer.setPlayerRequest(3);
			}

			if (reactionCacheStoreRequest != null && reactionCacheStoreRequest.equals(reactionPlayer.getCacheRequest()))
			{
				reactionPlayer.setCacheRequest(null);
			}

			reactionPlayerReady = false;
			setReactionLoadingProgress(0);
			setCurrentTimeMs(0);

			if (applyStatesAfter)
			{
				applyPlayerStates();
			}
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Listener Methods">
	final void onRevealOverlayStateChanged(ReactRevealOverlay reactRevealOverlay, Integer state)
	{
		if (state == 2)
		{
			revealed = true;
			revealOverlayAnimatingVisibility = OVERLAY_VISIBILITY_AUTO;
			binding.revealOverlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Subscribers get code 2 first; unless they defer, the overlay is marked fading out and
	 * animates to state 2.
	 */
	final void onRevealOverlayRevealClicked(View v)
	{
		RevealOverlay.IconClickedArgs args = new RevealOverlay.IconClickedArgs(2);
		revealOverlayIconClickedEventHandler.trigger(this, args);
		if (!args.deferAnimations)
		{
			revealed = true;
			revealOverlayAnimatingVisibility = OVERLAY_VISIBILITY_HIDDEN;
			binding.revealOverlay.setState(2, true);
		}
	}

	/**
	 * Subscribers get code 0 first; unless they defer, the overlay animates to state 1.
	 */
	final void onRevealOverlayReactClicked(View v)
	{
		RevealOverlay.IconClickedArgs args = new RevealOverlay.IconClickedArgs(0);
		revealOverlayIconClickedEventHandler.trigger(this, args);
		if (!args.deferAnimations)
		{
			binding.revealOverlay.setState(1, true);
		}
	}

	final void onRevealOverlayRecordClicked(View v)
	{
		RevealOverlay.IconClickedArgs args = new RevealOverlay.IconClickedArgs(1);
		revealOverlayIconClickedEventHandler.trigger(this, args);
		if (!args.deferAnimations)
		{
		}
	}

	/**
	 * Reacts to changes of the reaction recorder's status flags.
	 */
	final void onReactionRecorderStatusChanged(CameraRecorderView sender, Integer status)
	{
		int statusChanges = reactionRecorderStatus ^ status;

		reactionRecorderStatus = status;

		if ((statusChanges & 2) != 0 && (reactionRecorderStatus & 2) != 0)
		{
			applyPlayerStates();
		}
		if ((statusChanges & 0x200) != 0 && (reactionRecorderStatus & 0x200) == 0)
		{
		}
		if ((statusChanges & 0x80) != 0 && (reactionRecorderStatus & 0x80) != 0)
		{
			hasRecorded = true;
			recordingStarted = false;
			applyPlayerStates();
		}
		if ((statusChanges & 0x10) != 0 && (reactionRecorderStatus & 0x10) != 0)
		{
			playerStateDeferredProcessFinished(PID_START_RECORDING);
		}
		if ((statusChanges & 0x800) != 0 && (reactionRecorderStatus & 0x800) != 0)
		{
			playerStateDeferredProcessFinished(PID_START_RECORDING);
		}
	}

	/**
	 * The send animation starts before the external listener is told.
	 */
	final void onSendReactionClicked(View v)
	{
		animateFinalizeSend();
		if (onClickSendReaction != null)
		{
			onClickSendReaction.onClick(v);
		}
	}

	final void onReReactClicked(View v)
	{
		if (onClickReReact != null)
		{
			onClickReReact.onClick(v);
		}
	}

	final void onRecordedTimeMsChanged(CameraRecorderView sender, Integer args)
	{
		setRecordedTimeMs(args);
	}
	// </editor-fold>

	private void handleReactionRequest()
	{
		if (elicitation != null)
		{
			if (ObjectUtils.notEqual(reactionRequest, currentReaction))
			{
				if (reactionRequest == null)
				{
					setCurrentReaction(null);
				}
				else
				{
					if (elicitation instanceof Message)
					{
						Reaction reaction = ((Message) elicitation).getReaction();
						if (reaction != null && reaction.equals(reactionRequest))
						{
							setReactionPage(0);
						}
					}
					else
					{
						int reactionIndex = elicitation.getReactions().indexOf(reactionRequest);
						if (reactionIndex > -1)
						{
							setReactionPage(reactionIndex, true);
						}
					}
				}
			}
		}
		reactionRequest = null;
	}

	/**
	 * Only a request of 0 acts, restarting both players; other values are ignored.
	 */
	private void handleCurrentTimeRequest()
	{
		if (currentTimeMsRequest == 0)
		{
			restartPlayers();
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters and Setters">

	public int getReactionPageRequest()
	{
		return reactionPageRequest;
	}

	/**
	 * Only a changed value moves the page; before inflation the page is stored without events.
	 */
	public void setReactionPageRequest(int reactionPageRequest)
	{
		boolean changed = this.reactionPageRequest != reactionPageRequest;
		this.reactionPageRequest = reactionPageRequest;
		if (changed)
		{
			setReactionPage(reactionPageRequest);
		}
	}

	public int getCurrentTimeMsRequest()
	{
		return currentTimeMsRequest;
	}

	/**
	 * Applied only once inflated, so a value from XML attributes is stored but not acted on.
	 */
	public void setCurrentTimeMsRequest(int currentTimeMsRequest)
	{
		boolean changed = this.currentTimeMsRequest != currentTimeMsRequest;
		this.currentTimeMsRequest = currentTimeMsRequest;
		if (changed && viewInflated)
		{
			handleCurrentTimeRequest();
		}
	}

	public boolean isReactionGridEnabled()
	{
		return reactionGridEnabled;
	}

	/**
	 * No pass is posted; the change shows on the next applyPlayerStatesNow.
	 */
	public void setReactionGridEnabled(boolean reactionGridEnabled)
	{
		this.reactionGridEnabled = reactionGridEnabled;
	}

	public boolean isToggleAutoplayOnTap()
	{
		return toggleAutoplayOnTap;
	}

	public void setToggleAutoplayOnTap(boolean toggleAutoplayOnTap)
	{
		this.toggleAutoplayOnTap = toggleAutoplayOnTap;
	}

	public Reaction getReactionRequest()
	{
		return reactionRequest;
	}

	/**
	 * Handled immediately and then reset, so getReactionRequest returns null afterwards.
	 */
	public void setReactionRequest(Reaction reactionRequest)
	{
		this.reactionRequest = reactionRequest;
		handleReactionRequest();
	}

	/**
	 * While detached the preserved value is returned, so binding and the no-reactions view see a
	 * stable elicitation.
	 */
	public Elicitation getElicitation()
	{
		return isAttachedToWindow ? elicitation : preservedElicitation;
	}

	/**
	 * While detached the value is only stored; attached, a new reference is applied once inflated,
	 * and the same reference is ignored.
	 */
	public void setElicitation(Elicitation elicitation)
	{
		if (!isAttachedToWindow)
		{
			preservedElicitation = elicitation;
		}
		else if (this.elicitation != elicitation)
		{
			Elicitation oldElicitation = this.elicitation;
			this.elicitation = elicitation;
			if (viewInflated)
			{
				applyElicitation(oldElicitation);
			}
		}
	}

	public int getPlaybackState()
	{
		return playbackState;
	}

	/**
	 * Only changes after inflation post a state pass.
	 */
	public void setPlaybackState(int playbackState)
	{
		boolean changed = this.playbackState != playbackState;
		this.playbackState = playbackState;
		if (changed && viewInflated)
		{
			applyPlayerStates();
		}
	}

	public int getBottomViewState()
	{
		return bottomViewState;
	}

	/**
	 * Only changes after inflation post a state pass.
	 */
	public void setBottomViewState(int bottomViewState)
	{
		boolean changed = this.bottomViewState != bottomViewState;
		this.bottomViewState = bottomViewState;
		if (changed && viewInflated)
		{
			applyPlayerStates();
		}
	}

	public int getLoadState()
	{
		return loadState;
	}

	/**
	 * A new value replaces any preserved level. If it is not allowed while not salient, it is
	 * stored and a clamp is posted; e.g. COMPLETE on a paused page becomes PREVIEW, and COMPLETE
	 * is saved for restore.
	 */
	public void setLoadState(int loadState)
	{
		boolean changed = this.loadState != loadState;
		if (changed)
		{
			preservedLoadState = -1; // An explicitly set value replaces any preserved one
			this.loadState = loadState;
			if (canSetLoadState(loadState))
			{
				if (viewInflated)
				{
					applyPlayerStates();
				}
			}
			else
			{
				preserveLoadState(true);
			}
		}
	}

	public Reaction getCurrentReaction()
	{
		return currentReaction;
	}

	/**
	 * Compares references, so an equal but distinct reaction still fires the event.
	 */
	private void setCurrentReaction(Reaction currentReaction)
	{
		boolean changed = this.currentReaction != currentReaction;
		this.currentReaction = currentReaction;
		if (changed)
		{
			currentReactionChangedEventHandler.trigger(this, currentReaction);
		}
	}

	public int getContentDurationMs()
	{
		return contentDurationMs;
	}

	private void setContentDurationMs(int contentDurationMs)
	{
		boolean changed = this.contentDurationMs != contentDurationMs;
		this.contentDurationMs = contentDurationMs;
		if (changed)
		{
			contentDurationMsChangedEventHandler.trigger(this, contentDurationMs);
		}
	}

	public int getReactionDurationMs()
	{
		return reactionDurationMs;
	}

	private void setReactionDurationMs(int reactionDurationMs)
	{
		boolean changed = this.reactionDurationMs != reactionDurationMs;
		this.reactionDurationMs = reactionDurationMs;
		if (changed)
		{
			reactionDurationMsChangedEventHandler.trigger(this, reactionDurationMs);
		}
	}

	public int getReactionPage()
	{
		return reactionPage;
	}

	private void setReactionPage(int reactionPage)
	{
		setReactionPage(reactionPage, false);
	}

	/**
	 * Clamps into 0..size (0 for messages or null); with 3 reactions a request of 7 becomes 3,
	 * which onSetReactionPage treats as no valid reaction. forceUpdate fires events even when
	 * unchanged.
	 */
	private void setReactionPage(int reactionPage, boolean forceUpdate)
	{
		int reactionPageConstrained = MathUtils.constrain(reactionPage, 0, elicitation == null || elicitation instanceof Message ? 0 : elicitation.getReactions().size());
		boolean changed = forceUpdate || this.reactionPage != reactionPageConstrained;
		this.reactionPage = reactionPageConstrained;
		if (changed && viewInflated)
		{
			reactionPageChangedEventHandler.trigger(this, reactionPageConstrained);
			onSetReactionPage();
		}
	}

	public int getCurrentTimeMs()
	{
		return currentTimeMs;
	}

	/**
	 * Fires only on change, so repeated resets to 0 notify once.
	 */
	private void setCurrentTimeMs(int currentTimeMs)
	{
		boolean changed = this.currentTimeMs != currentTimeMs;
		this.currentTimeMs = currentTimeMs;
		if (changed)
		{
			currentTimeMsChangedEventHandler.trigger(this, currentTimeMs);
		}
	}

	public int getRecordedTimeMs()
	{
		return recordedTimeMs;
	}

	/**
	 * Public because the recorder callback and addReactionRecorder both set it; fires only on
	 * change.
	 */
	public void setRecordedTimeMs(int recordedTimeMs)
	{
		boolean changed = this.recordedTimeMs != recordedTimeMs;
		this.recordedTimeMs = recordedTimeMs;
		if (changed)
		{
			recordedTimeMsChangedEventHandler.trigger(this, recordedTimeMs);
		}
	}

	public boolean isContentReady()
	{
		return contentReady;
	}

	private void setContentReady(boolean contentReady)
	{
		boolean changed = this.contentReady != contentReady;
		this.contentReady = contentReady;
		if (changed)
		{
			contentReadyChangedEventHandler.trigger(this, contentReady);
		}
	}

	public boolean isReactionReady()
	{
		return reactionReady;
	}

	private void setReactionReady(boolean reactionReady)
	{
		boolean changed = this.reactionReady != reactionReady;
		this.reactionReady = reactionReady;
		if (changed)
		{
			reactionReadyChangedEventHandler.trigger(this, reactionReady);
		}
	}

	public boolean isReactionRecorderReady()
	{
		return reactionRecorderReady;
	}

	private void setReactionRecorderReady(boolean reactionRecorderReady)
	{
		boolean changed = this.reactionRecorderReady != reactionRecorderReady;
		this.reactionRecorderReady = reactionRecorderReady;
		if (changed)
		{
			reactionRecorderReadyChangedEventHandler.trigger(this, reactionRecorderReady);
		}
	}

	public boolean isContentThumbReady()
	{
		return contentThumbReady;
	}

	private void setContentThumbReady(boolean contentThumbReady)
	{
		boolean changed = this.contentThumbReady != contentThumbReady;
		this.contentThumbReady = contentThumbReady;
		if (changed)
		{
			contentThumbReadyChangedEventHandler.trigger(this, contentThumbReady);
		}
	}

	public boolean isReactionThumbReady()
	{
		return reactionThumbReady;
	}

	private void setReactionThumbReady(boolean reactionThumbReady)
	{
		boolean changed = this.reactionThumbReady != reactionThumbReady;
		this.reactionThumbReady = reactionThumbReady;
		if (changed)
		{
			reactionThumbReadyChangedEventHandler.trigger(this, reactionThumbReady);
		}
	}

	public float getContentLoadingProgress()
	{
		return contentLoadingProgress;
	}

	private void setContentLoadingProgress(float contentLoadingProgress)
	{
		boolean changed = this.contentLoadingProgress != contentLoadingProgress;
		this.contentLoadingProgress = contentLoadingProgress;
		if (changed)
		{
			contentLoadingProgressChangedEventHandler.trigger(this, contentLoadingProgress);
		}
	}

	public float getReactionLoadingProgress()
	{
		return reactionLoadingProgress;
	}

	private void setReactionLoadingProgress(float reactionLoadingProgress)
	{
		boolean changed = this.reactionLoadingProgress != reactionLoadingProgress;
		this.reactionLoadingProgress = reactionLoadingProgress;
		if (changed)
		{
			reactionLoadingProgressChangedEventHandler.trigger(this, reactionLoadingProgress);
		}
	}

	public ViewBorrower<View> getRecordButtonBorrower()
	{
		return recordButtonBorrower;
	}

	public void setRecordButtonBorrower(ViewBorrower<View> recordButtonBorrower)
	{
		this.recordButtonBorrower = recordButtonBorrower;
	}

	public int getRecordingProgress()
	{
		return recordingProgress;
	}

	/**
	 * The value is kept while no recording is in progress and applied to the
	 * stop button's progress once it exists.
	 *
	 * @param recordingProgress
	 */
	public void setRecordingProgress(int recordingProgress)
	{
		// The parameter is replaced by the clamped value first; e.g. 12000 becomes 10000 and -5
		// becomes 0.
		recordingProgress = MathUtils.constrain(recordingProgress, 0, DumbstruckPlayer.RECORDING_PROGRESS_MAX);
		if (this.recordingProgress != recordingProgress)
		{
			this.recordingProgress = recordingProgress;
			if (stopProgress != null)
			{
				stopProgress.setProgress(recordingProgress);
			}
		}
	}

	public View.OnClickListener getOnClickSendReaction()
	{
		return onClickSendReaction;
	}

	public void setOnClickSendReaction(View.OnClickListener onClickSendReaction)
	{
		this.onClickSendReaction = onClickSendReaction;
	}

	public View.OnClickListener getOnClickReReact()
	{
		return onClickReReact;
	}

	public void setOnClickReReact(View.OnClickListener onClickReReact)
	{
		this.onClickReReact = onClickReReact;
	}

	public View.OnClickListener getOnDoubleClick()
	{
		return onDoubleClick;
	}

	public void setOnDoubleClick(View.OnClickListener onDoubleClick)
	{
		this.onDoubleClick = onDoubleClick;
	}

	public int getNoReactionsLayoutRes()
	{
		return noReactionsLayoutRes;
	}

	/**
	 * A change reinflates the container through a posted task; the same id does nothing.
	 */
	public void setNoReactionsLayoutRes(@LayoutRes int noReactionsLayoutRes)
	{
		if (this.noReactionsLayoutRes != noReactionsLayoutRes)
		{
			this.noReactionsLayoutRes = noReactionsLayoutRes;
			inflateNoReactionsLayout();
		}
	}

	public boolean isSalient()
	{
		return isSalient;
	}

	/**
	 * The event fires only on transitions, not on every lifecycle call.
	 */
	private void setSalient(boolean salient)
	{
		if (this.isSalient != salient)
		{
			isSalient = salient;
			salientStateChangedEventHandler.trigger(this, salient);
		}
	}

	/**
	 * Propagated to both players, the pager and the grid so they also keep their state when
	 * detached; onAttachedToWindow resets it to false.
	 */
	public void setPreventDetachedState(boolean prevent)
	{
		preventDetachedState = prevent;
		if (binding != null)
		{
			binding.contentPlayer.setPreventDetachedState(prevent);
			binding.reactionPlayer.setPreventDetachedState(prevent);
			binding.reactionPlaceholderTable.setPreventDetachedState(prevent);
			binding.reactionGrid.setPreventDetachedState(prevent);
		}
	}
	// </editor-fold>
}
