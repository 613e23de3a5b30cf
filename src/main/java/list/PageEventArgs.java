/*
 * Holds the result of a page load. A success records where the new items start and how many
 * arrived, and a failure keeps only its message.
 */
package list;

public class PageEventArgs
{
    public final boolean successful;
    public final String errorMessage;
    public final int newDataStart;
    public final int newDataCount;

    public PageEventArgs(int newDataStart, int newDataCount) {
        successful = true;
        errorMessage = null;

        this.newDataStart = newDataStart;
        this.newDataCount = newDataCount;
    }

    /**
     * On failure, both counts are set to -1 and successful is false.
     */
    public PageEventArgs(String errorMessage) {
        successful = false;
        this.errorMessage = errorMessage;

        newDataCount = -1;
        newDataStart = -1;
    }
}
