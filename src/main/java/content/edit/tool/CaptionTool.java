/*
 * Lets the user type captions over staged content, then flattens that text into the content's
 * bitmaps. init builds the tool name and a three-state text icon once. The editing view is a
 * CaptionLayout whose active group is picked by buttons in the tool view. processAsync posts a
 * drawing-cache capture of that layout to the main looper and waits up to 2000 ms. It then merges
 * the capture onto the annotation image or the photo, chosen by media type, and always onto the
 * thumbnail.
 */
package content.edit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import content.StagedContent;

import drawable.TextDrawable;

import threading.Async;
import threading.CancellationToken;
import threading.Task;
import threading.TaskCompletionSource;

import util.MediaUtil;

import view.CaptionLayout;
import view.TouchConsumerFrameLayout;

public class CaptionTool extends BaseEditingTool<CaptionLayout, View> {
    private static final String TAG = "CaptionTool";
    private static final int TOOL_LAYOUT_RES_ID = R.layout.caption_tool_layout;
    private static final int ICON_TEXT_RES_ID = R.string.caption_icon_text;
    private static final int ACTION_STRING_RES_ID = R.string.caption_action;
    private static final int TOOL_NAME_STRING_RES_ID = R.string.caption;
    private static final Typeface ICON_TEXT_FONT = Typeface.create("sans-serif", Typeface.BOLD);

    /**
     * Built on the first init call and kept for later ones, so every init after that reuses the
     * same drawable.
     */
    private Drawable icon;
    private String toolName;
    /**
     * Bound to the main looper. Because it is set at construction, processAsync uses it ahead of
     * the editing view's own handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context, StagedContent content, int ordinal) {
        super.init(context, content, ordinal);

        // super.init runs on every call, but these null checks keep the name and icon from being
        // rebuilt when the tool is initialised again for new content.
        if (toolName == null) {
            toolName = context.getString(TOOL_NAME_STRING_RES_ID);
        }
        if (icon == null) {
            String iconText = context.getString(ICON_TEXT_RES_ID);
            StateListDrawable iconDrawable = new StateListDrawable();

            // One builder is shared by all three states. Each state sets its own text colour
            // before buildRect, so only the colour differs between them.
            TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig().useFont(ICON_TEXT_FONT);
            // StateListDrawable uses the first state that matches, so pressed wins over selected.
            // WILD_CARD must stay last, because it matches everything and would hide any state
            // added after it.
            iconDrawable.addState(
                    new int[]{android.R.attr.state_pressed},
                    builder
                            .textColor(context.getResources().getColor(R.color.light_grey))
                            .endConfig()
                            .buildRect(iconText, 0));
            iconDrawable.addState(
                    new int[]{android.R.attr.state_selected},
                    builder
                            .textColor(Color.WHITE)
                            .endConfig()
                            .buildRect(iconText, 0));
            iconDrawable.addState(
                    StateSet.WILD_CARD,
                    builder
                            .textColor(context.getResources().getColor(R.color.text_grey))
                            .endConfig()
                            .buildRect(iconText, 0));
            icon = iconDrawable;
        }
    }

    @Override
    protected CaptionLayout onCreateEditingView(Context context, StagedContent content) {
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // MATCH_PARENT params are set on the next line.
        CaptionLayout editingView = (CaptionLayout) LayoutInflater.from(context).inflate(R.layout.caption_edit_layout, null);
        editingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Creation ends with a reset, so a new view starts in the same state as a reused one.
        return onResetEditingView(content, editingView);
    }

    @Override
    protected View onCreateToolView(Context context, StagedContent content) {
        LayoutInflater inflator = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to the new TouchConsumerFrameLayout
        // and returns that frame. The frame is therefore what gets made non-clickable.
        View toolView = inflator.inflate(R.layout.caption_tool_layout, new TouchConsumerFrameLayout(context));
        toolView.setClickable(false);
        return onResetToolView(content, toolView);
    }

    @Override
    protected CaptionLayout onResetEditingView(StagedContent content, CaptionLayout editingView) {
        // After this runs, group 0 is active and no text remains, so hasEdits returns false until
        // new text is entered.
        editingView.setActiveGroup(0);
        editingView.clearAllCaptionText();
        return editingView;
    }

    @Override
    protected View onResetToolView(StagedContent content, View toolView) {
        if (toolView != null) {
            ViewGroup captionSelectorLayout = (ViewGroup) toolView.findViewById(R.id.captionSelectorLayout);
            if (captionSelectorLayout != null) {
                // Each direct child becomes a selector, and its view id is passed unchanged as the
                // group to setActiveGroup. The lambda reads editingView when the button is
                // clicked, not when it is wired.
                for (int i = 0; i < captionSelectorLayout.getChildCount(); i++) {
                    View childButton = captionSelectorLayout.getChildAt(i);
                    childButton.setClickable(true);
                    childButton.setOnClickListener(v -> editingView.setActiveGroup(v.getId()));
                }
            }
        }

        return toolView;
    }

    @Override
    public boolean hasEdits() {
        // Returns false before any editing view exists.
        return editingView != null && editingView.hasCaptionText();
    }

    @Override
    protected Task<ToolProcessingResult> processAsync(final CaptionLayout editingView, final View toolView, CancellationToken cancellationToken) {
        return Async.wrap(() -> {
            ToolProcessingResult result;
            updateProgress(0, ACTION_STRING_RES_ID);
            if (editingView == null) {
                result = new ToolProcessingResult(new ErrorArgs(2, "Editing view is null"));
            } else {
                // This local shadows the field. The view's own handler is only the fallback when
                // the field is null.
                Handler mainHandler;
                if (this.mainHandler != null) {
                    mainHandler = this.mainHandler;
                } else {
                    mainHandler = editingView.getHandler();
                }
                if (mainHandler == null) {
                    result = new ToolProcessingResult(new ErrorArgs(2, "No handler available to acquire image from editingView"));
                } else {
                    TaskCompletionSource<Bitmap> drawingCacheCompletion = new TaskCompletionSource<>();

                    // The drawing cache must be read on the view's thread
                    mainHandler.post(() -> {
                        // The view's caching state is saved here and restored in finally, so the
                        // capture leaves the view as it found it.
                        boolean wasDrawingCacheEnabled = editingView.isDrawingCacheEnabled();
                        int drawingCacheQuality = editingView.getDrawingCacheQuality();

                        try {
                            editingView.setDrawingCacheEnabled(true);
                            editingView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            // The copy is needed because disabling the cache in finally can free
                            // the view's cached bitmap. A mutable ARGB_8888 copy stays valid after
                            // that.
                            drawingCacheCompletion.setResult(editingView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true));
                        } catch (Throwable e) {
                            Log.e(TAG, "Could not get drawing cache.", e);
                            // Setting null releases the waiting thread at once instead of leaving
                            // it to run into the timeout.
                            drawingCacheCompletion.setResult(null);
                        } finally {
                            editingView.setDrawingCacheEnabled(wasDrawingCacheEnabled);
                            editingView.setDrawingCacheQuality(drawingCacheQuality);
                        }
                    });

                    // Waits at most 2000 ms. A timeout and a failed capture both give null here
                    // and lead to the same error result.
                    Bitmap captionImage = drawingCacheCompletion.getResult(2000, null);
                    if (captionImage == null) {
                        // A capture that lands after the wait is freed when it arrives.
                        drawingCacheCompletion.getTask().continueWith(late -> { if (late != null && !late.isRecycled()) late.recycle(); return null; });
                        result = new ToolProcessingResult(new ErrorArgs(2, "Could not acquire image"));
                    } else {
                        try {
                            Dumbstruck.EventTracking().trackEvent("CreateTextAdded");

                            // Media type 0 merges the caption into the annotation image and type 1
                            // into the photo, both at the preferred photo size. Any other type
                            // changes only the thumbnail.
                            if (content.getMediaType() == 0)
                                content.setGenAnnotationImage(MediaUtil.mergeImageLayers(
                                        content.getPreferredPhotoWidth(), content.getPreferredPhotoHeight(),
                                        new Bitmap[]{content.getGenAnnotationImage(), captionImage}));
                            else if (content.getMediaType() == 1)
                                content.setGenPhoto(MediaUtil.mergeImageLayers(
                                        content.getPreferredPhotoWidth(), content.getPreferredPhotoHeight(),
                                        new Bitmap[]{content.getGenPhoto(), captionImage}));

                            // The thumbnail is merged for every media type, at the preferred
                            // thumbnail size.
                            content.setGenThumbnail(MediaUtil.mergeImageLayers(
                                    content.getPreferredThumbWidth(), content.getPreferredThumbHeight(),
                                    new Bitmap[]{content.getGenThumbnail(), captionImage}));
                        } catch (Throwable e) {
                            Log.e(TAG, "Could not process caption.", e);
                            // Returns straight out of the wrapped lambda, so the 100% progress
                            // update is never sent.
                            return new ToolProcessingResult(new ErrorArgs(2, "Could not process caption"));
                        }
                        try {
                            // The merges have finished by this point, so the capture is freed. Any
                            // error from recycle is ignored, so it cannot turn a finished merge
                            // into a failure.
                            if (!captionImage.isRecycled())
                                captionImage.recycle();
                        } catch (Throwable ignored) {
                        }

                        // The merged images are stored by now, so a cancel that arrived meanwhile
                        // still reports COMPLETE.
                        updateProgress(100, ACTION_STRING_RES_ID);

                        result = ToolProcessingResult.COMPLETE;
                    }
                }
            }

            // Single exit for the null-view, missing-handler, failed-capture and success paths.
            // The only other exit is the early return when merging throws.
            return result;
        });
    }

    @Override
    public String getToolName() {
        // Null until init has run.
        return toolName;
    }

    @Override
    public Drawable getToolIcon() {
        // Null until init has run. The same drawable is returned on every call after that.
        return icon;
    }
}
