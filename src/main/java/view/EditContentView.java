/*
 * A custom Android view for editing staged content: an aspect-ratio editing area on top, a tab
 * strip of tool icons, and a tool panel below it that overlays an instruction text. Setting tool
 * classes builds or reuses EditingTool instances, and initTools gives each one the staged content
 * and places its views in the two areas. applyToolSelection then shows, enables and raises only
 * the selected tool. Processing runs the tools that have edits one after another through
 * callbacks, with a delayed progress dialog. Selection, processing, error and completion changes
 * are reported through events that the binding adapters forward to data-binding sources. Nearly
 * all state changes are routed through mainHandler, so they run on the main looper.
 */
package view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.StyleRes;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import content.StagedContent;
import content.edit.tool.CaptionTool;
import content.edit.tool.DrawTool;
import content.edit.tool.EditingTool;
import content.edit.tool.ErrorArgs;
import content.edit.tool.PhotoCropTool;
import content.edit.tool.ProgressArgs;

import event.Event;
import event.EventHandler;

import java.util.ArrayList;

import org.apache.commons.lang3.ObjectUtils;

import util.SpannableStringUtil;
import util.ThreadUtil;

/**
 * Field initializers such as mainHandler run after the LinearLayout super constructor and before
 * the constructor body, so the edit-mode calls at the end of the constructor can already post work
 * to the main handler.
 */
public class EditContentView extends LinearLayout {
    /**
     * Each binding adapter subscribes to one event and passes every event argument to the source's
     * fromTarget, so changes made inside the view flow back to the bound property.
     */
    @BindingAdapter("selectedToolToSource")
    public static void setSelectedToolToSource(EditContentView editContentView, final PropertyToSource<EditingTool> valueToSource) {
        editContentView.selectedToolChangedEvent.addInstance(editContentView, (sender, eventArgs) ->
                valueToSource.fromTarget(eventArgs));
    }
    @BindingAdapter("processingToSource")
    public static void setProcessingToSource(EditContentView editContentView, final PropertyToSource<Boolean> valueToSource) {
        editContentView.processingStateChangedEvent.addInstance(editContentView, (sender, eventArgs) ->
                valueToSource.fromTarget(eventArgs));
    }
    @BindingAdapter("processingErrorToSource")
    public static void setProcessingErrorToSource(EditContentView editContentView, final PropertyToSource<ErrorArgs> valueToSource) {
        editContentView.processingErrorChangedEvent.addInstance(editContentView, (sender, eventArgs) ->
                valueToSource.fromTarget(eventArgs));
    }
    @BindingAdapter("processingCompletedToSource")
    public static void setProcessingCompletedToSource(EditContentView editContentView, final PropertyToSource<Boolean> valueToSource) {
        editContentView.processingCompletedChangedEvent.addInstance(editContentView, (sender, eventArgs) ->
                valueToSource.fromTarget(eventArgs));
    }



    /**
     * Delay in milliseconds before the progress dialog is shown; processing that ends sooner
     * closes the dialog before it ever appears.
     */
    private static final int SHOW_TOOL_PROGRESS_DIALOG_DELAY = 500;

    /**
     * One background looper thread is shared by every instance; the static block starts it once,
     * when the class is loaded.
     */
    protected static final HandlerThread postProcessingThread;
    static {
        postProcessingThread = new HandlerThread("EditContentViewPostProcessingThread");
        postProcessingThread.start();
    }

    public EditContentView(Context context) {
        this(context, null);
    }
    public EditContentView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EditContentView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index 0 and 1 of the EditContentView styleable, and the current
        // field values act as defaults when an attribute is absent.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditContentView);
        try {
            gridStyle = a.getResourceId(0, gridStyle);
            autoSelectFirstTool = a.getBoolean(1, autoSelectFirstTool);
        } finally {
            a.recycle();
        }

        tools = new ArrayList<>();

        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // The tab view height comes from the theme's actionBarSize; without it the fallback is 48
        // dp, e.g. 96 px at density 2.0.
        int actionBarHeight;
        TypedArray actionBarHeightAttr = context.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        actionBarHeight = (int) actionBarHeightAttr.getDimension(0, density * 48);
        actionBarHeightAttr.recycle();

        // The first child of the vertical layout spans the full width; editingArea inside it gets
        // a width of 100 percent and an aspect ratio of 9/8 (1.125) through the container's own
        // layout info, with a height of 0 passed alongside.
        final AspectPercentRelativeLayout editingContainer = new AspectPercentRelativeLayout(context);
        addView(editingContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editingArea = new FrameLayout(context);
        final AspectPercentRelativeLayout.LayoutParams editingParams = new AspectPercentRelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        editingParams.getPercentLayoutInfo().widthPercent = 1.0f;
        editingParams.getAspectLayoutInfo().aspectRatio = 9f / 8f;
        editingContainer.addView(editingArea, editingParams);

        // A strip 64 dp tall holds the tab view centred vertically, e.g. 192 px at density 3.0.
        FrameLayout frame = new FrameLayout(context);
        {
            frame.setBackgroundColor(context.getResources().getColor(R.color.medium_grey));
            addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
        }
        tabView = new IconTabView(context);
        {
            FrameLayout.LayoutParams tabsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
            tabsParams.gravity = Gravity.CENTER;
            frame.addView(tabView, tabsParams);

            // Tab taps are routed to onTabSelected, which ignores them while processing is running
            // or requested.
            tabView.getTabSelectedEventHandler().addInstance(this, (sender, eventArgs) ->
                    onTabSelected((IconTabView) sender, (Integer) eventArgs));
        }

        // This frame has weight 1 and height 0, so it takes whatever height the editing container
        // and the tab strip leave over.
        frame = new FrameLayout(context);
        {
            frame.setBackgroundColor(getResources().getColor(R.color.dark_grey));

            LayoutParams toolContainerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            toolContainerParams.weight = 1;
            addView(frame, toolContainerParams);
        }
        instructionText = new TextView(context);
        {
            instructionText.setTextSize(16);
            instructionText.setTextColor(context.getResources().getColor(R.color.text_grey));
            instructionText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            // Adds 2 sp of extra spacing between lines, e.g. 4 px when scaledDensity is 2.0.
            instructionText.setLineSpacing(2 * scaledDensity, 1.0f);
            instructionText.setGravity(Gravity.CENTER);
            instructionText.setTextIsSelectable(false);
            instructionText.setEnabled(false);

            FrameLayout.LayoutParams instructionTextParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            frame.addView(instructionText, instructionTextParams);
        }
        // toolArea is added after instructionText, so it draws on top; while it is GONE, only the
        // instruction text shows.
        toolArea = new FrameLayout(context);
        {
            frame.addView(toolArea, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // In the layout editor preview, sample tool classes are set and the first tool is
        // selected; the list repeats one class on purpose, so the preview shows four tabs.
        if (isInEditMode()) {
            setToolClasses(new Class[] {PhotoCropTool.class, DrawTool.class, CaptionTool.class, PhotoCropTool.class });
            setSelectedTool(0);
        }
    }





    protected FrameLayout editingArea;
    protected FrameLayout toolArea;
    protected IconTabView tabView;
    protected ArrayList<EditingTool> tools;
    protected GridView editingGrid;
    protected TextView instructionText;

    protected StagedContent stagedContent;
    protected Class<? extends EditingTool>[] toolClasses;
    protected EditingTool selectedTool;
    protected boolean isProcessing;
    protected boolean processingCompleted;
    protected ErrorArgs processingError;
    /**
     * An outside request to process, kept apart from isProcessing; while it is true, tools stay
     * disabled and selection changes are blocked even before processing starts.
     */
    private boolean processRequested;

    private int gridStyle;
    private boolean autoSelectFirstTool;
    private float density;
    private float scaledDensity;

    /**
     * Each protected EventHandler is used to trigger, and the public Event field exposes the same
     * object, so outside code can subscribe to it.
     */
    protected EventHandler<EditContentView, Boolean> processingStateChangedEventHandler = new EventHandler<>();
    public Event<EditContentView, Boolean> processingStateChangedEvent = processingStateChangedEventHandler;
    protected EventHandler<EditContentView, ErrorArgs> processingErrorChangedEventHandler = new EventHandler<>();
    public Event<EditContentView, ErrorArgs> processingErrorChangedEvent = processingErrorChangedEventHandler;
    protected EventHandler<EditContentView, Boolean> processingCompletedChangedEventHandler = new EventHandler<>();
    public Event<EditContentView, Boolean> processingCompletedChangedEvent = processingCompletedChangedEventHandler;

    protected final EventHandler<EditContentView, EditingTool> selectedToolChangedEventHandler = new EventHandler<>();
    public static class SelectedToolChangedEvent extends Event<EditContentView, EditingTool> {
        @Override
        protected void trigger(EditContentView sender, EditingTool eventArgs) {
            super.trigger(sender, eventArgs);
        }
    }
    public final Event<EditContentView, EditingTool> selectedToolChangedEvent = selectedToolChangedEventHandler;

    /**
     * Replaces any existing grid with a new one. It is added last to editingArea, so it sits above
     * the views already there, and it is visible only when the selected tool reports showsGrid.
     */
    protected void createEditingGrid() {
        if (editingArea != null && editingGrid != null) {
            editingArea.removeView(editingGrid);
        }

        editingGrid = new GridView(getContext());
        // A style of 0 means none was set, so the grid keeps its own default.
        if (gridStyle != 0) {
            editingGrid.setGridStyle(gridStyle);
        }
        editingGrid.setVisibility(selectedTool != null &&
                selectedTool.showsGrid() ? View.VISIBLE : View.INVISIBLE);
        if (editingArea != null) {
            // -1 is MATCH_PARENT for both width and height.
            editingArea.addView(editingGrid, -1, -1);
        }
    }

    /**
     * Blocking taps while processing is running or requested keeps the selection fixed until the
     * tools are enabled again.
     */
    final void onTabSelected(IconTabView iconTabView, Integer index) {
        if (!isProcessing && !processRequested) {
            setSelectedTool(index);
        }
    }

    /**
     * Rebuilds the tool list from toolClasses in order. Instances already in the current list are
     * reused through findTool, so their state survives. A class that cannot be instantiated is
     * logged and skipped, so the list can be shorter than toolClasses.
     */
    private void createTools() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            ArrayList<EditingTool> newTools = new ArrayList<>();

            if (toolClasses != null) {
                for (int index = 0; index < toolClasses.length; index++) {
                    Class<? extends EditingTool> toolClass = toolClasses[index];
                    // findTool searches the old list, so the same class listed twice reuses a
                    // single existing instance for both entries, or makes two new instances if
                    // none existed.
                    EditingTool tool = findTool(toolClass);
                    if (tool == null) {
                        try {
                            tool = toolClass.newInstance();
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), "Could not instantiate tool class: " + (toolClass != null ? toolClass.getName() : "null"), e);
                        }
                    }
                    if (tool != null) {
                        newTools.add(tool);
                    }
                }
            }

            tools = newTools;

            // hide until tools are loaded/positioned
            toolArea.setVisibility(View.GONE);

            // Tool views must be placed in the areas before any selection is applied, since
            // applyToolSelection brings those views to the front.
            initTools();

            // The explicit applyToolSelection covers the case where tool 0 was already selected,
            // because setSelectedTool does nothing when the value is unchanged; clearing an old
            // selection applies and reports it through setSelectedTool.
            if (stagedContent != null && autoSelectFirstTool && tools != null && !tools.isEmpty()) {
                setSelectedTool(0);
                applyToolSelection();
            } else if (selectedTool != null) {
                setSelectedTool((EditingTool) null);
            } else {
                applyToolSelection();
            }
        });
    }
    /**
     * Gives every tool the current staged content, rebuilds the tabs in list order, and places
     * each tool's views in toolArea and editingArea.
     */
    private void initTools() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // Because the selection is cleared first, every tool is initialised with 0 here. The
            // clearing is applied and reported once the tools' views exist.
            EditingTool oldSelectedTool = selectedTool;
            selectedTool = null;
            tabView.removeAllTabs();

            for (EditingTool tool : tools) {
                tool.init(getContext(), stagedContent, tool == selectedTool ? 1 : 0);
                tabView.addTab(tool.getToolIcon());

                {
                    View view = tool.getToolView();
                    if (view != null) {
                        // Android refuses to add a view that already has a parent, so a view held
                        // by another container is detached first; a view already in the right area
                        // is left alone, which avoids adding it twice.
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != toolArea) {
                            if (parent != null) {
                                parent.removeView(view);
                            }
                            toolArea.addView(tool.getToolView());
                        }
                    }
                }
                {
                    View view = tool.getEditingView();
                    if (view != null) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != editingArea) {
                            if (parent != null) {
                                parent.removeView(tool.getEditingView());
                            }
                            editingArea.addView(view);
                        }
                    }
                }
            }

            // The grid is recreated after the tool views are added, so it lies above them in
            // z-order.
            createEditingGrid();
            updateInstructionText();
            // Applying with selectedTool now null hides toolArea and clears the selected tab, and
            // the event tells listeners that the previous selection is gone.
            if (oldSelectedTool != null) {
                applyToolSelection();
                selectedToolChangedEventHandler.trigger(this, null);
            }
        });
    }

    /**
     * With no staged content the instruction is blank; otherwise it names the content type and
     * contains an icon placed by SpannableStringUtil.
     */
    private void updateInstructionText() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (stagedContent != null) {
                // Media type 1 chooses the photo string; any other value chooses the video string.
                final int contentTypeId = stagedContent.getMediaType() == 1 ? R.string.photo : R.string.video;
                final String contentType = getResources().getString(contentTypeId);
                SpannableString instructionStr = SpannableStringUtil.format(
                        String.format(getResources().getString(R.string.edit_content_instruction), contentType),
                        SpannableStringUtil.createIconReplacement(getContext(), R.drawable_2.next_blue, 11));
                instructionText.setText(instructionStr);
            } else {
                instructionText.setText("");
            }
        });
    }

    /**
     * Makes the tool views match selectedTool and the processing flags: the selected tool is
     * raised, enabled and set to state 1, and every other tool is disabled.
     */
    private void applyToolSelection() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            final boolean processing = isProcessing || processRequested;
            boolean foundSelectedTool = false;
            for (int index = 0; index < tools.size(); index++) {
                final EditingTool tool = tools.get(index);
                // During processing, no tool counts as selected, so all tools take the disabled
                // branch. foundSelectedTool ensures that only the first list entry matching
                // selectedTool gets the selected treatment.
                if (processing || tool != selectedTool || foundSelectedTool) {
                    // Disabled tools get state 0 while idle and state 2 while processing is
                    // running or requested.
                    tool.setState(!isProcessing && !processRequested ? 0 : 2);
                    toolArea.bringChildToFront(tool.getToolView());
                    editingArea.bringChildToFront(tool.getEditingView());
                    tool.getToolView().setEnabled(false);
                    tool.getEditingView().setEnabled(false);
                } else {
                    foundSelectedTool = true;
                    tool.setState(1);
                    tabView.setSelectedTab(index);
                }
            }

            // The selected tool's views are raised after the loop, so they end up above every
            // other tool's views, and the grid is raised above them in turn.
            if (foundSelectedTool) {
                toolArea.bringChildToFront(selectedTool.getToolView());
                editingArea.bringChildToFront(selectedTool.getEditingView());

                if (selectedTool.showsGrid()) {
                    if (editingGrid != null) {
                        editingArea.bringChildToFront(editingGrid);
                    } else {
                        createEditingGrid();
                    }

                    editingGrid.setVisibility(View.VISIBLE);
                } else if (editingGrid != null) {
                    editingGrid.setVisibility(View.INVISIBLE);
                }
                selectedTool.getToolView().setEnabled(true);
                selectedTool.getEditingView().setEnabled(true);

                toolArea.setVisibility(View.VISIBLE);
            } else {
                // During processing the selection is kept, so it returns once processing ends.
                // Example: with DrawTool selected and processRequested true, every tool gets state
                // 2, the tab shows -1 and toolArea is GONE, while selectedTool stays DrawTool.
                if (!processing) {
                    selectedTool = null;
                }
                tabView.setSelectedTab(-1);
                toolArea.setVisibility(View.GONE);

                if (editingGrid != null) {
                    editingGrid.setVisibility(View.INVISIBLE);
                }
            }

            toolArea.requestLayout();
            toolArea.invalidate();
            editingArea.requestLayout();
            editingArea.invalidate();
        });
    }
    /**
     * Any index outside the list, including -1, clears the selection; e.g. with three tools, index
     * 3 selects null.
     */
    public void setSelectedTool(int index) {
        if (index >= 0 && index < tools.size()) {
            setSelectedTool(tools.get(index));
        } else {
            setSelectedTool((EditingTool) null);
        }
    }
    public void setSelectedTool(Class<? extends EditingTool> toolClass) {
        setSelectedTool(findTool(toolClass));
    }
    /**
     * Matches by exact class, so a subclass of toolClass is not found; returns the first matching
     * tool, or null for a null class.
     */
    public EditingTool findTool(Class<? extends EditingTool> toolClass) {
        if (toolClass != null) {
            for (EditingTool tool : tools) {
                if (tool.getClass().equals(toolClass)) {
                    return tool;
                }
            }
        }
        return null;
    }

    protected EditingTool toolBeingProcessed;
    protected ProgressDialog toolProgressDialog;

    /**
     * Starts sequential processing on the main thread unless it is already running or there are no
     * tools. The error is cleared and completion reset first, so listeners see a fresh run.
     */
    public void processTools() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (!isProcessing && tools != null && tools.size() != 0) {
                setProcessing(true);
                setProcessingError(null);
                setProcessingCompleted(false);

                instructionText.setText("");

                // When the run comes from setProcessRequested, that method has already applied the
                // disabled state.
                if (!processRequested) {
                    applyToolSelection();
                }

                // find first tool with edits
                EditingTool editingTool = null;
                // The candidate is replaced only while it has no edits, so the first tool with
                // edits wins. Example: [A without edits, B with edits, C with edits] gives B. If
                // none has edits, the last tool is left and the check below completes at once.
                for (int index = 0; index < tools.size(); index++) {
                    if (editingTool == null || !editingTool.hasEdits()) {
                        editingTool = tools.get(index);
                    }
                }

                if (editingTool != null && editingTool.hasEdits()) {
                    showToolProgressDialog();

                    // toolBeingProcessed is recorded so that the finish callback can find where to
                    // continue and cancelProcessing can reach the running tool.
                    toolBeingProcessed = editingTool;
                    editingTool.process((progress) -> onToolProgress((ProgressArgs) progress),
                            (error) -> onToolError((ErrorArgs) error),
                            () -> onToolProcessingFinished());
                } else {
                    processingCompleted();
                }
            }
        });
    }

    /**
     * Called from the running tool's progress callback; it only updates the dialog.
     */
    final void onToolProgress(ProgressArgs progressArgs) {
        updateDialogProgress(progressArgs.getProgress(), progressArgs.getActionMessage());
    }
    /**
     * On error the run stops without completion. The error stays set, and the processing flags,
     * tool selection, instruction text and dialog return to their idle state.
     */
    final void onToolError(ErrorArgs error) {
        setProcessingError(error);
        resetProcessingData();
        updateInstructionText();
        closeToolProgressDialog();
    }
    /**
     * Continues the chain after a tool finishes, starting at the next index and using the same
     * first-with-edits scan as processTools.
     */
    final void onToolProcessingFinished() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            EditingTool editingTool = toolBeingProcessed;
            // The list is copied into a local at the start, so the scan below runs over the list
            // that was current when this task ran.
            ArrayList<EditingTool> tools = this.tools;
            // A value of -1 switches the dialog to indeterminate while the next step is chosen.
            updateDialogProgress(-1, getResources().getString(R.string.content_processing_progress_indeterminate_message));

            if (tools != null && editingTool != null) {
                // processing finished, see if next tool needs processing
                int nextToolIndex = tools.indexOf(editingTool) + 1;
                EditingTool nextTool = null;
                // Example: [A with edits, B without edits, C with edits] after A finishes starts
                // at index 1, passes over B and processes C. If the finished tool is no longer in
                // the list, indexOf gives -1 and the scan starts at index 0.
                while (nextToolIndex < tools.size()) {
                    if (nextTool == null || !nextTool.hasEdits()) {
                        nextTool = tools.get(nextToolIndex);
                    }
                    nextToolIndex++;
                }

                if (nextTool != null && nextTool.hasEdits()) {
                    toolBeingProcessed = nextTool;
                    nextTool.process(
                            (progress) -> onToolProgress((ProgressArgs) progress),
                            (error) -> onToolError((ErrorArgs) error),
                            () -> onToolProcessingFinished()
                    );
                } else {
                    processingCompleted();
                }
            }
        });
    }
    /**
     * Has an effect only while isProcessing is true; processRequested is left as it is, so a
     * caller that sets it to false handles that flag.
     */
    public void cancelProcessing() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (isProcessing) {
                if (toolBeingProcessed != null) {
                    toolBeingProcessed.cancelProcessing();
                }
                resetProcessingData();
                updateInstructionText();
                closeToolProgressDialog();
            }
        });
    }

    /**
     * Bound to the main looper, so every task posted through it touches the views on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final Handler postProcessingHandler = !isInEditMode() ? new Handler(postProcessingThread.getLooper()) : null;

    /**
     * Clears the running tool and reports the end of processing; the selection is restored only
     * when no request is pending, since a pending request keeps the tools disabled.
     */
    private void resetProcessingData() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            toolBeingProcessed = null;
            setProcessing(false);
            if (!processRequested) {
                applyToolSelection();
            }
        });
    }
    private void processingCompleted() {
        // Runs on the main thread. The completed flag and its event come before
        // resetProcessingData, so listeners see completion before the processing state turns
        // false.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            setProcessingCompleted(true);
            closeToolProgressDialog();
            resetProcessingData();
        });
    }

    /**
     * Replaces any open dialog with a new one, which starts indeterminate on a 0 to 100 scale.
     */
    protected void showToolProgressDialog() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (toolProgressDialog != null) {
                closeToolProgressDialog();
            }

            Context context = getContext();
            // A dialog is built only when the view's context is an Activity; in any other context,
            // processing runs with no dialog.
            if (context instanceof Activity) {
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle(R.string.content_processing_progress_title);
                progressDialog.setMessage(getResources().getString(R.string.content_processing_progress_indeterminate_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);

                // Stored before the delayed show, so a close within the 500 ms delay sets the
                // field to null and the dialog is never shown.
                toolProgressDialog = progressDialog;

                // show the dialog only after a short delay, if it is still open by then
                mainHandler.postDelayed(() -> {
                    if (toolProgressDialog != null) {
                        toolProgressDialog.show();
                    }
                }, SHOW_TOOL_PROGRESS_DIALOG_DELAY);
            }
        });
    }
    /**
     * The field is cleared before dismiss, so the delayed show and any later progress updates see
     * no dialog.
     */
    protected void closeToolProgressDialog() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            ProgressDialog progressDialog = toolProgressDialog;
            if (progressDialog != null) {
                toolProgressDialog = null;
                progressDialog.dismiss();
            }
        });
    }
    /**
     * A negative progress makes the dialog indeterminate with its bar at 0; e.g. -1 gives
     * setProgress(0) and indeterminate true, while 40 shows 40 of 100.
     */
    protected void updateDialogProgress(int progress, CharSequence actionMessage) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            ProgressDialog progressDialog = toolProgressDialog;
            if (progressDialog != null) {
                progressDialog.setMessage(actionMessage);
                progressDialog.setProgress(Math.max(progress, 0));
                progressDialog.setIndeterminate(progress < 0);
            }
        });
    }
    protected void updateDialogProgress(int progress) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            ProgressDialog progressDialog = toolProgressDialog;
            if (progressDialog != null) {
                progressDialog.setProgress(Math.max(progress, 0));
                progressDialog.setIndeterminate(progress < 0);
            }
        });
    }

    public StagedContent getStagedContent() {
        return stagedContent;
    }
    /**
     * ObjectUtils.notEqual handles null on either side, so clearing the content or setting it the
     * first time also reinitialises the tools.
     */
    public void setStagedContent(StagedContent stagedContent) {
        if (ObjectUtils.notEqual(this.stagedContent, stagedContent)) {
            this.stagedContent = stagedContent;
            initTools();
            // Tool 0 is applied explicitly, since setSelectedTool does nothing when tool 0 is
            // already selected.
            if (autoSelectFirstTool && tools != null && !tools.isEmpty()) {
                setSelectedTool(0);
                applyToolSelection();
            }
        }
    }

    public FrameLayout getEditingArea() { return editingArea; }
    public FrameLayout getToolArea() { return toolArea; }
    public IconTabView getTabView() { return tabView; }

    public Class<? extends EditingTool>[] getToolClasses() { return toolClasses; }
    /**
     * Compared by reference, so changing entries inside the same array does not rebuild the tools;
     * a new array must be passed.
     */
    public void setToolClasses(Class<? extends EditingTool>[] tools) {
        if (this.toolClasses != tools) {
            this.toolClasses = tools;
            createTools();
        }
    }
    /**
     * Returns a copy, so callers cannot add or remove entries in the view's own list.
     */
    public ArrayList<EditingTool> getTools() {
        return new ArrayList<>(tools);
    }
    public EditingTool getSelectedTool() { return selectedTool; }
    /**
     * Compared by reference; on a change the views are updated before listeners receive the new
     * tool.
     */
    public void setSelectedTool(EditingTool selectedTool) {
        if (this.selectedTool != selectedTool) {
            this.selectedTool = selectedTool;
            applyToolSelection();
            selectedToolChangedEventHandler.trigger(this, this.selectedTool);
        }
    }

    public boolean isProcessing() { return isProcessing; }
    /**
     * The setters for processing, error and completion fire their event only on an actual change;
     * the error is compared by reference.
     */
    protected void setProcessing(boolean processing) {
        if (isProcessing != processing) {
            isProcessing = processing;
            processingStateChangedEventHandler.trigger(this, processing);
        }
    }

    public ErrorArgs getProcessingError() { return processingError; }
    protected void setProcessingError(ErrorArgs processingError) {
        if (this.processingError != processingError) {
            this.processingError = processingError;
            processingErrorChangedEventHandler.trigger(this, processingError);
        }
    }

    public boolean isProcessingCompleted() { return processingCompleted; }
    protected void setProcessingCompleted(boolean processingCompleted) {
        if (this.processingCompleted != processingCompleted) {
            this.processingCompleted = processingCompleted;
            processingCompletedChangedEventHandler.trigger(this, processingCompleted);
        }
    }

    public boolean isProcessRequested() { return processRequested; }
    /**
     * Setting true disables the tools and then starts processing; setting false cancels any
     * running work and then restores the selected tool's views.
     */
    public void setProcessRequested(boolean processRequested) {
        if (this.processRequested != processRequested) {
            this.processRequested = processRequested;
            if (processRequested) {
                applyToolSelection();
                processTools();
            } else {
                cancelProcessing();
                applyToolSelection();
            }
        }
    }

    public EditingTool getToolBeingProcessed() { return toolBeingProcessed; }

    @StyleRes
    public int getGridStyle() { return gridStyle; }
    /**
     * An existing grid takes the new style at once, and grids created later receive it in
     * createEditingGrid.
     */
    public void setGridStyle(@StyleRes int gridStyle) {
        if (this.gridStyle != gridStyle) {
            this.gridStyle = gridStyle;
            if (editingGrid != null) {
                editingGrid.setGridStyle(gridStyle);
            }
        }
    }

    public boolean isAutoSelectFirstTool() { return autoSelectFirstTool; }
    /**
     * Only later calls to createTools or setStagedContent read this flag; the current selection is
     * not changed.
     */
    public void setAutoSelectFirstTool(boolean autoSelectFirstTool) {
        this.autoSelectFirstTool = autoSelectFirstTool;
    }
}
