package model.dumbstruck;

/**
 * An interface that defines methods necessary for a type to support navigation from other pages.
 */
public interface Navigable {
    /**
     * Implementations open their own page; Message opens its conversation as a modal child.
     */
    void navigateTo();
}
