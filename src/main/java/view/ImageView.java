/*
 * An Android image view that loads its picture through the app's file cache, fades and animates
 * its scale between pressed and released values on touch, rounds its corners in proportion to its
 * size and applies an optional color filter. Setting a cache path or store name builds a
 * CacheStoreRequest, which setCacheRequest applies through the main handler and sends to the file
 * cache. The cache's completion callback posts decodeCachePath to the main thread, which decodes
 * in the background and shows the result only if that request is still current. Touches flip
 * isPressed and start the scale animation, while invalidate wraps the current drawable in an
 * AnimatedScaleDrawable whose end handler restarts it until the scale matches the current state.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;

import application.Dumbstruck;

import cache.CacheRequestEventArgs;
import cache.CacheStore;
import cache.CacheStoreRequest;
import cache.ImageCache;
import cache.ImageCacheStore;

import com.evdevo.dumbstruck.R;

import drawable.AnimatedScaleDrawable;
import drawable.RecyclingBitmapDrawable;
import drawable.RoundedBitmapDrawable;

import org.apache.commons.lang3.ObjectUtils;

import threading.Task;

import util.ThreadUtil;

import view.listener.InvalidateListener;
import view.listener.OnPressListener;
import view.listener.OnReleaseListener;

public class ImageView extends RoundedImageView {

    // The alpha of the UIElement in various states
    private float pressedAlpha = 1f;
    /**
     * Applied with setAlpha when the view enters each state; the default of 1 leaves the alpha
     * unchanged.
     */
    private float releasedAlpha = 1f;
    // The scale of the UIElement in various states
    private float pressedScale = 1f;
    /**
     * Only values strictly between 0 and 1 make needScaleAnimation true and cause the drawable to
     * be wrapped for animation.
     */
    private float releasedScale = 1f;
    // Indicates whether the UIElement is currently pressed
    private boolean isPressed;
    // Indicates whether the UIElement's pressed scale animation is running
    private boolean isPressedScaleAnimationRunning;
    // Drawable used for scaling this ImageView
    private AnimatedScaleDrawable scaleDrawable;
    // Listener invoked when the UIElement is pressed
    private OnPressListener onPress;
    // Listener invoked when the UIElement is released
    private OnReleaseListener onRelease;
    // Amount of time in ms that the scale animation takes to complete when transitioning from one scale to another
    private int scaleAnimationDuration;
    // Factor that multiplied by the minimum side of this ImageView, gives the radius of the corners
    private float cornerRadiusFactor;
    // Path of the image to be shown in this ImageView
    private String cachePath;
    // Name of the CacheStore associated to this ImageView
    private String cacheStoreName;
    // Cached reference to the CacheStoreRequest that generates the image displayed
    private CacheStoreRequest cacheRequest;
    // Cached reference to the CacheStore of the image displayed
    private CacheStore cacheStore;
    // Factor by which to scale down images being decoded
    private int sampleSizeOption = 0;
    // Options used when decoding with BitmapFactory
    private BitmapFactory.Options options = null;
    /**
     * A resource id of 0 means no color resource, and a null colorFilterColor means no filter is
     * applied.
     */
    private int colorFilterColorRes; // Resource id of the color filter color
    private Integer colorFilterColor; // Color filter color
    private PorterDuff.Mode colorFilterMode = PorterDuff.Mode.SRC_ATOP; // Color filter mode
    // Instance of an arbitrary object that listens when this ImageView is invalidated
    private InvalidateListener invalidateListener;
    // Whether this object must use mini cache versions of the images could be found in cache
    private boolean useMiniCache;
    // Handler if any, to post work to the main thread
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    //region Constructors and overrides

    public ImageView(Context context) {
        this(context, null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Values from the layout are routed through the public setters, so each attribute gets the
     * same change checks and side effects as a call from code.
     */
    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reused for every attribute so that the raw type of each value can be checked before it
        // is read.
        TypedValue typedValue = new TypedValue();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageView, defStyle, 0);

        for (int i = 0, count = attributes.getIndexCount(); i < count; i++) {
            int key = attributes.getIndex(i);
            // Fills typedValue so the cases below can tell a float from a fraction; a value of any
            // other type is silently ignored.
            attributes.getValue(key, typedValue);

            switch (key) {
                case R.styleable.ImageView_cachePath:
                    if (typedValue.type == TypedValue.TYPE_STRING) {
                        setCachePath(attributes.getString(key));
                    }
                    break;
                case R.styleable.ImageView_cacheStoreName:
                    if (typedValue.type == TypedValue.TYPE_STRING) {
                        setCacheStoreName(attributes.getString(key));
                    }
                    break;
                case R.styleable.ImageView_uiElement_pressedAlpha:
                    if (typedValue.type == TypedValue.TYPE_FLOAT) {
                        setPressedAlpha(attributes.getFloat(key, pressedAlpha));
                    }
                    if(typedValue.type == TypedValue.TYPE_FRACTION) {
                        // With base and pbase both 1, a fraction resource yields its raw ratio, so
                        // "50%" gives 0.5.
                        setPressedAlpha(attributes.getFraction(key, 1, 1, pressedAlpha));
                    }
                    break;
                case R.styleable.ImageView_uiElement_releasedAlpha:
                    if(typedValue.type == TypedValue.TYPE_FLOAT) {
                        setReleasedAlpha(attributes.getFloat(key, releasedAlpha));
                    }
                    if(typedValue.type == TypedValue.TYPE_FRACTION) {
                        setReleasedAlpha(attributes.getFraction(key, 1, 1, releasedAlpha));
                    }
                    break;
                case R.styleable.ImageView_uiElement_pressedScale:
                    if(typedValue.type == TypedValue.TYPE_FLOAT) {
                        setPressedScale(attributes.getFloat(key, pressedScale));
                    }
                    if(typedValue.type == TypedValue.TYPE_FRACTION) {
                        setPressedScale(attributes.getFraction(key, 1, 1, pressedScale));
                    }
                    break;
                case R.styleable.ImageView_uiElement_releasedScale:
                    if(typedValue.type == TypedValue.TYPE_FLOAT) {
                        setReleasedScale(attributes.getFloat(key, releasedScale));
                    }
                    if(typedValue.type == TypedValue.TYPE_FRACTION) {
                        setReleasedScale(attributes.getFraction(key, 1, 1, releasedScale));
                    }
                    break;
                case R.styleable.ImageView_uiElement_scaleAnimationDuration:
                    // Only decimal or hex integers are accepted as the duration in ms.
                    if(typedValue.type == TypedValue.TYPE_INT_DEC || typedValue.type == TypedValue.TYPE_INT_HEX) {
                        setScaleAnimationDuration(attributes.getInt(key, scaleAnimationDuration));
                    }
                    break;
                case R.styleable.ImageView_cornerRadiusFactor:
                    if(typedValue.type == TypedValue.TYPE_FLOAT) {
                        // A default of 0 leaves corner rounding switched off.
                        setCornerRadiusFactor(attributes.getFloat(key, 0));
                    }
                    if(typedValue.type == TypedValue.TYPE_FRACTION) {
                        setCornerRadiusFactor(attributes.getFraction(key, 1, 1, 0));
                    }
                    break;
                case R.styleable.ImageView_sampleSizeOption:
                    // No type check here; the setter turns any value of 1 or less into 0, meaning
                    // no subsampling.
                    setSampleSizeOption(attributes.getInt(key, sampleSizeOption));
                    break;
                case R.styleable.ImageView_useMiniCache:
                    setUseMiniCache(attributes.getBoolean(key, useMiniCache));
                    break;
            }
        }

        // Returns the TypedArray to the system and must come after the last read.
        attributes.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // onTouch runs only while the view is enabled, but super still gets every event so
        // standard click handling keeps working; the event counts as consumed if either one
        // handles it.
        boolean touchEventConsumed = false;
        if (isEnabled())
            touchEventConsumed = onTouch(this, motionEvent);

        return super.onTouchEvent(motionEvent) || touchEventConsumed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius depends on the smaller side, so it is recomputed only when the size has
        // actually changed.
        if (w != oldw || h != oldh)
            applyCornerRadius(w, h);
    }

    @Override
    public void invalidate() {
        // It could happen that when calling invalidate on a view, invalidate inside one of its children is also called, so a decision tree must be traced out
        if (getDrawable() != null && needScaleAnimation() && getDrawable() != scaleDrawable && (!(getDrawable() instanceof RoundedBitmapDrawable) || ((RoundedBitmapDrawable) getDrawable()).getSourceDrawable() != scaleDrawable)) {
            configureScaleDrawable();
        } else {
            super.invalidate();
            if (invalidateListener != null) {
                invalidateListener.onInvalidate();
            }
        }
    }

    //endregion

    private void applyCornerRadius(int w, int h) {
        // Skipped until the view has a positive size or when the factor is 0. The factor is capped
        // at 1, so a factor of 0.25 on a 200x100 view gives a radius of 0.25 * 100 = 25.
        if (h > 0 && w > 0 && cornerRadiusFactor > 0.0f)
            setCornerRadius(Math.min(cornerRadiusFactor, 1.0f) * Math.min(w, h));
    }

    // Whether the pressed or released scale shrinks the image
    private boolean needScaleAnimation() {
        // && binds tighter than ||, so pressed 0.9 with released 1 gives true, while pressed 1
        // with released 1.2 gives false.
        return pressedScale > 0.0f && pressedScale < 1.0f || releasedScale > 0.0f && releasedScale < 1.0f;
    }

    // Setup the scaling transition drawable
    private boolean configureScaleDrawable() {
        // The wrapper is created once and subscribed once to its end event; later calls only
        // reconfigure it.
        if (scaleDrawable == null) {
            scaleDrawable = new AnimatedScaleDrawable(getDrawable());
            scaleDrawable.animationEndEventHandler.addInstance(this, (sender, animation)
                    -> onScaleAnimationEnded((AnimatedScaleDrawable) sender, (Animation) animation));
        }

        scaleDrawable.setUseBounds(true);
        scaleDrawable.setDuration(getScaleAnimationDuration());
        scaleDrawable.setRepeatCount(0);

        // The previous from and to values are kept so the method can report whether this call
        // changed the animation's direction.
        float fromScale = scaleDrawable.getFromScale();
        float toScale = scaleDrawable.getToScale();
        // The direction follows the current state. With released 1 and pressed 0.9, pressing
        // animates from 1 to 0.9 and releasing animates from 0.9 to 1.
        scaleDrawable.setFromScale(isPressed ? releasedScale : pressedScale);
        scaleDrawable.setToScale(isPressed ? pressedScale : releasedScale);

        // When nothing is animating, the scale jumps straight to the target so the resting size
        // matches the current state.
        if (!isPressedScaleAnimationRunning) {
            scaleDrawable.setScale(scaleDrawable.getToScale());
        }
        // Re-wraps whatever drawable is currently set, such as a newly decoded image, and installs
        // the wrapper in its place.
        if (getDrawable() != scaleDrawable) {
            scaleDrawable.setDrawable(getDrawable());
            setImageDrawable(scaleDrawable);
        }

        // Exact float comparison; true means the direction differs from before and another run is
        // needed.
        return fromScale != scaleDrawable.getFromScale() || toScale != scaleDrawable.getToScale();
    }

    // Handles the AnimatedScaleDrawable finished drawable event
    final void onScaleAnimationEnded(AnimatedScaleDrawable sender, Animation animation) {
        // End events from any other AnimatedScaleDrawable instance are ignored.
        if (sender == scaleDrawable) {
            // Delay the following operations to give the system time to update the whole view hierarchy and so finish the current animation properly
            getHandler().postDelayed(() -> {
                scaleDrawable.stop();
                // If the state flipped during the run, for example a quick release while 1 to 0.9
                // was animating, the reconfigure yields 0.9 to 1 instead of 1 to 0.9, so it
                // returns true and the animation runs again. When the values are unchanged, the
                // running flag is cleared.
                if (configureScaleDrawable()) // Keep animating the button between the pressed and released states (from pressed to released and viceversa and so on)
                    scaleDrawable.start();
                else // Finish the animation
                    isPressedScaleAnimationRunning = false;
            }, 1);
        }
    }

    // Starts the scaleDrawable animation
    private void startScaleDrawableAnimation() {
        // While a run is in progress, a new state change is not started here; the end handler
        // picks it up instead.
        if (scaleDrawable != null && !isPressedScaleAnimationRunning) {
            isPressedScaleAnimationRunning = true;
            configureScaleDrawable();
            scaleDrawable.start();
        }
    }

    //region Public members

    protected boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN is handled only when not already pressed, and UP or CANCEL only when
        // pressed, so repeated events do not re-fire the listeners. Any other action returns
        // false.
        boolean touchEventConsumed = true;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isPressed) {
                    isPressed = true;
                    // On press, the order is alpha first, then the press listener, then the scale
                    // animation.
                    setAlpha(pressedAlpha);
                    if (onPress != null)
                        onPress.onPress(view);
                    if (getDrawable() == scaleDrawable)
                        startScaleDrawableAnimation();

                    // Asks ancestors such as scrolling containers not to intercept the rest of
                    // this gesture while the view is pressed.
                    ViewParent parent = getParent();
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPressed) {
                    isPressed = false;
                    // On release, the listener is called before the alpha is restored, which is
                    // the reverse of the press order.
                    if (onRelease != null)
                        onRelease.onRelease(view);
                    setAlpha(releasedAlpha);
                    // The view animates only when the wrapper is the installed drawable.
                    if (getDrawable() == scaleDrawable)
                        startScaleDrawableAnimation();
                }
                break;
            default:
                touchEventConsumed = false;
        }

        return touchEventConsumed;
    }

    // Handles the OnCacheRequestCompleteEvent and tries to get the image from the given path
    final void onCacheRequestComplete(CacheRequestEventArgs e) {
        // Completions for any other request and partial progress are ignored; decoding starts only
        // once every byte has been received.
        if (e.CacheStoreRequest().equals(cacheRequest) && e.BytesReceived() == e.TotalBytes()) {
            // Work on the main thread as this event does not necessarily comes in the main thread and the following operations may modify the UI
            ThreadUtil.postOnHandler(mainHandler, () -> decodeCachePath(e.CachePath(), e.CacheStoreRequest()));
        }
    }

    /**
     * Together with the two fields below, this forms a one-slot queue. While a decode is running,
     * the latest completed request waits here and overwrites any earlier one that is still
     * waiting.
     */
    private String pendingLoadCachePath;
    private CacheStoreRequest pendingLoadCacheRequest;
    private boolean isDecodingCachePath;
    private void decodeCachePath(String cachePath, CacheStoreRequest request)
    {
        // Null arguments end the chain, which is also how the recursive call stops when the
        // pending slot is empty.
        if(cachePath == null || request == null)
            return;

        if(isDecodingCachePath)
        {
            // A second decode never runs alongside the first; the new request is parked and picked
            // up when the current decode finishes.
            pendingLoadCachePath = cachePath;
            pendingLoadCacheRequest = request;
        }
        else
        {
            isDecodingCachePath = true;
            // When sending the request to the cache if the instance of this object has changed (the instance is used by the recycler views) then there is no need to continue
            if (request.equals(cacheRequest)) { // Make sure the request is still valid
                // The store is captured at this moment, so a later change to the field does not
                // affect this decode.
                final CacheStore cacheStore = this.cacheStore;
                if (cacheStore instanceof ImageCacheStore) {
                    // Picks the mini or full image cache according to useMiniCache.
                    ImageCache imageCache = useMiniCache ? ((ImageCacheStore) cacheStore).getMiniImageCache() : ((ImageCacheStore) cacheStore).getImageCache();

                    // Decoding runs off the UI thread with sampleSizeOption. The continuation
                    // checks the request again because it may have changed during decoding, and a
                    // drawable that is no longer wanted is handed back to imageCache.reuse.
                    Task.run(() -> imageCache.createDrawableFromFile(cachePath, sampleSizeOption)).continueOnMainTread(drawable -> {
                        if (request.equals(cacheRequest)) {
                            setImageDrawable((RecyclingBitmapDrawable) drawable);
                        }
                        else
                            imageCache.reuse((RecyclingBitmapDrawable) drawable);

                        // Drains the slot by copying it, clearing it and dropping the flag before
                        // the recursive call, so that call starts a fresh decode or returns at
                        // once if nothing was pending.
                        String newCachePath = pendingLoadCachePath;
                        CacheStoreRequest newRequest = pendingLoadCacheRequest;
                        pendingLoadCachePath = null;
                        pendingLoadCacheRequest = null;
                        isDecodingCachePath = false;
                        decodeCachePath(newCachePath, newRequest);
                    });
                } else {
                    // Stores that are not image stores are decoded directly with options, which is
                    // either null or carries inSampleSize; a stale bitmap is simply not shown.
                    Task.run(() -> BitmapFactory.decodeFile(cachePath, options)).continueOnMainTread(bmp -> {
                        if (request.equals(cacheRequest))
                            setImageBitmap((Bitmap) bmp);

                        String newCachePath = pendingLoadCachePath;
                        CacheStoreRequest newRequest = pendingLoadCacheRequest;
                        pendingLoadCachePath = null;
                        pendingLoadCacheRequest = null;
                        isDecodingCachePath = false;
                        decodeCachePath(newCachePath, newRequest);
                    });
                }
            }
            else {
                isDecodingCachePath = false;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    //endregion

    //region Getters and Setters

    public OnPressListener getOnPress() {
        return onPress;
    }

    public void setOnPress(OnPressListener onPress) {
        this.onPress = onPress;
    }

    public OnReleaseListener getOnRelease() {
        return onRelease;
    }

    public void setOnRelease(OnReleaseListener onRelease) {
        this.onRelease = onRelease;
    }

    public float getCornerRadiusFactor() {
        return cornerRadiusFactor;
    }

    public void setCornerRadiusFactor(float cornerRadiusFactor) {
        // Reacts only to a change. A positive factor is applied at once and has no effect before
        // layout, since the width and height are then 0, while 0 or less removes the rounding.
        // Later size changes reapply it through onSizeChanged.
        boolean hasCornerRadiusFactorChanged = this.cornerRadiusFactor != cornerRadiusFactor;
        if (hasCornerRadiusFactorChanged) {
            this.cornerRadiusFactor = cornerRadiusFactor;

            if (this.cornerRadiusFactor > 0.0f)
                applyCornerRadius(getWidth(), getHeight());
            else
                setCornerRadius(0.0f);
        }
    }

    public String getCacheStoreName() {
        return cacheStoreName;
    }

    public void setCacheStoreName(String cacheStoreName) {
        // notEqual is null-safe. The new request pairs the new store name with the current path.
        boolean hasChanged = ObjectUtils.notEqual(this.cacheStoreName, cacheStoreName);
        if (hasChanged) {
            this.cacheStoreName = cacheStoreName;
            setCacheRequest(new CacheStoreRequest(cacheStoreName, cachePath));
        }
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        setCachePath(cachePath, false);
    }

    public void setCachePath(String cachePath, boolean forceUpdate) {
        // forceUpdate skips the equality check, so the same path can be requested again.
        boolean hasChanged = forceUpdate || ObjectUtils.notEqual(this.cachePath, cachePath);

        if (hasChanged) {
            this.cachePath = cachePath;
            // This instruction is going to invoke the drawable setter
            setCacheRequest(new CacheStoreRequest(cacheStoreName, this.cachePath), forceUpdate);
        }
    }

    public void setCachePathSmooth(String cachePath) {
        setCachePathSmooth(cachePath, false);
    }

    /**
     * Works like setCachePath, but keeps the current image visible until the new one is decoded.
     */
    public void setCachePathSmooth(String cachePath, boolean forceUpdate) {
        boolean hasChanged = forceUpdate || ObjectUtils.notEqual(this.cachePath, cachePath);

        if (hasChanged) {
            this.cachePath = cachePath;
            // This instruction is going to invoke the drawable setter
            setCacheRequest(new CacheStoreRequest(cacheStoreName, this.cachePath), forceUpdate, true);
        }
    }

    public CacheStoreRequest getCacheRequest() {
        return cacheRequest;
    }

    public void setCacheRequest(CacheStoreRequest cacheRequest) {
        setCacheRequest(cacheRequest, false);
    }

    public void setCacheRequest(CacheStoreRequest cacheRequest, boolean forceUpdate) {
        setCacheRequest(cacheRequest, forceUpdate, false);
    }

    public void setCacheRequest(CacheStoreRequest cacheRequest, boolean forceUpdate, boolean smooth) {

        // The whole update runs through mainHandler, and the change check compares against the
        // field's value at the time the block runs, not when it was posted.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            boolean hasChanged = forceUpdate || ObjectUtils.notEqual(this.cacheRequest, cacheRequest);

            if (hasChanged) {
                this.cacheRequest = cacheRequest;
                // A smooth change keeps the current image until the new one is decoded
                if (!smooth) {
                    // A non-smooth change clears the image right away so the old picture is not
                    // shown for the new path.
                    setImageDrawable(null);
                }
                if (cacheRequest != null) {
                    // The request is treated as the source of truth, and the name and path fields
                    // are synced back from it.
                    cacheStoreName = cacheRequest.getCacheStoreName();
                    cachePath = cacheRequest.getRemotePath();

                    if (cacheRequest.isValid()) {
                        // The store is looked up again only when the name differs, and the
                        // completion callback then feeds onCacheRequestComplete.
                        if (cacheStore == null || !cacheStore.getName().equals(cacheRequest.getCacheStoreName()))
                            cacheStore = Dumbstruck.FileCache().getCacheStore(cacheRequest.getCacheStoreName());
                        Dumbstruck.FileCache().requestGet(cacheRequest, o -> onCacheRequestComplete((CacheRequestEventArgs) o));
                    } else {
                        // An invalid or null request leaves no store, and no cache request is
                        // sent.
                        cacheStore = null;
                    }
                } else {
                    cacheStore = null;
                }
            }
        });
    }

    public void setColorFilterColorRes(int res) {
        if (colorFilterColorRes != res) {
            colorFilterColorRes = res;
            // A resource id of 0 gives a null color, and the filter is removed whenever the color
            // or the mode is null.
            colorFilterColor = (colorFilterColorRes == 0 ? null : getContext().getResources().getColor(colorFilterColorRes));
            if (colorFilterMode == null || colorFilterColor == null)
                super.setColorFilter(null);
            else
                super.setColorFilter(colorFilterColor, colorFilterMode);
        }
    }

    /**
     * A change of mode reapplies the filter with the current color.
     */
    public void setColorFilterMode(PorterDuff.Mode mode) {
        if (colorFilterMode != mode) {
            colorFilterMode = mode;

            if (colorFilterMode == null || colorFilterColor == null)
                super.setColorFilter(null);
            else
                super.setColorFilter(colorFilterColor, colorFilterMode);
        }
    }

    /**
     * Resets the resource id to 0 so that a later setColorFilterColorRes with the old id is not
     * skipped as unchanged. With a null mode, the current filter is left as it is, unlike the
     * two-argument form, which clears it.
     */
    public void setColorFilterWtf(int color) {
        colorFilterColor = color;
        colorFilterColorRes = 0;

        if (colorFilterMode != null && colorFilterColor != null)
            super.setColorFilter(color, colorFilterMode);
    }

    public void setColorFilterWtf(int color, PorterDuff.Mode mode) {
        colorFilterMode = mode;
        colorFilterColor = color;
        colorFilterColorRes = 0;

        if (colorFilterMode == null || colorFilterColor == null)
            super.setColorFilter(null);
        else
            super.setColorFilter(color, mode);
    }

    public int getScaleAnimationDuration() {
        return scaleAnimationDuration;
    }

    /**
     * Takes effect the next time configureScaleDrawable runs, not during a run already in
     * progress.
     */
    public void setScaleAnimationDuration(int scaleAnimationDuration) {
        this.scaleAnimationDuration = scaleAnimationDuration;
    }

    public float getPressedAlpha() {
        return pressedAlpha;
    }

    public void setPressedAlpha(float pressedAlpha) {
        // The new alpha is shown at once only if the view is currently in the pressed state.
        if (this.pressedAlpha != pressedAlpha) {
            this.pressedAlpha = pressedAlpha;
            if (isPressed)
                setAlpha(this.pressedAlpha);
        }
    }

    public float getReleasedAlpha() {
        return releasedAlpha;
    }

    public void setReleasedAlpha(float releasedAlpha) {
        if (this.releasedAlpha != releasedAlpha) {
            this.releasedAlpha = releasedAlpha;
            if (!isPressed)
                setAlpha(this.releasedAlpha);
        }
    }

    public float getPressedScale() {
        return pressedScale;
    }

    public void setPressedScale(float pressedScale) {
        if (this.pressedScale != pressedScale) {
            this.pressedScale = pressedScale;

            // While animating, no reconfiguration happens here because the end handler will pick
            // up the new value. Otherwise the view is redrawn only if the from or to scale
            // actually changed.
            if (!isPressedScaleAnimationRunning && configureScaleDrawable())
                invalidate();
        }
    }

    public float getReleasedScale() {
        return releasedScale;
    }

    public void setReleasedScale(float releasedScale) {
        if (this.releasedScale != releasedScale) {
            this.releasedScale = releasedScale;

            // Same rule as setPressedScale, applied to the released value.
            if (!isPressedScaleAnimationRunning && configureScaleDrawable())
                invalidate();
        }
    }

    public int getSampleSizeOption() {
        return sampleSizeOption;
    }

    public void setSampleSizeOption(int sampleSizeOption) {
        // Values of 1 or less become 0, meaning no subsampling. A value of 4 builds Options with
        // inSampleSize 4, so decodeFile reads a quarter of the width and height, and the same
        // number is passed to createDrawableFromFile.
        if(sampleSizeOption <= 1)
            sampleSizeOption = 0;

        if(this.sampleSizeOption != sampleSizeOption)
        {
            this.sampleSizeOption = sampleSizeOption;
            if(sampleSizeOption == 0)
                options = null;
            else {
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSizeOption;
            }
        }
    }

    public boolean useMiniCache() {
        return useMiniCache;
    }

    public void setUseMiniCache(boolean useMiniCache) {
        // Affects only decodes started after the call, not an image already shown.
        this.useMiniCache = useMiniCache;
    }

    public InvalidateListener getInvalidateListener() {
        return invalidateListener;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        // Notified from invalidate each time the view invalidates itself without wrapping its
        // drawable.
        this.invalidateListener = invalidateListener;
    }

    //endregion
}
