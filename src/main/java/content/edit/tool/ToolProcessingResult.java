/*
 * Carries the outcome of a tool's processing run as one of three int states, with error details
 * present only in the errored state. COMPLETE and CANCELLED are shared instances; any construction
 * that takes error details is always STATE_ERRORED.
 */
package content.edit.tool;

public class ToolProcessingResult {
    
    public static final int STATE_COMPLETE = 0;
    public static final int STATE_ERRORED = 1;
    public static final int STATE_CANCELLED = 2;
    
    private final int state;
    private final ErrorArgs errorArgs;
    
    public static final ToolProcessingResult COMPLETE = new ToolProcessingResult(STATE_COMPLETE);
    public static final ToolProcessingResult CANCELLED = new ToolProcessingResult(STATE_CANCELLED);
    
    public ToolProcessingResult(int state) {
        this.state = state;
        this.errorArgs = null;
    }
    
    public ToolProcessingResult(ErrorArgs errorArgs) {
        this.state = STATE_ERRORED;
        this.errorArgs = errorArgs;
    }
    
    /**
     * errorType goes into ErrorArgs and is separate from the STATE_* codes.
     */
    public ToolProcessingResult(int errorType, String errorMessage) {
        this(new ErrorArgs(errorType, errorMessage));
    }
    
    public int getState() { return state; }
    
    public ErrorArgs getErrorArgs() { return errorArgs; }
}
