/*
 * Holds the result of a caption edit session: whether it ended with return, fixed at construction,
 * plus a flag a handler may set later.
 */
package caption;

public class CaptionEditingEndedArgs {

    private final boolean endedWithReturn;
    /**
     * Stays false until setFocusedInputRemains is called.
     */
    private boolean focusedInputRemains;

    public CaptionEditingEndedArgs(boolean endedWithReturn) {
        this.endedWithReturn = endedWithReturn;
    }

    public boolean isEndedWithReturn() {
        return endedWithReturn;
    }

    public boolean isFocusedInputRemains() {
        return focusedInputRemains;
    }

    public void setFocusedInputRemains(boolean focusedInputRemains) {
        this.focusedInputRemains = focusedInputRemains;
    }
}
