/*
 * Contract for drawables that track whether they are cached and displayed.
 */
package drawable;

public interface RecyclingDrawable {

    public void setIsCached(boolean z);

    public void setIsDisplayed(boolean z);

    public boolean isCurrentlyDisplayed();
}
