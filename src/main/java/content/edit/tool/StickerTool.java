/*
 * Lets the user pick stickers from a grid, place them on the editing surface, and later flatten
 * them into the staged content's images. Picking a grid item creates a StickerView centred in the
 * ViewTransformerLayout, records it in stickerViews and selects it. The layout's selection event
 * then decides which sticker is enabled and whether the done/delete bar shows. Both create methods
 * go through the onReset* methods, which wire these handlers. When processing runs, applyStickers
 * draws every StickerView child onto one transparent bitmap, merges it over the content's images,
 * and reports progress and a ToolProcessingResult.
 */
package content.edit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import content.StagedContent;

import drawable.BitmapColorFilterStateDrawable;

import java.util.ArrayList;

import model.sticker.Sticker;

import table.StickerGridTable;

import threading.Async;
import threading.CancellationToken;
import threading.Task;

import util.DisplayUtil;
import util.MediaUtil;
import util.StickerUtil;
import util.ViewUtil;

import view.StickerView;
import view.TouchConsumerFrameLayout;
import view.ViewTransformerLayout;
import view.table.BaseTableView;

/**
 * Uses a ViewTransformerLayout as the editing surface, which holds the placed stickers, and a
 * plain View as the tool panel, which holds the grid and the action bar.
 */
public class StickerTool extends BaseEditingTool<ViewTransformerLayout, View> {
    
    private static final String TAG = "StickerTool";
    
    protected static final int ICON_RES_ID = R.drawable.stickers;
    protected static final int TOOL_NAME_STRING_RES_ID = R.string.stickers;
    protected static final int TOOL_LAYOUT_RES_ID = R.layout.sticker_tool_layout;
    
    protected static final int ACTION_STRING_RES_ID = R.string.stickers_action;
    /**
     * Each new sticker starts as a 140 by 140 dp square, converted to pixels when it is added.
     */
    protected static final float INITIAL_STICKER_WIDTH_DP = 140.0f;
    protected static final float INITIAL_STICKER_HEIGHT_DP = 140.0f;
    
    /**
     * Passed to the grid to clear its selection; onSelectSticker ignores negative indexes, so this
     * value never adds a sticker.
     */
    protected static final int NO_SELECTION = -1;
    /**
     * Loaded once when the class loads and shared by every instance as the grid's item list.
     */
    protected static final ArrayList<Sticker> STICKERS = StickerUtil.getStickers();
    
    /**
     * Bound to the main looper at construction; applyStickers prefers it over the layout's own
     * handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private String toolName;
    private Drawable icon;
    
    /**
     * Holds the stickers this tool added, so selection changes can enable one and disable the
     * rest; hasEdits and applyStickers read the layout's children instead.
     */
    protected ArrayList<StickerView> stickerViews = new ArrayList<>();
    protected StickerGridTable stickerTable;
    protected View actionSelector;
    
    @Override
    public void init(Context context, StagedContent content, int state) {
        super.init(context, content, state);
        
        // Built only on the first init; later init calls keep the cached name and icon.
        if (toolName == null) { toolName = context.getString(TOOL_NAME_STRING_RES_ID); }
        
        if (icon == null) {
            BitmapColorFilterStateDrawable iconDrawable;
            // In the layout editor the icon gets no colour filters.
            if (editingView.isInEditMode()) {
                iconDrawable = BitmapColorFilterStateDrawable.create(
                        BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID),
                        null, null, null
                );
            } else {
                // LightingColorFilter multiplies by its first colour and then adds its second, so
                // adding white clamps every RGB channel to full, turning the icon white. Adding
                // medium grey gives a lightened variant for the other state.
                iconDrawable = BitmapColorFilterStateDrawable.create(
                        BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID),
                        new LightingColorFilter(Color.WHITE, Color.WHITE),
                        new LightingColorFilter(Color.WHITE, context.getResources().getColor(R.color.medium_grey)),
                        null
                );
            }
            iconDrawable.setHeightPercent(0.5f);
            iconDrawable.setWidthPercent(0.5f);
            icon = iconDrawable;
        }
    }
    
    @Override
    protected ViewTransformerLayout onCreateEditingView(Context context, StagedContent content) {
        ViewTransformerLayout editingView = new ViewTransformerLayout(context);
        editingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Routing through the reset method gives a new view the same selection handler as one that
        // is reset later.
        return onResetEditingView(content, editingView);
    }
    
    @Override
    protected View onCreateToolView(Context context, StagedContent content) {
        LayoutInflater inflator = LayoutInflater.from(context);
        ViewGroup container = new TouchConsumerFrameLayout(context);
        // With a non-null root, inflate attaches the layout to the container and returns the
        // container, so toolView is the TouchConsumerFrameLayout itself.
        View toolView = inflator.inflate(TOOL_LAYOUT_RES_ID, container);
        toolView.setClickable(false);
        return onResetToolView(content, toolView);
    }
    
    @Override
    protected ViewTransformerLayout onResetEditingView(StagedContent content, ViewTransformerLayout editingView) {
        if (editingView != null) {
            // Selection changes on the surface come back through onSelectStickerView.
            editingView.viewSelectedEventHandler.addInstance(
                    this, (sender, view) -> onSelectStickerView((ViewTransformerLayout)sender, (View)view));
            // Only direct StickerView children are removed, so a reset clears placed stickers and
            // leaves any other child.
            for (View sticker : ViewUtil.getDirectChildrenOfType(editingView, StickerView.class)) {
                editingView.removeView(sticker);
            }
        }
        return editingView;
    }
    
    @Override
    protected View onResetToolView(StagedContent content, View toolView) {
        if (toolView != null) {
            
            stickerTable = (StickerGridTable)toolView.findViewById(R.id.stickerGrid);
            if (stickerTable != null) {
                // Registers the handler after loading the shared list; a selection then becomes
                // addSticker with that list entry.
                stickerTable.setItems(STICKERS);
                stickerTable.selectionChangedEventHandler.addInstance(
                        this, (sender, selection) -> onSelectSticker((BaseTableView)sender, (Integer)selection));
            }
            
            actionSelector = toolView.findViewById(R.id.stickerActionSelectorLayout);
            actionSelector.setClickable(true);
            if (actionSelector != null) {
                View doneButton = actionSelector.findViewById(R.id.stickerDoneButton),
                        deleteButton = actionSelector.findViewById(R.id.stickerDeleteButton);
                if (doneButton != null) {
                    doneButton.setClickable(true);
                    doneButton.setOnClickListener(view -> onClickDone(view));
                }
                if (deleteButton != null) {
                    deleteButton.setClickable(true);
                    deleteButton.setOnClickListener(view -> onClickDelete(view));
                }
                // Hides the bar at first unless the surface already has a selected view.
                updateActionSelectorVisibility();
            }
        }
        return toolView;
    }
    
    @Override
    protected void onActivated(ViewTransformerLayout editingView, View toolView) {
        if (stickerTable != null) { stickerTable.setVisibility(View.VISIBLE); }
    }
    
    @Override
    protected void onInactivated(ViewTransformerLayout editingView, View toolView) {
        if (stickerTable != null) { stickerTable.setVisibility(View.GONE); }
    }
    
    /**
     * The sender check ignores events from any other layout. When the selection is null, no
     * non-null sticker matches, so every listed sticker is disabled.
     */
    protected void onSelectStickerView(ViewTransformerLayout sender, View view) {
        if (sender == editingView) {
            updateActionSelectorVisibility();
            // Deactivate all stickers that are not the selected one ...
            for (StickerView stickerView : stickerViews) {
                if (stickerView != null && stickerView == view) {
                    stickerView.setEnabled(true);
                } else {
                    stickerView.setEnabled(false);
                }
            }
        }
    }
    
    protected void onSelectSticker(BaseTableView sender, Integer selection) {
        // Accepts only a valid index into the grid's items; for example, the -1 from
        // setStickerSelection(NO_SELECTION) fails the first test and adds nothing.
        if (sender == stickerTable && selection >= 0 && selection < stickerTable.getItems().size()) {
            addSticker(stickerTable.getItems().get(selection));
        }
    }
    
    protected void onClickDone(View view) {
        // Clearing the selection is what ends editing of the current sticker; any bar or enable
        // updates come through the selection event.
        if (editingView != null) { editingView.setSelectedView(null); }
    }
    
    protected void onClickDelete(View view) {
        if (editingView != null) {
            View removeView = editingView.getSelectedView();
            // Removes the view from the surface and also drops it from stickerViews, so later
            // selection passes skip it.
            editingView.removeView(removeView);
            stickerViews.remove(removeView);
        }
    }
    
    protected void updateActionSelectorVisibility() {
        if (actionSelector != null) {
            // The bar is shown only while the surface has a selected view.
            actionSelector.setVisibility(editingView != null && editingView.getSelectedView() != null ?
                    View.VISIBLE : View.GONE);
        }
    }
    
    protected void addSticker(Sticker sticker) {
        if (editingView != null && sticker != null) {
            ViewTransformerLayout stickerLayout = editingView;
            StickerView stickerView = new StickerView(editingView.getContext());
            
            stickerView.setSticker(sticker);
            
            FrameLayout.LayoutParams stickerParams = new FrameLayout.LayoutParams(
                    DisplayUtil.dpToPx(INITIAL_STICKER_WIDTH_DP), DisplayUtil.dpToPx(INITIAL_STICKER_HEIGHT_DP));
            // Centre gravity places each new sticker in the middle of the surface, whatever the
            // surface's size.
            stickerParams.gravity = Gravity.CENTER;
            stickerLayout.addView(stickerView, stickerParams);
            stickerViews.add(stickerView);
            // The sticker is added to both the surface and stickerViews before it is selected, so
            // the selection pass can find and enable it.
            stickerLayout.setSelectedView(stickerView);
            
            // Clears the grid highlight after each add, so the grid holds no selected item once a
            // sticker is placed.
            setStickerSelection(NO_SELECTION);
        }
    }
    
    protected void setStickerSelection(int selection) {
        if (stickerTable != null) { stickerTable.setSelection(selection); }
    }
    
    @Override
    public boolean hasEdits() {
        // Counts the StickerView children actually on the surface, not the entries in
        // stickerViews.
        return editingView != null && ViewUtil.getDirectChildrenOfType(editingView, StickerView.class).size() > 0;
    }
    
    @Override
    protected Task<ToolProcessingResult> processAsync(
            ViewTransformerLayout editingView, View toolView, CancellationToken cancellationToken) {
        // Hands the editing view passed in, not the field, to applyStickers inside an Async task.
        return Async.wrap(() -> applyStickers(editingView, cancellationToken));
    }
    
    /**
     * Runs the whole apply pass. The result is ERRORED (type 2) for a null layout, a missing
     * handler, or a failed draw or merge. It is CANCELLED if the token is set before the stickers
     * are merged, or at the final check when there are none, and COMPLETE otherwise.
     */
    final ToolProcessingResult applyStickers(ViewTransformerLayout layout, CancellationToken cancellationToken) {
        
        // Progress starts at 0 before any checks, so even an error path has reported this action.
        updateProgress(0, ACTION_STRING_RES_ID);
        
        ToolProcessingResult toolResult;
        if (layout == null) {
            toolResult = new ToolProcessingResult(new ErrorArgs(
                    2, "Editing view is null"));
        } else {
            
            Handler outsideHandler;
            // mainHandler is set when the object is built, so the layout's handler is used only if
            // that field is null.
            if (mainHandler != null) {
                outsideHandler = mainHandler;
            } else {
                outsideHandler = layout.getHandler();
            }
            
            if (outsideHandler == null) {
                toolResult = new ToolProcessingResult(new ErrorArgs(
                        2, "No handler available to acquire image from editingView"));
            } else {
                
                // A token cancelled before the loop skips every draw and merge, but the empty
                // bitmap is still created and recycled.
                boolean isCancelled = cancellationToken != null && cancellationToken.isCancellationRequested();
                
                ArrayList<View> stickers = ViewUtil.getDirectChildrenOfType(layout, StickerView.class);
                
                if (stickers.size() > 0) {
                    
                    int width = layout.getWidth();
                    int height = layout.getHeight();
                    
                    // Each sticker is drawn onto one ARGB_8888 bitmap sized to the layout; a new
                    // bitmap starts fully transparent, so only the stickers show in the merged
                    // layer.
                    Bitmap stickerAnnotationBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(stickerAnnotationBmp);
                    
                    // The token is checked again after each sticker, so a cancel stops drawing at
                    // the next iteration.
                    for (int i = 0; i < stickers.size() && !isCancelled; i++) {
                        StickerView sticker = (StickerView)stickers.get(i);
                        if (sticker.getSticker() != null) {
                            try {
                                sticker.drawSticker(canvas, true);
                            } catch (Throwable e) {
                                Log.e(TAG, "Could not draw sticker.", e);
                                // Returning here skips the recycle below and the final 100 percent
                                // report.
                                return new ToolProcessingResult(new ErrorArgs(
                                        2, "Could not draw sticker"));
                            }
                        }
                        isCancelled = cancellationToken != null && cancellationToken.isCancellationRequested();
                        if (!isCancelled) {
                            // Progress uses the index before it increments. With 4 stickers the
                            // reports are 0, 25, 50 and 75, and the final 100 comes after the
                            // loop.
                            updateProgress((i * 100) / stickers.size(), ACTION_STRING_RES_ID);
                        }
                    }
                    
                    if (!isCancelled) {
                        try {
                            // EVENT TRACKING
                            Dumbstruck.EventTracking().trackEvent("CreateStickersAdded");
                            // END EVENT TRACKING
                            
                            if (content.getMediaType() == 0) {
                                // The existing image comes first in the array and the sticker
                                // layer second, and the merge is done at the content's preferred
                                // photo size.
                                content.setGenAnnotationImage(
                                        MediaUtil.mergeImageLayers(
                                                content.getPreferredPhotoWidth(),
                                                content.getPreferredPhotoHeight(),
                                                new Bitmap[]{content.getGenAnnotationImage(),
                                                        stickerAnnotationBmp}));
                            } else if (content.getMediaType() == 1) {
                                content.setGenPhoto(
                                        MediaUtil.mergeImageLayers(
                                                content.getPreferredPhotoWidth(),
                                                content.getPreferredPhotoHeight(),
                                                new Bitmap[]{content.getGenPhoto(),
                                                        stickerAnnotationBmp}));
                            }
                            
                            // The thumbnail gets the same sticker layer at the preferred thumbnail
                            // size, whatever the media type.
                            content.setGenThumbnail(
                                    MediaUtil.mergeImageLayers(
                                            content.getPreferredThumbWidth(),
                                            content.getPreferredThumbHeight(),
                                            new Bitmap[]{content.getGenThumbnail(),
                                                    stickerAnnotationBmp}));
                            
                        } catch (Throwable e) {
                            Log.e(TAG, "Could not process photo.", e);
                            // A failure here may come after some setters have already stored
                            // merged images; returning early also skips the recycle.
                            return new ToolProcessingResult(new ErrorArgs(
                                    2, "Could not process photo"));
                        }
                    }
                    
                    try {
                        // The sticker layer is recycled only after every merge has read it; any
                        // error from recycling is ignored.
                        if (!stickerAnnotationBmp.isRecycled()) { stickerAnnotationBmp.recycle(); }
                    } catch (Throwable e) {}
                }
                
                // Merged stickers stay merged, so only a run that changed nothing can end cancelled.
                if (stickers.size() == 0) {
                    isCancelled = cancellationToken != null && cancellationToken.isCancellationRequested();
                }
                if (!isCancelled) {
                    updateProgress(100, ACTION_STRING_RES_ID);
                }
                
                // The shared COMPLETE and CANCELLED instances are returned, never new objects.
                toolResult = !isCancelled ? ToolProcessingResult.COMPLETE : ToolProcessingResult.CANCELLED;
            }
        }
        return toolResult;
    }
    
    @Override
    public String getToolName() {
        return toolName;
    }
    
    @Override
    public Drawable getToolIcon() {
        return icon;
    }
}
