package view.toolbar;

/**
 * Parent view implementors
 */
public interface ToolbarLayout {

    /**
     * @return the scroll range taken before nested scrolling when scrolling down
     */
    int getDownNestedPreScrollRange();

    /**
     * @return the full scroll range when scrolling down
     */
    int getDownNestedScrollRange();

}
