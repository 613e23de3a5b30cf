/*
 * Provides the shared lifecycle for an editing tool that owns an editing view and a tool view.
 * init stores the content and either builds the views fresh or resets and reuses them, then drives
 * a state transition. process runs the subclass's processAsync inside a Task, routes the result to
 * the completion or error handler, and then clears the run's fields. updateProgress and
 * cancelProcessing only act during that run. setState maps state codes onto the activation and
 * processing hooks that subclasses override.
 */
package content.edit.tool;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

import content.StagedContent;

import lambda.Consumer;

import org.apache.commons.lang3.ObjectUtils;

import threading.Async;
import threading.CancellationToken;
import threading.CancellationTokenSource;
import threading.Task;

public abstract class BaseEditingTool<E extends View, T extends View> implements EditingTool {
    protected Context context;
    protected StagedContent content;

    protected T toolView;
    protected E editingView;

    protected int state;

    protected CancellationTokenSource cancellationSource;
    protected Consumer<ProgressArgs> progressCallback;
    protected ProgressArgs progressArgs;

    protected boolean isProcessing;

    @Override
    public void init(Context context, StagedContent content, int state){
        boolean isContextChanged = false;

        // ObjectUtils.notEqual handles null, so the first init with a non-null context counts as a
        // change and creates both views. Views are tied to the context they were built with, so a
        // new context rebuilds them instead of resetting them.
        if(ObjectUtils.notEqual(this.context, context)){
            this.context = context;
            isContextChanged = true;
        }

        this.content = content;

        if(editingView == null || isContextChanged){
            editingView = onCreateEditingView(context, content);
        }
        else {
            // The reset hooks may return a different instance, and whatever they return replaces
            // the field.
            editingView = onResetEditingView(content, editingView);
        }

        if(toolView == null || isContextChanged){
            toolView = onCreateToolView(context, content);
        }
        else {
            toolView = onResetToolView(content, toolView);
        }

        // This runs on every init, after both views exist.
        applyDependentProperties(editingView, toolView);

        // Setting state to -1 forces setState to see a change, so the hooks fire even when init
        // passes the same state as before.
        this.state = -1;
        setState(state);
    }

    protected abstract T onCreateToolView(Context context, StagedContent content);

    protected abstract E onCreateEditingView(Context context, StagedContent content);

    protected abstract T onResetToolView(StagedContent content, T toolView);

    protected abstract E onResetEditingView(StagedContent content, E editingView);

    protected void applyDependentProperties(E editingView, T toolView){

    }

    @Override
    public void process(Consumer<ProgressArgs> progressConsumer, Consumer<ErrorArgs> errorHandler, Runnable completionHandler){
        // The flag is set on the calling thread before the task starts, so a second call made
        // right away also throws IllegalStateException.
        throwIfProcessing();
        isProcessing = true;
        progressArgs = null;
        progressCallback = progressConsumer;
        cancellationSource = new CancellationTokenSource();

        Task.run(() -> {
            ToolProcessingResult result = Async.await(processAsync(editingView, toolView, cancellationSource.getToken()));

            // 0 = success, 1 = error
            if(result.getState() == 0) {
                // On success, the completion handler is skipped if cancellation was requested, but
                // on error the error handler runs regardless of cancellation. Any other state
                // calls neither handler, though the cleanup below still runs.
                if (completionHandler != null &&  // Make sure we didn't get cancelled
                        (cancellationSource == null || !cancellationSource.isCancellationRequested())) {
                    completionHandler.run();
                }
            }
            else if (result.getState() == 1) {
                if (errorHandler != null) {
                    errorHandler.accept(result.getErrorArgs());
                }
            }

            // Cleanup happens after the handlers, so isProcessing is still true while a handler
            // runs, and calling process from inside one throws.
            isProcessing = false;
            progressCallback = null;
            cancellationSource = null;
        });
    }

    protected abstract Task<ToolProcessingResult> processAsync(E editingView, T toolView, CancellationToken cancellationToken);

    protected void updateProgress(int progress, @StringRes int actionMessageRes){
        // This needs init to have run first, since a null context throws here.
        updateProgress(progress, context.getString(actionMessageRes));
    }

    protected void updateProgress(int progress, String actionMessage) {
        // Progress is reported only during a run that has a callback. One ProgressArgs is reused
        // and mutated for the whole run, so a consumer that keeps it sees later values, and
        // process nulls it at each start.
        if (isProcessing() && progressCallback != null) {
            if (progressArgs == null) {
                progressArgs = new ProgressArgs(progress, actionMessage);
            } else {
                progressArgs.setProgress(progress);
                progressArgs.setActionMessage(actionMessage);
            }

            progressCallback.accept(progressArgs);
        }
    }

    @Override
    public void cancelProcessing(){
        // This only signals the token, so processAsync must check it to stop. It does nothing when
        // no run is active.
        if(isProcessing) {
            if (cancellationSource != null) {
                cancellationSource.cancel();
            }
        }
    }

    protected void throwIfProcessing(){
        if(isProcessing()){
            throw new IllegalStateException("Tool is already processing");
        }
    }

    @Override
    public View getEditingView() {
        return editingView;
    }

    @Override
    public View getToolView() {
        return toolView;
    }

    @Override
    public boolean isProcessing() {
        return isProcessing;
    }

    // States: 0 = inactive, 1 = active, 2 = processing
    @Override
    public void setState(int state) {
        // Entering state 2 first calls onInactivated, then onEnterProcessState, and leaving 2
        // calls onExitProcessState before the new state's hook. For example, 1→2 calls
        // onInactivated then onEnterProcessState, and 2→1 calls onExitProcessState then
        // onActivated. An unchanged state calls nothing, and a code outside 0–2 only updates the
        // field.
        int oldState = this.state;

        if(oldState != state) {
            this.state = state;

            if(oldState == 2) {
                onExitProcessState(editingView, toolView);
            }

            if (state == 1) {
                onActivated(editingView, toolView);
            } else if (state == 0) {
                onInactivated(editingView, toolView);
            } else if (state == 2) {
                onInactivated(editingView, toolView);
                onEnterProcessState(editingView, toolView);
            }
        }
    }

    protected void onActivated(E editingView, T toolView){

    }

    protected void onInactivated(E editingView, T toolView){

    }

    protected void onEnterProcessState(E editingView, T toolView){

    }

    protected void onExitProcessState(E editingView, T toolView){

    }

    @Override
    public boolean showsGrid() {
        return false;
    }

    @Override
    public boolean hasEdits() {
        return true;
    }
}
