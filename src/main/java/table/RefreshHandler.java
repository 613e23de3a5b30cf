/*
 * Callback whose doRefresh performs a refresh and returns a Void Task.
 */
package table;

import threading.Task;

public interface RefreshHandler {
	Task<Void> doRefresh();
}
