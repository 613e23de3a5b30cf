/*
 * Contract for an editing tool: it is initialised with a context, content and state, then exposes
 * its editing and tool views, reports edits, and runs cancellable processing that reports
 * progress, errors and completion.
 */
package content.edit.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import content.StagedContent;

import lambda.Consumer;

public interface EditingTool {
	void init(Context context, StagedContent content, int state);
	View getEditingView();
	View getToolView();
	boolean showsGrid();
	boolean hasEdits();
	String getToolName();
	Drawable getToolIcon();
	void setState(int state);
	void process(Consumer<ProgressArgs> progressConsumer, Consumer<ErrorArgs> errorConsumer,
		Runnable completion);
	void cancelProcessing();
	boolean isProcessing();
}
