/*
 * A FrameLayout that plays a local video file with MediaPlayer onto a TextureView that sits
 * beneath a thumbnail image, and accepts the file path directly or from a file-cache download.
 * MediaPlayer work runs on a private HandlerThread (playerHandler), while view changes are sent to
 * mainHandler. Detaching, hiding or pausing the page moves the current path into
 * preservedDataSource and releases the player, and it is restored when the view is shown again.
 * Stop or shutdown requests that arrive during a prepare or seek wait in deferredPlayerRequest,
 * and a path set then waits in isDataSourceDeferred. Both are replayed from the prepared and
 * seek-complete callbacks, and status and duration changes are published through two events.
 */
package view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import application.Dumbstruck;

import binding.PropertyToSource;

import cache.CacheRequestEventArgs;
import cache.CacheStoreRequest;

import com.evdevo.dumbstruck.R;

import event.Event;
import event.EventTarget;

import java.io.File;

import lambda.Consumer;

import org.apache.commons.lang3.ObjectUtils;

import page.Page;
import page.PageElement;

import threading.TaskCompletionSource;

import util.ContextUtil;
import util.ThreadUtil;
import util.ViewUtil;

public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, PageElement {
    /**
     * Although these are powers of two, setStatus stores exactly one value at a time and never
     * combines them. A first load moves through INITIALIZING and INITIALIZED, while a later
     * restart or loop moves through SEEKING and SEEK_COMPLETE.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_INITIALIZED = 2;
    public static final int STATUS_STARTED = 4;
    public static final int STATUS_PAUSED = 8;
    public static final int STATUS_FINISHED = 16;
    public static final int STATUS_SEEKING = 32;
    public static final int STATUS_SEEK_COMPLETE = 64;
    public static final int STATUS_ERRORED = 128;
    public static final int STATUS_REMOVED = 256;

    /**
     * handleNewEventRequest maps these codes to play, pause, restart, stop and shutdown.
     * REQUEST_NONE, and any other value, only clears the deferred request.
     */
    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_START = 1;
    public static final int REQUEST_PAUSE = 2;
    public static final int REQUEST_RESTART = 3;
    public static final int REQUEST_STOP = 4;
    public static final int REQUEST_SHUTDOWN = 5;

    /**
     * STREAM_VOICE_CALL sends audio to AudioManager.STREAM_VOICE_CALL and sets in-communication
     * audio mode. Every other value uses STREAM_MUSIC and normal mode.
     */
    public static final int STREAM_DEFAULT = 0;
    public static final int STREAM_VOICE_CALL = 1;

    private boolean clickPlayToggleEnabled = true;

    /**
     * Public so that the binding adapters below can add listeners to them. setStatus and
     * setDuration fire them only when the value actually changes.
     */
    public StatusChangedEvent statusChangedEventHandler = new StatusChangedEvent();
    public DurationChangedEvent durationChangedEventHandler = new DurationChangedEvent();
    private CacheStoreRequest cacheRequest;
    private boolean isDataSourceFromCache;
    /**
     * True while the MediaPlayer holds no prepared source. When play() sees it, it re-prepares the
     * player through restart() instead of calling start().
     */
    private boolean isIdle = true;
    /**
     * A value of -1 means nothing is deferred. While a prepare or seek is in flight, this holds
     * REQUEST_STOP or REQUEST_SHUTDOWN until playerPrepared or playerSeekComplete replays it.
     */
    private int deferredPlayerRequest = -1;
    private boolean playerAdded = false;
    /**
     * Starts true, so that setDataSource only parks a path until onAttachedToWindow reads the
     * enclosing Page's state or onResume clears it.
     */
    private boolean isPagePaused = true;
    private boolean isSeeking;
    private boolean isPreparing;
    private boolean surfaceSet;
    private boolean isWindowVisible;
    private boolean isAttachedToWindow;
    private boolean wasPlaying;
    /**
     * When true, the next onDetachedFromWindow keeps the player and its path. onAttachedToWindow
     * sets it back to false.
     */
    private boolean preventDetachedState;
    private int status;
    /**
     * The caller's intent. play, pause, stop and shutdown set it at once on the calling thread,
     * and their queued runnables read it again on the player thread, so the last call made wins.
     */
    private boolean isPlaying;
    private int playerRequest;
    /**
     * Holds the path while the view cannot show video. It is non-null only while dataSource has
     * been moved out of the way.
     */
    private String preservedDataSource = null;
    private String dataSource;
    private boolean autoLoop;
    private int startTimeMs;
    private int endTimeMs;
    /**
     * Wall-clock time of the last seek to the start. checkPlayerTimeInRange ignores positions for
     * 500 ms after it so that a pending seek is not issued twice.
     */
    private long lastTimeSeekRequested;
    private long lastSeekTime;
    private int duration;
    private boolean isFinished;
    private boolean playerErrored;
    private int scaleMode;
    private MediaPlayer mediaPlayer;
    private boolean isPlayerReady;
    /**
     * Width and height of the TextureView surface, as reported to onSurfaceTextureAvailable.
     * positionSurfaceTexture uses it to fit the video.
     */
    private Pair<Integer, Integer> textureSize;
    private Surface playerSurface;
    private MultipleChildTextureView playerTextureView;
    private RecyclingImageView thumbImageView;
    /**
     * Set when a new path arrives during a prepare or seek. The next prepared or seek-complete
     * callback then reloads instead of continuing.
     */
    private boolean isDataSourceDeferred;
    private int streamType;
    private String cachePath;
    private String cacheStoreName;
    private ViewParent textureInvalidateParent;
    private boolean isPlayerTimeCheckEnabled;
    /**
     * Incremented each time the time check is enabled. A polling loop stops when its captured
     * token no longer matches, so at most one loop keeps polling.
     */
    private int playerTimeCheckToken;
    private Handler mainHandler;
    private Handler playerHandler;
    /**
     * Created on the main thread by createPlayerHandler and quit by destroyPlayerHandler after the
     * MediaPlayer has been released on it.
     */
    private HandlerThread playerHandlerThread;
    private static boolean VERBOSE = false;

    /**
     * Runs once, because it unregisters itself before adding the texture view. Before Jelly Bean
     * the observer only has the older method name.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            addTextureView();
        }
    };

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The thumbnail is added here, before any texture view exists. addTextureView later inserts
     * the texture at index 0, beneath the thumbnail, so the image covers the video until playback
     * is confirmed.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mainHandler = new Handler(Looper.getMainLooper());
        setClipChildren(false);
        addThumbImageView(context);
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView, defStyle, 0);
        final int N = a.getIndexCount();

        // Attribute indices within R.styleable.VideoPlayerView
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            a.getValue(attr, typedValue);

            // Each setter runs as the attribute is read, so a data-source attribute can be handled
            // before the cache or stream attributes that follow it.
            if (attr == 3) {
                setDataSource(a.getString(attr));
            } else if (attr == 4) {
                setAutoLoop(a.getBoolean(attr, false));
            } else if (attr == 5) {
                setStartTimeMs(a.getInt(attr, 0));
            } else if (attr == 6) {
                setEndTimeMs(a.getInt(attr, 0));
            } else if (attr == 7) {
                setDuration(a.getInt(attr, 0));
            } else if (attr == 8) {
                setPlayerRequest(a.getInt(attr, 0));
            } else if (attr == 2) {
                setScaleMode(a.getInt(attr, 0));
            } else if (attr == 9) {
                setStreamType(a.getInt(attr, 0));
            } else if (attr == 1) {
                setCacheStoreName(a.getString(attr));
            } else if (attr == 0) {
                setCachePath(a.getString(attr));
            } else if (attr == 10) {
                setClickPlayToggleEnabled(a.getBoolean(attr, clickPlayToggleEnabled));
            }
        }

        a.recycle();

        setClickable(true);
        // A tap pauses only when the status is STATUS_STARTED. From any other status, including
        // PAUSED, FINISHED or ERRORED, a tap calls play().
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickPlayToggleEnabled) {
                    if (status == STATUS_STARTED) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });
    }

    /**
     * Data-binding adapter that sends every status change to the bound property. Each call adds
     * another listener, and a null property adds none.
     */
    @BindingAdapter("statusToSource")
    public static void setStatusToSource(VideoPlayerView videoPlayerView, final PropertyToSource<Integer> property) {
        if (property != null) {
            videoPlayerView.statusChangedEventHandler.addInstance(videoPlayerView, new EventTarget<VideoPlayerView, Integer>() {
                @Override
                public void accept(VideoPlayerView sender, Integer status1) {
                    property.fromTarget(status1);
                }
            });
        }
    }

    /**
     * Same as the status adapter, but sends duration changes, which setDuration fires when the
     * prepared player reports a new length.
     */
    @BindingAdapter("durationToSource")
    public static void setDurationToSource(VideoPlayerView videoPlayerView, final PropertyToSource<Integer> property) {
        if (property != null) {
            videoPlayerView.durationChangedEventHandler.addInstance(videoPlayerView, new EventTarget<VideoPlayerView, Integer>() {
                @Override
                public void accept(VideoPlayerView sender, Integer duration1) {
                    property.fromTarget(duration1);
                }
            });
        }
    }

    /**
     * The thumbnail copies the view's background so that the area behind a transparent image
     * matches the view.
     */
    protected void addThumbImageView(Context context) {
        thumbImageView = new RecyclingImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setBackground(getBackground());
        VideoPlayerView.this.addView(thumbImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);

        if (thumbImageView != null) {
            thumbImageView.setBackground(background);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Runs on the main handler, so playerHandler is created and replaced on one thread. An
     * existing handler is kept, which makes repeated attaches cheap.
     */
    private void createPlayerHandler() {
        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                if (playerHandler == null) {
                    playerHandlerThread = new HandlerThread("VideoPlayerHandlerThread");
                    playerHandlerThread.start();
                    playerHandler = new Handler(playerHandlerThread.getLooper());
                }
            }
        });
    }


    /**
     * The thread to quit is passed in rather than read from the field. A reattach in between may
     * already have created a new thread, and the fields are cleared only if the view is still
     * detached.
     */
    private void destroyPlayerHandler(final HandlerThread handlerThread) {
        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                if (VERBOSE) {
                    Log.d(VideoPlayerView.this.getClass().getSimpleName(), "destroyPlayerHandler");
                }

                if (!isAttachedToWindow) {
                    playerHandler = null;
                    playerHandlerThread = null;
                }

                if (handlerThread != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // quitSafely lets messages that are already due, such as the MediaPlayer
                        // release queued by removePlayer, run before the looper stops.
                        handlerThread.quitSafely();
                    } else {
                        handlerThread.quit();
                    }
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                // Guards against a second attach callback redoing the setup before detach has
                // cleared the flag.
                if (!isAttachedToWindow) {
                    if (VERBOSE) {
                        Log.d(VideoPlayerView.this.getClass().getSimpleName(), "onAttachedToWindow");
                    }

                    Page page = ViewUtil.findParentOfType(VideoPlayerView.this, Page.class);
                    // A missing Page counts as not paused, so a standalone player starts active.
                    isPagePaused = page != null && page.isPaused();
                    createPlayerHandler();
                    addTextureView();
                    isAttachedToWindow = true;
                    isWindowVisible = getWindowVisibility() == VISIBLE;

                    // A path parked while detached is reloaded only when the window is visible.
                    // Otherwise onWindowVisibilityChanged restores it later.
                    if (preservedDataSource != null && isWindowVisible) {
                        setDataSource(preservedDataSource, isDataSourceFromCache);
                        preservedDataSource = null;
                    }

                    setPlayerTimeCheckEnabled(isWindowVisible);
                }

                setPreventDetachedState(false);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                // Skipped while preventDetachedState is set, so the player and path survive a
                // detach/attach pair that is meant to move the view.
                if (!preventDetachedState) {
                    if (VERBOSE) {
                        Log.d(VideoPlayerView.this.getClass().getSimpleName(), "onDetachedFromWindow");
                    }

                    isAttachedToWindow = false;
                    isWindowVisible = false;

                    // The path is kept only if none is already parked, so a second detach never
                    // overwrites the first saved path with null.
                    if (preservedDataSource == null && dataSource != null) {
                        wasPlaying = isPlaying;
                        preservedDataSource = dataSource;
                        dataSource = null;
                        onSetDataSource(true);
                    }

                    setPlayerTimeCheckEnabled(false);
                    // Captures the current thread before playerHandler is set to null. The release
                    // then runs on the old thread, and only afterwards does destroyPlayerHandler
                    // quit it.
                    final HandlerThread destroyThread = playerHandlerThread;
                    removePlayer(new Runnable() {
                        @Override
                        public void run() {
                            destroyPlayerHandler(destroyThread);
                        }
                    });
                    // Setting this to null makes createPlayerHandler build a fresh thread on the
                    // next attach, instead of reusing one that is about to quit.
                    playerHandler = null;
                }
            }
        });
    }

    @Override
    public void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                isWindowVisible = visibility == VISIBLE;

                // While the page is paused, onResume and onPause handle the path, so a visibility
                // change here only updates the flag and the time check.
                if (isAttachedToWindow && !isPagePaused) {
                    if (isWindowVisible) {
                        if (preservedDataSource != null) {
                            setDataSource(preservedDataSource, isDataSourceFromCache);
                            preservedDataSource = null;
                        }
                    } else if (preservedDataSource == null && dataSource != null) {
                        wasPlaying = isPlaying;
                        preservedDataSource = dataSource;
                        dataSource = null;
                        onSetDataSource(true);
                        // Releasing the player is queued after the path is cleared, so a
                        // player-thread reload queued by onSetDataSource is not interleaved with
                        // the flag changes made here.
                        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                            @Override
                            public void run() {
                                removePlayer(null);
                            }
                        });
                    }
                }

                // The range check polls only while the view is both attached and visible.
                // Disabling it lets the current loop stop at its next tick.
                setPlayerTimeCheckEnabled(isWindowVisible && isAttachedToWindow);
            }
        });
    }

    @Override
    public void onResume() {
        isPagePaused = false;
        isWindowVisible = getWindowVisibility() == VISIBLE;

        if (preservedDataSource != null && isWindowVisible && isAttachedToWindow) {
            setDataSource(preservedDataSource, isDataSourceFromCache);
            preservedDataSource = null;
        }
    }

    @Override
    public void onPause() {
        isPagePaused = true;

        if (preservedDataSource == null && dataSource != null) {
            preservedDataSource = dataSource;
            dataSource = null;
            onSetDataSource(true);
        }

        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                removePlayer(null);
            }
        });
    }

    @Override
    public void onPreFinish() {
    }

    @Override
    public void onFinish() {
    }

    private void addTextureView() {
        // Only one texture view is ever created. playerSurface is cleared because the new texture
        // delivers a fresh surface through onSurfaceTextureAvailable.
        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                if (playerTextureView == null) {
                    playerSurface = null;
                    playerTextureView = new MultipleChildTextureView(getContext());
                    playerTextureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    playerTextureView.setSurfaceTextureListener(VideoPlayerView.this);
                    playerTextureView.setInvalidateParent(textureInvalidateParent);
                    addView(playerTextureView, 0, playerTextureView.getLayoutParams());
                }
            }
        });
    }

    /**
     * Called from the onSetDataSource runnable on the player thread. It builds a MediaPlayer and
     * sends every callback back through this view's own handlers.
     */
    private void addPlayer() {
        playerAdded = true;
        isIdle = true;

        addTextureView();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playerPrepared(mediaPlayer);
            }
        });

        if (streamType == STREAM_VOICE_CALL) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                playerSeekComplete(mediaPlayer);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playerFinished(mediaPlayer);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return playerErrored(mediaPlayer, what, extra);
            }
        });

        // If the surface is not ready yet, onSurfaceTextureAvailable attaches it once the texture
        // exists.
        if (playerSurface != null) {
            mediaPlayer.setSurface(playerSurface);
            surfaceSet = true;
        }
    }

    /**
     * Clears all player flags and releases the MediaPlayer on the player thread, then runs
     * runAfter on the main thread. With no player thread, it only sends runAfter to the main
     * thread.
     */
    public void removePlayer(final Runnable runAfter) {
        final Handler playerHandler = VideoPlayerView.this.playerHandler;

        if (VERBOSE) {
            Log.d(getClass().getSimpleName(), "removePlayer   playerHandler=" + playerHandler);
        }

        if (playerHandler != null) {
            ThreadUtil.postOnHandler(playerHandler, new Runnable() {
                @Override
                public void run() {
                    playerAdded = false;
                    isPlayerReady = false;
                    isSeeking = false;
                    isPreparing = false;
                    surfaceSet = false;
                    isIdle = true;

                    if (mediaPlayer != null) {
                        // Each step has its own try block because MediaPlayer throws
                        // IllegalStateException when a call does not fit its current state, for
                        // example stop() on an idle player. A failed stop must not skip release().
                        try {
                            mediaPlayer.stop();
                        } catch (Exception ignore) {
                        }
                        try {
                            mediaPlayer.reset();
                        } catch (Exception ignore) {
                        }
                        try {
                            mediaPlayer.release();
                        } catch (Exception ignore) {
                        }
                    }

                    mediaPlayer = null;
                    setStatus(STATUS_REMOVED);

                    if (runAfter != null) {
                        mainHandler.post(runAfter);
                    }
                }
            });
        } else if (runAfter != null) {
            ThreadUtil.postOnHandler(mainHandler, runAfter);
        }
    }

    /**
     * Loads or clears dataSource on the player thread, but only while the view is attached and
     * visible. newDataSource is true for a changed path, which shows STATUS_INITIALIZING, and
     * false for a reload such as restart().
     */
    public void onSetDataSource(final boolean newDataSource) {
        if (isAttachedToWindow && isWindowVisible) {
            ThreadUtil.postOnHandler(playerHandler, new Runnable() {
                @Override
                public void run() {
                    if (VERBOSE) {
                        Log.d(VideoPlayerView.this.getClass().getSimpleName(),
                              "onSetDataSource   dataSource=" + dataSource + "   newDataSource=" + newDataSource +
                              "   isSeeking=" + isSeeking + "   isPreparing=" + isPreparing + "   deferredPlayerRequest=" + deferredPlayerRequest);
                    }

                    // During a prepare or seek, a new path only sets isDataSourceDeferred. A
                    // reload with the same path is dropped, because the running prepare or seek
                    // already serves it.
                    if (!isSeeking && !isPreparing) {
                        isDataSourceDeferred = false;

                        // A pending stop or shutdown takes priority over loading, so a source set
                        // after stop() was requested does not start preparing.
                        if (deferredPlayerRequest >= 0) {
                            handleNewEventRequest(deferredPlayerRequest);
                        } else {
                            isPlayerReady = false;
                            isIdle = true;

                            // A null or empty path returns the player to idle, shows the thumbnail
                            // and reports STATUS_NONE, while the MediaPlayer object is kept for
                            // reuse.
                            if (dataSource == null || dataSource.length() == 0) {
                                if (mediaPlayer != null) {
                                    try {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        mediaPlayer.reset();
                                    } catch (Exception ignored) {
                                    }
                                }

                                if (playerTextureView != null) {
                                }

                                ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (thumbImageView != null) {
                                            thumbImageView.setVisibility(VISIBLE);
                                        }
                                    }
                                });

                                setStatus(STATUS_NONE);
                            } else if (playerRequest == REQUEST_STOP || playerRequest == REQUEST_SHUTDOWN) {
                                return;
                            } else {
                                if (newDataSource) {
                                    setStatus(STATUS_INITIALIZING);
                                }

                                if (!playerAdded) {
                                    addPlayer();
                                } else if (mediaPlayer != null) {
                                    try {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    mediaPlayer.reset();

                                    if (playerSurface != null && !surfaceSet) {
                                        mediaPlayer.setSurface(playerSurface);
                                        surfaceSet = true;
                                    }
                                }

                                try {
                                    setMediaPlayerStreamType();
                                    // The path goes through Uri.fromFile and back to getPath, so a
                                    // plain file path reaches MediaPlayer. The stream type is set
                                    // before this because MediaPlayer reads it when it prepares.
                                    mediaPlayer.setDataSource(Uri.fromFile(new File(dataSource)).getPath());
                                    isIdle = false;
                                    isPreparing = true;
                                    mediaPlayer.prepareAsync();
                                } catch (Exception ex) {
                                    Log.e(VideoPlayerView.this.getClass().getSimpleName(), ex.getMessage(), ex);
                                    isPreparing = false;

                                    // One retry: a failed new path calls onSetDataSource(false),
                                    // and if that attempt also throws, the status becomes
                                    // STATUS_ERRORED.
                                    if (newDataSource) {
                                        onSetDataSource(false);
                                    } else {
                                        setStatus(STATUS_ERRORED);
                                    }
                                }
                            }
                        }
                    } else if (newDataSource) {
                        isDataSourceDeferred = true;
                    }
                }
            });
        }
    }

    /**
     * Handles only the result for the current cacheRequest, so a download requested earlier and
     * since replaced is ignored. A partial result, where BytesReceived is below TotalBytes, is
     * also ignored.
     */
    final void onCacheRequestComplete(CacheRequestEventArgs args) {
        if (args.CacheStoreRequest().equals(cacheRequest)) {
            if (args.BytesReceived() == args.TotalBytes()) {
                setDataSource(args.CachePath(), true);
            }
        }
    }

    /**
     * Only an Activity context can route the hardware volume keys, so in any other context the
     * audio stream and mode stay as they are.
     */
    private void setVolumeControlStream() {
        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();

                    if (streamType == STREAM_VOICE_CALL) {
                        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        ContextUtil.configureAudioMode(getContext(), AudioManager.MODE_IN_COMMUNICATION);
                    } else {
                        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        ContextUtil.configureAudioMode(getContext(), AudioManager.MODE_NORMAL);
                    }
                }
            }
        });
    }

    private void setMediaPlayerStreamType() {
        if (mediaPlayer != null) {
            if (streamType == STREAM_VOICE_CALL) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * Polls every 100 ms on the player thread and keeps playback inside the window from
     * startTimeMs to endTimeMs. For example, with a start of 2000 and an end of 5000, a position
     * of 5100 seeks back to 2000. A position of 1000 seeks too, unless the last seek already
     * targeted 2000.
     */
    private void checkPlayerTimeInRange(final int token) {
        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (isPlayerTimeCheckEnabled && playerTimeCheckToken == token) {
                    // The window applies only when both bounds are non-negative and end is greater
                    // than start, so the default values of 0 and 0 turn the check off.
                    if (mediaPlayer != null && !isSeeking && startTimeMs >= 0 && endTimeMs >= 0 && endTimeMs > startTimeMs && !TextUtils.isEmpty(dataSource) &&
                        System.currentTimeMillis() - lastTimeSeekRequested > 500) {
                        long timeMs = mediaPlayer.getCurrentPosition();

                        if (timeMs < startTimeMs && startTimeMs != lastSeekTime) {
                            seekToStart();
                        } else if (timeMs > endTimeMs) {
                            seekToStart();
                        }
                    }

                    // The field is read again on each pass, so after detach sets it to null the
                    // loop ends on its own.
                    Handler playerHandler = VideoPlayerView.this.playerHandler;

                    if (playerHandler != null) {
                        playerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPlayerTimeInRange(token);
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    /**
     * Builds a TextureView transform that restores the video's aspect ratio. Scale mode 0 crops to
     * fill the view, and any other mode fits inside it. Example: a 1080x1920 texture and a
     * 1920x1080 video give minScale 1920/1080, which turns the texture into 1920x3413. Zoom then
     * sets scaleX to about 3.16, while fit sets scaleY to about 0.316.
     */
    private void positionSurfaceTexture() {
        if (textureSize != null && isPlayerReady) {
            float texWidth = textureSize.first;
            float texHeight = textureSize.second;
            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();
            float videoAspect = videoWidth / videoHeight;
            float texAspect = texWidth / texHeight;
            float minScale;

            // Picks the scale that makes one texture side equal the matching video side, so only
            // the other side needs correcting.
            if (videoAspect < texAspect) {
                minScale = videoHeight / texHeight;
            } else {
                minScale = videoWidth / texWidth;
            }

            texWidth = texWidth * minScale;
            texHeight = texHeight * minScale;
            float texScaleX = 1f;
            float texScaleY = 1f;
            boolean zoom = scaleMode == 0;

            if (zoom) {
                // Widths are compared rounded, so float error from the minScale step does not
                // trigger a correction of about 1.0.
                if (Math.round(texWidth) > Math.round(videoWidth)) {
                    texScaleY = (texWidth / videoWidth);
                } else if (Math.round(texHeight) > Math.round(videoHeight)) {
                    texScaleX = (texHeight / videoHeight);
                }
            } else {
                if (Math.round(texWidth) > Math.round(videoWidth)) {
                    texScaleX = (videoWidth / texWidth);
                } else if (Math.round(texHeight) > Math.round(videoHeight)) {
                    texScaleY = (videoHeight / texHeight);
                }
            }

            int pivotPointX;
            int pivotPointY;

            // 2 scales from the top left corner, 3 from the bottom right, anything else from the center
            switch (scaleMode) {
                case 2:
                    pivotPointX = 0;
                    pivotPointY = 0;
                    break;
                case 3:
                    pivotPointX = textureSize.first;
                    pivotPointY = textureSize.second;
                    break;
                case 0:
                default:
                    pivotPointX = textureSize.first / 2;
                    pivotPointY = textureSize.second / 2;
                    break;
            }

            final Matrix displayMatrix = new Matrix();
            displayMatrix.setScale(texScaleX, texScaleY, pivotPointX, pivotPointY);

            ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                @Override
                public void run() {
                    // setTransform is a view call, so it is sent to the main thread even though
                    // this method runs on the player thread.
                    playerTextureView.setTransform(displayMatrix);
                }
            });
        }
    }

    private void updateTexture() {
        if (playerTextureView != null) {
            positionSurfaceTexture();
        }
    }

    /**
     * The deferral is cleared first, so the call it makes can defer a request again without that
     * request being dropped.
     */
    private void handleNewEventRequest(int eventRequest) {
        deferredPlayerRequest = -1;

        if (eventRequest == REQUEST_START) {
            play();
        } else if (eventRequest == REQUEST_PAUSE) {
            pause();
        } else if (eventRequest == REQUEST_RESTART) {
            restart();
        } else if (eventRequest == REQUEST_STOP) {
            stop();
        } else if (eventRequest == REQUEST_SHUTDOWN) {
            shutdown();
        }
    }

    /**
     * isPlaying is set before the runnable is queued, so a pause() queued after it flips the flag
     * and the start is skipped. Without a prepared player, restart() loads the path, and the
     * seek-complete callback calls play() again to actually start.
     */
    public void play() {
        isPlaying = true;

        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (VERBOSE) {
                    Log.d(VideoPlayerView.this.getClass().getSimpleName(), "play   dataSource=" + dataSource +
                                                      "   isSeeking=" + isSeeking +
                                                      "   playerAdded=" + playerAdded +
                                                      "   isIdle=" + isIdle);
                }

                if (isPlaying) {
                    if (!playerAdded || isIdle) {
                        if (dataSource != null) {
                            restart();
                        }
                    } else {
                        if (playerTextureView != null) {
                            ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    playerTextureView.setVisibility(VISIBLE);
                                }
                            });
                        }

                        // The thumbnail is hidden 200 ms later and only if the player is still
                        // playing, so a start that fails or is paused at once leaves the image in
                        // view.
                        if (isPlayerReady && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (thumbImageView != null) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            thumbImageView.setVisibility(INVISIBLE);
                                        }
                                    }
                                }
                            }, 200);
                        }

                        // Without a prepared player this status is not set. playerSeekComplete
                        // later calls play() again, and that call sets it.
                        if (isPlayerReady) {
                            setStatus(STATUS_STARTED);
                        }
                    }
                }
            }
        });
    }

    public void pause() {
        isPlaying = false;

        // Pauses only a loaded, running player. A paused status is reported only once the player
        // has been prepared.
        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (!isPlaying) {
                    if (!isIdle && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }

                    if (isPlayerReady) {
                        setStatus(STATUS_PAUSED);
                    }
                }
            }
        });
    }

    /**
     * Re-prepares the current path from the beginning, through the same reset, setDataSource and
     * prepareAsync path used for a new source.
     */
    public void restart() {
        onSetDataSource(false);
    }

    public void stop() {
        stopInternal();
    }

    /**
     * Waits on the completion that the player-thread stop sets. True means the stop ran, and false
     * means a play() came first or there was no player thread.
     */
    public boolean stopSync() {
        return (boolean) stopInternal().getResult(1000, false);
    }

    protected TaskCompletionSource<Boolean> stopInternal() {
        final Handler playerHandler = VideoPlayerView.this.playerHandler;

        if (VERBOSE) {
            Log.d(getClass().getSimpleName(), "stopInternal   playerHandler=" + playerHandler);
        }

        isPlaying = false;
        final TaskCompletionSource<Boolean> stopCompletion = new TaskCompletionSource<>();

        if (playerHandler == null) {
            stopCompletion.setResult(false);
        }

        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                // A play() issued after this stop wins, and the completion reports false.
                if (isPlaying) {
                    stopCompletion.setResult(false);
                } else {
                    if (!isIdle && mediaPlayer != null) {
                        // Stopping during a prepare or seek is deferred to REQUEST_STOP. The
                        // completion still reports true, because the stop is now guaranteed to
                        // run.
                        if (!isSeeking && !isPreparing) {
                            try {
                                mediaPlayer.stop();
                            } catch (Exception ignored) {
                            }
                            try {
                                mediaPlayer.reset();
                            } catch (Exception ignored) {
                            }

                            ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    if (thumbImageView != null) {
                                        thumbImageView.setVisibility(VISIBLE);
                                    }
                                }
                            });

                            isIdle = true;
                        } else {
                            deferredPlayerRequest = REQUEST_STOP;
                        }
                    }

                    if (VERBOSE) {
                        Log.d(VideoPlayerView.this.getClass().getSimpleName(), "stopInternal stop complete");
                    }

                    stopCompletion.setResult(true);
                }
            }
        });

        return stopCompletion;
    }

    /**
     * Unlike stop, which resets and keeps the MediaPlayer, shutdown releases it through
     * removePlayer. A later play() then builds a new player.
     */
    public void shutdown() {
        isPlaying = false;

        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (!isPlaying) {
                    ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (thumbImageView != null) {
                                thumbImageView.setVisibility(VISIBLE);
                            }
                        }
                    });

                    if (isSeeking || isPreparing) {
                        deferredPlayerRequest = REQUEST_SHUTDOWN;
                    } else {
                        removePlayer(null);
                    }
                }
            }
        });
    }

    /**
     * Pauses before seeking and records the time and target that checkPlayerTimeInRange compares
     * against. playerSeekComplete resumes only if isPlaying is still true.
     */
    private void seekToStart() {
        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && isPlayerReady) {
                    mediaPlayer.pause();
                    lastTimeSeekRequested = System.currentTimeMillis();
                    lastSeekTime = getStartTimeMs();
                    isSeeking = true;
                    setStatus(STATUS_SEEKING);
                    mediaPlayer.seekTo((int) lastSeekTime);
                    isFinished = false;
                }
            }
        });
    }

    /**
     * Replays any deferred path or request before anything else. Otherwise it records the
     * duration, fits the texture and seeks to startTimeMs, which is the step that later leads to
     * playback.
     */
    final void playerPrepared(final MediaPlayer player) {
        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (VERBOSE) {
                    Log.d(VideoPlayerView.this.getClass().getSimpleName(),
                          "playerPrepared   dataSource=" + dataSource + "   playerAdded=" + playerAdded +
                          "   isSeeking=" + isSeeking + "   isDataSourceDeferred=" + isDataSourceDeferred + "   deferredPlayerRequest=" + deferredPlayerRequest);
                }

                isPreparing = false;

                if (isDataSourceDeferred) {
                    onSetDataSource(true);
                } else if (deferredPlayerRequest >= 0) {
                    handleNewEventRequest(deferredPlayerRequest);
                } else if (playerAdded) {
                    setDuration(mediaPlayer.getDuration());
                    isPlayerReady = true;
                    updateTexture();
                    lastTimeSeekRequested = System.currentTimeMillis();
                    lastSeekTime = getStartTimeMs();
                    isSeeking = true;

                    // The first load keeps STATUS_INITIALIZING, so its seek completes as
                    // STATUS_INITIALIZED rather than STATUS_SEEK_COMPLETE.
                    if (getStatus() != STATUS_INITIALIZING) {
                        setStatus(STATUS_SEEKING);
                    }

                    mediaPlayer.seekTo((int) lastSeekTime);
                }
            }
        });
    }

    /**
     * Treats the first non-zero video size seen during a prepare as the prepared callback.
     */
    private void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (VERBOSE) {
                    Log.d(VideoPlayerView.this.getClass().getSimpleName(), "onVideoSizeChanged   width=" + width + "   height=" + height + "   isPreparing=" + isPreparing);
                }

                if (isPreparing && width > 0 && height > 0) {
                    playerPrepared(mp);
                }
            }
        });
    }

    /**
     * Clears isSeeking first, so that the deferred path or request replayed here is not deferred
     * again.
     */
    final void playerSeekComplete(final MediaPlayer player) {
        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                if (VERBOSE) {
                    Log.d(VideoPlayerView.this.getClass().getSimpleName(),
                          "playerSeekComplete   dataSource=" + dataSource + "   playerAdded=" + playerAdded + "   isPreparing=" + isPreparing +
                          "   isDataSourceDeferred=" + isDataSourceDeferred + "   deferredPlayerRequest=" + deferredPlayerRequest);
                }

                isSeeking = false;

                if (isDataSourceDeferred) {
                    onSetDataSource(true);
                } else if (deferredPlayerRequest >= 0) {
                    handleNewEventRequest(deferredPlayerRequest);
                } else if (playerAdded) {
                    // Seeking can leave the player running, so it is paused again when the caller
                    // no longer wants playback.
                    if (!isPlaying && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }

                    setStatus(getStatus() == STATUS_INITIALIZING ? STATUS_INITIALIZED : STATUS_SEEK_COMPLETE);

                    if (isPlaying) {
                        play();
                    }
                }
            }
        });
    }

    /**
     * With autoLoop, the status passes through STATUS_FINISHED and the path is prepared again from
     * scratch. Without it, isFinished stays true.
     */
    final void playerFinished(MediaPlayer mediaPlayer) {
        if (VERBOSE) {
            Log.d(getClass().getSimpleName(), "playerFinished");
        }

        isFinished = !isAutoLoop();
        setStatus(STATUS_FINISHED);

        if (isAutoLoop()) {
            restart();
        }
    }

    /**
     * Returning true tells MediaPlayer that the error was handled, so its completion listener is
     * not also called. An error whose what value is -38 leaves the status and the flags unchanged.
     */
    final boolean playerErrored(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(getClass().getSimpleName(), "playerErrored   what=" + what + "   extra=" + extra);

        if (what != -38) {
            setStatus(STATUS_ERRORED);
            isSeeking = false;
            isPreparing = false;
        }

        return true;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        setDataSource(dataSource, false);
    }

    /**
     * Applies a changed path at once only while the view is visible, attached and its page is
     * active. Otherwise it parks the path in preservedDataSource. The same path set while active
     * does nothing, so repeated bindings do not reload the video.
     */
    public void setDataSource(final String dataSource, final boolean fromCache) {
        boolean newDataSource = ObjectUtils.notEqual(this.dataSource, dataSource);
        boolean salient = isWindowVisible && isAttachedToWindow && !isPagePaused;

        if (VERBOSE) {
            Log.d(getClass().getSimpleName(),
                  "setDataSource   dataSource=" + dataSource +
                  "   newDataSource=" + newDataSource +
                  "   isWindowVisible=" + isWindowVisible +
                  "   isAttachedToWindow=" + isAttachedToWindow);
        }

        if (newDataSource || !salient) {
            ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                @Override
                public void run() {
                    if (thumbImageView != null) {
                        thumbImageView.setVisibility(VISIBLE);
                    }
                }
            });

            isDataSourceFromCache = fromCache;

            // A direct path cancels any cache request, so a late cache result for that request no
            // longer matches and is ignored.
            if (!fromCache) {
                cacheRequest = null;
            }

            if (salient) {
                this.dataSource = dataSource;
                onSetDataSource(newDataSource);
            } else {
                preservedDataSource = dataSource;
            }
        }
    }

    public int getPlayerRequest() {
        return playerRequest;
    }

    /**
     * Only a change runs the request, so setting REQUEST_START twice plays only once. To run a
     * request again, another value has to be set first.
     */
    public void setPlayerRequest(int playerRequest) {
        if (VERBOSE) {
            Log.d(getClass().getSimpleName(), "setPlayerRequest   dataSource=" + dataSource + "   playerRequest=" + playerRequest);
        }

        boolean newRequest = this.playerRequest != playerRequest;
        this.playerRequest = playerRequest;

        if (newRequest) {
            handleNewEventRequest(playerRequest);
        }
    }

    public boolean isAutoLoop() {
        return autoLoop;
    }

    public void setAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
    }

    public int getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(int startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public int getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(int endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        boolean changed = this.duration != duration;

        if (changed) {
            this.duration = duration;
            durationChangedEventHandler.trigger(this, duration);
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the value on any thread but fires the event through the view's own handler. The value
     * is captured, so a later change cannot alter what this post reports.
     */
    private void setStatus(final int status) {
        boolean changed = this.status != status;
        this.status = status;

        if (changed) {
            ThreadUtil.postOnHandler(getHandler(), new Runnable() {
                @Override
                public void run() {
                    statusChangedEventHandler.trigger(VideoPlayerView.this, status);
                }
            });
        }
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * A change clears the path on the player thread and then restores it on the main thread. The
     * player is therefore reloaded with the new audio stream and the volume keys follow it.
     */
    public void setStreamType(int stream) {
        boolean changed = this.streamType != stream;
        this.streamType = stream;

        if (changed) {
            ThreadUtil.postOnHandler(playerHandler != null ? playerHandler : mainHandler, new Runnable() {
                @Override
                public void run() {
                    final String currentDataSource = getDataSource();

                    if (currentDataSource != null) {
                        dataSource = null;
                        onSetDataSource(true);
                    }

                    ThreadUtil.postOnHandler(mainHandler, new Runnable() {
                        @Override
                        public void run() {
                            setVolumeControlStream();
                            setMediaPlayerStreamType();

                            if (currentDataSource != null) {
                                dataSource = currentDataSource;
                                onSetDataSource(true);
                            }
                        }
                    });
                }
            });
        }
    }

    public int getScaleMode() {
        return scaleMode;
    }

    /**
     * A change recomputes the texture transform, which happens only once the player is prepared
     * and the surface size is known.
     */
    public void setScaleMode(int scaleMode) {
        boolean changed = this.scaleMode != scaleMode;
        this.scaleMode = scaleMode;

        if (changed) {
            updateTexture();
        }
    }

    public boolean isClickPlayToggleEnabled() {
        return clickPlayToggleEnabled;
    }

    public void setClickPlayToggleEnabled(boolean clickPlayToggleEnabled) {
        this.clickPlayToggleEnabled = clickPlayToggleEnabled;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (VERBOSE) {
            Log.d(getClass().getSimpleName(), "onSurfaceTextureAvailable   width=" + width + "   height=" + height + "   isIdle=" + isIdle);
        }

        textureSize = new Pair<>(width, height);
        playerSurface = new Surface(surface);

        ThreadUtil.postOnHandler(playerHandler, new Runnable() {
            @Override
            public void run() {
                surfaceSet = false;

                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(playerSurface);
                        surfaceSet = true;
                    }
                } catch (Exception ignored) {
                }

                updateTexture();
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (VERBOSE) {
            Log.d(getClass().getSimpleName(), "onSurfaceTextureDestroyed");
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
        } catch (Exception ignored) {
        } finally {
            if (playerSurface != null) {
                playerSurface.release();
                playerSurface = null;
                surfaceSet = false;
            }
        }

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public String getCacheStoreName() {
        return cacheStoreName;
    }

    /**
     * Builds a new cache request from this name and the current path. The request is reissued even
     * when the name is unchanged, as long as the current source did not come from the cache.
     */
    public void setCacheStoreName(String cacheStoreName) {
        boolean changed = ObjectUtils.notEqual(this.cacheStoreName, cacheStoreName);

        if (changed || !isDataSourceFromCache) {
            this.cacheStoreName = cacheStoreName;
            setCacheRequest(new CacheStoreRequest(cacheStoreName, cachePath));
        }
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        boolean changed = ObjectUtils.notEqual(this.cachePath, cachePath);

        if (changed || !isDataSourceFromCache) {
            this.cachePath = cachePath;
            setCacheRequest(new CacheStoreRequest(cacheStoreName, cachePath));
        }
    }

    public CacheStoreRequest getCacheRequest() {
        return cacheRequest;
    }

    /**
     * Clears the shown video and any parked path, then asks the file cache for the request if it
     * is valid. The download's completion calls onCacheRequestComplete, which sets the cached file
     * as the data source.
     */
    public void setCacheRequest(CacheStoreRequest request) {
        boolean changed = ObjectUtils.notEqual(this.cacheRequest, request);

        if (changed || !isDataSourceFromCache) {
            cacheRequest = request;
            setDataSource(null, true);
            isDataSourceFromCache = true;
            preservedDataSource = null;

            if (request != null) {
                // Copies the request's name and path back into the fields, so that a later
                // setCacheStoreName or setCachePath builds on them.
                cacheStoreName = request.getCacheStoreName();
                cachePath = request.getRemotePath();

                if (request.isValid()) {
                    Dumbstruck.FileCache().requestGet(request, new Consumer<CacheRequestEventArgs>() {
                        @Override
                        public void accept(CacheRequestEventArgs eventArgs) {
                            onCacheRequestComplete(eventArgs);
                        }
                    });
                }
            }
        }
    }

    public ViewParent getTextureInvalidateParent() {
        return textureInvalidateParent;
    }

    /**
     * Stored as well as applied, because the texture view may be created after this call.
     */
    public void setTextureInvalidateParent(ViewParent textureInvalidateParent) {
        this.textureInvalidateParent = textureInvalidateParent;

        if (playerTextureView != null) {
            playerTextureView.setInvalidateParent(textureInvalidateParent);
        }
    }

    public boolean isPlayerTimeCheckEnabled() {
        return isPlayerTimeCheckEnabled;
    }

    /**
     * Enabling starts one polling loop after 100 ms with a new token. Disabling only clears the
     * flag, and the running loop stops at its next tick.
     */
    public void setPlayerTimeCheckEnabled(boolean enabled) {
        if (isPlayerTimeCheckEnabled != enabled) {
            isPlayerTimeCheckEnabled = enabled;
            Handler playerHandler = VideoPlayerView.this.playerHandler;

            if (enabled && playerHandler != null) {
                playerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPlayerTimeInRange(++playerTimeCheckToken);
                    }
                }, 100);
            }
        }
    }

    /**
     * thumbImageView is created in the constructor, so the thumbnail setters can be called at any
     * time after construction.
     */
    public void setThumbImageBitmap(Bitmap thumbImageBitmap) {
        thumbImageView.setImageBitmap(thumbImageBitmap);
    }

    public void setThumbImageDrawable(Drawable thumbImageDrawable) {
        thumbImageView.setImageDrawable(thumbImageDrawable);
    }

    public Drawable getThumbImageDrawable() {
        return thumbImageView.getDrawable();
    }

    /**
     * Set true just before a planned detach to keep the player alive through it.
     */
    public void setPreventDetachedState(boolean preventDetachedState) {
        this.preventDetachedState = preventDetachedState;
    }

    /**
     * Event type fixed to this view and an Integer status. trigger only delegates to the base
     * event.
     */
    public static class StatusChangedEvent extends Event<VideoPlayerView, Integer> {
        @Override
        protected void trigger(final VideoPlayerView videoPlayerView, final Integer status) {
            super.trigger(videoPlayerView, status);
        }
    }

    /**
     * Event type fixed to this view and an Integer duration in milliseconds, as reported by
     * MediaPlayer.getDuration.
     */
    public static class DurationChangedEvent extends Event<VideoPlayerView, Integer> {
        @Override
        protected void trigger(final VideoPlayerView videoPlayerView, final Integer duration) {
            super.trigger(videoPlayerView, duration);
        }
    }
}
