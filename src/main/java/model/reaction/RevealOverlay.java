/*
 * Integer codes for the icons and states of a reveal overlay, plus an argument object saying which
 * icon was clicked.
 */
package model.reaction;

public class RevealOverlay {
    public static final int ICON_REACT = 0;
    public static final int ICON_RECORD = 1;
    public static final int ICON_REVEAL = 2;

    public static final int STATE_CHOOSE = 0;
    public static final int STATE_RECORD = 1;
    public static final int STATE_REVEAL = 2;
    public static final int STATE_LOADING = 3;

    public static class IconClickedArgs {
        public int icon;
        public boolean deferAnimations;

        /**
         * deferAnimations stays false unless the caller sets it afterwards.
         */
        public IconClickedArgs(int icon) {
            this.icon = icon;
        }
    }
}
