/*
 * Crops the staged photo by capturing what the CropImageView currently shows, with its scale and
 * offsets applied, and layering that capture over the content's generated photo and thumbnail.
 * init builds the tool name and icon once, and the editing view starts and resets at scale 1 with
 * no offset, showing the original photo. processAsync hands processCrop to Async.wrap. That method
 * posts cacheDrawing to the main looper, waits up to two seconds for the copied bitmap, merges it
 * into both outputs and then recycles it.
 */
package content.edit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import content.StagedContent;

import drawable.BitmapColorFilterStateDrawable;

import threading.Async;
import threading.CancellationToken;
import threading.Task;
import threading.TaskCompletionSource;

import util.MediaUtil;

import view.CropImageView;
import view.TouchConsumerFrameLayout;

public class PhotoCropTool extends BaseEditingTool<CropImageView, View> {

    private static final int ICON_RES_ID = R.drawable.crop;
    private static final int TOOL_NAME_STRING_RES_ID = R.string.crop_photo;
    private static final int TOOL_LAYOUT_RES_ID = R.layout.crop_photo_tool_layout;
    private static final int ACTION_STRING_RES_ID = R.string.crop_photo_action;
    private static final String TAG = "PhotoCropTool";
    /**
     * Bound to the main looper in the constructor, so processCrop reads the view's drawing cache
     * on the UI thread, not on the thread running the task.
     */
    private Handler mainHandler;

    private String toolName;
    private Drawable icon;

    @Override
    public boolean showsGrid() {
        return true;
    }

    public PhotoCropTool() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(Context context, StagedContent content, int minElapsedMillis) {
        super.init(context, content, minElapsedMillis);
        // Name and icon are built on the first init only, and later calls keep them even if the
        // context differs.
        if(null == toolName) {
            toolName = context.getString(TOOL_NAME_STRING_RES_ID);
        }

        if(null == icon) {

            BitmapColorFilterStateDrawable iconDrawable;
            // In edit mode the icon gets no color filters. Otherwise both filters multiply by
            // white, which leaves pixels unchanged, and then add a color: the first adds white,
            // pushing every channel to full, and the second adds medium grey.
            if(editingView.isInEditMode()) {
                iconDrawable = BitmapColorFilterStateDrawable.create(
                        BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID),
                        null, null, null);
            } else {
                iconDrawable = BitmapColorFilterStateDrawable.create(
                        BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID),
                        new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF),
                        new LightingColorFilter(0xFFFFFFFF, context.getResources().getColor(R.color.medium_grey)),
                        null);
            }
            iconDrawable.setHeightPercent(0.5f);
            iconDrawable.setWidthPercent(0.5f);
            icon = iconDrawable;
        }
    }

    @Override
    public String getToolName() {
        return toolName;
    }

    @Override
    public Drawable getToolIcon() {
        return icon;
    }

    @Override
    protected CropImageView onCreateEditingView(Context context, StagedContent content) {
        CropImageView editingView = new CropImageView(context);
        editingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return onResetEditingView(content, editingView);
    }

    @Override
    protected View onCreateToolView(Context context, StagedContent content) {
        LayoutInflater inflator = LayoutInflater.from(context);
        // Because a root is passed, inflate attaches the layout to the new
        // TouchConsumerFrameLayout and returns that frame, so the non-clickable flag is set on the
        // frame.
        View toolView = inflator.inflate(TOOL_LAYOUT_RES_ID, new TouchConsumerFrameLayout(context));
        toolView.setClickable(false);
        return toolView;
    }

    @Override
    protected CropImageView onResetEditingView(StagedContent content, CropImageView editingView) {
        editingView.setScaleFactor(1.0f);
        editingView.setVerticalOffsetFactor(0);
        editingView.setHorizontalOffsetFactor(0);
        // A null content leaves the view with no bitmap instead of failing.
        editingView.setImageBitmap(null != content ? content.getOriginalPhoto() : null);
        return editingView;
    }

    @Override
    protected View onResetToolView(StagedContent content, View toolView) {
        // The tool view holds no per-content state, so reset returns it as is.
        return toolView;
    }

    @Override
    protected Task<ToolProcessingResult> processAsync(
            final CropImageView editingView, final View toolView, final CancellationToken cancellationToken) {
        return Async.wrap(() -> processCrop(editingView, cancellationToken));
    }

    ToolProcessingResult processCrop(CropImageView editingView, CancellationToken cancellationToken) {
        // Progress 0 is reported before any checks, so every early error return ends without the
        // final 100 update.
        updateProgress(0, ACTION_STRING_RES_ID);

        //verify we have a view to capture image from
        if(null == editingView) {
            return new ToolProcessingResult(new ErrorArgs(2,
                    "Editing view is null"));
        }

        //verify we can get handler to get bitmap from ui thread
        Handler viewHandler = mainHandler != null ? mainHandler : editingView.getHandler();
        // mainHandler is set in the constructor, so the view's own handler is only a fallback when
        // the field is null.
        if(null == viewHandler){
            return new ToolProcessingResult(new ErrorArgs(2,
                    "No handler available to acquire image from editingView"));
        }

        //get bitmap from editing view
        final TaskCompletionSource<Bitmap> drawingCache = new TaskCompletionSource<>();
        viewHandler.post(() -> cacheDrawing(editingView, drawingCache));
        // Blocks this thread for up to 2000 ms. A null here comes either from a missed wait or
        // from cacheDrawing's failure path.
        Bitmap image = drawingCache.getResult(2000L /*timeout*/, null);

        //verify we actually have the bitmap
        if(null == image) {
            // A capture that lands after the wait is freed when it arrives.
            drawingCache.getTask().continueWith(late -> { if (late != null && !late.isRecycled()) late.recycle(); return null; });
            // Every failure in this method is reported with error code 2 and a message.
            return new ToolProcessingResult(new ErrorArgs(2,
                    "Could not acquire image"));
        }

        // A cancel seen before the content changes leaves the content untouched.
        if (null != cancellationToken && cancellationToken.isCancellationRequested()) {
            // The capture has not been passed to the content yet, so it is recycled here to
            // release its pixels.
            image.recycle();
            return ToolProcessingResult.CANCELLED;
        }

        //assign the results to content
        try {
            // The tracking event fires only when the user moved or scaled the crop away from the
            // default.
            if(!editingView.isDefaultCrop()) {
                Dumbstruck.EventTracking().trackEvent("CreatePhotoCropped");
            }
            // The one captured image feeds both merges, so it must stay alive until the thumbnail
            // merge below has finished. Each merge gets the current generated bitmap first, then
            // the capture, and a target size from the content's preferred dimensions.
            content.setGenPhoto(MediaUtil.mergeImageLayers(
                    content.getPreferredPhotoWidth(),
                    content.getPreferredPhotoHeight(),
                    new Bitmap[]{content.getGenPhoto(), image}));
            content.setGenThumbnail(MediaUtil.mergeImageLayers(
                    content.getPreferredThumbWidth(),
                    content.getPreferredThumbHeight(),
                    new Bitmap[]{content.getGenThumbnail(), image}));
        } catch (Throwable t) {
            Log.e(TAG, "Could not process photo.", t);
            return new ToolProcessingResult(new ErrorArgs(2,
                    "Could not process photo"));
        }

        //cleanup
        try {
            // The recycled check and the swallowed exception keep cleanup from turning a finished
            // crop into an error.
            if(!image.isRecycled()) {
                image.recycle();
            }
        } catch (Throwable t) {
            //nothing to do
        }

        //fire last progress update
        updateProgress(100, ACTION_STRING_RES_ID);

        // The content has changed by now, so a cancel that arrived meanwhile still reports COMPLETE.
        return ToolProcessingResult.COMPLETE;
    }

    /**
     * Must run on the UI thread. It turns the drawing cache on at quality 1048576, the high
     * setting, and always completes the source: with a bitmap copy on success, or with null on any
     * throwable. For example, if getDrawingCache returns null, the copy call throws, the exception
     * is logged, and the waiter gets null instead of waiting out its timeout.
     */
    @SuppressWarnings("unchecked")
    static void cacheDrawing(CropImageView editingView, TaskCompletionSource completion) {
        boolean wasDrawingCacheEnabled = editingView.isDrawingCacheEnabled();
        int originalQuality = editingView.getDrawingCacheQuality();

        try{
            editingView.setDrawingCacheEnabled(true);
            editingView.setDrawingCacheQuality(1048576); //high drawing cache quality
            // The cache bitmap belongs to the view and can be freed when the finally block turns
            // caching back off, so a mutable ARGB_8888 copy is handed out.
            completion.setResult(editingView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true));
            return;
        } catch (Throwable t) {
            Log.e(TAG, "Could not get drawing cache.", t);
        } finally {
            //restore cache settings
            editingView.setDrawingCacheEnabled(wasDrawingCacheEnabled);
            // Both cache settings are restored whether the capture succeeded or not, so the view
            // keeps its earlier caching behavior.
            editingView.setDrawingCacheQuality(originalQuality);
        }
        // Reached only after a throwable, because the success path returns inside the try.
        completion.setResult(null);
    }
}
