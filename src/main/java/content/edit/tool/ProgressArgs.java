package content.edit.tool;

/**
 * Container for progress args of an editing tool.
 */

public class ProgressArgs {

    /**
     * Not range-checked; any int is stored as given.
     */
    private int progress;
    /**
     * May be null, as the empty constructor leaves it.
     */
    private String actionMessage;

    /**
     * Initializes a new empty {@link ProgressArgs} instance.
     */
    public ProgressArgs() {

    }

    /**
     * Initializes a new {@link ProgressArgs} instance.
     * @param progress progress percent
     * @param actionMessage progress action
     */
    public ProgressArgs(int progress, String actionMessage) {
        this.progress = progress;
        this.actionMessage = actionMessage;
    }

    /**
     * Gets the progress percent
     * @return percentage
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress percent
     * @param progress percentage
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Gets the action description.
     * @return action description.
     */
    public String getActionMessage() {
        return actionMessage;
    }

    /**
     * Sets the action description.
     * @param actionMessage action description.
     */
    public void setActionMessage(String actionMessage) {
        this.actionMessage = actionMessage;
    }
}
