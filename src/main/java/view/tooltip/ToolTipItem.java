/*
 * Describes one target for a tooltip, built through one of three static factories that fix how the
 * target is found (a resource id, a view id plus a component id, or a View object), then refined
 * with chainable setters for name, tooltip and condition flags. The flags form a bitmask whose
 * composite constants are unions of single bits, and equality is decided by the name alone.
 */
package view.tooltip;

import android.view.View;

public class ToolTipItem {
    public static final int FLAG_REQUIRE_NEVER_SHOWN = 1;
    public static final int FLAG_REQUIRE_FULL_GLOBAL_VISIBILITY = 128;
    public static final int FLAG_REQUIRE_PARTIAL_GLOBAL_VISIBILITY = 64;
    /**
     * Union of 64, 32, 16, 8 and 4, so it is FLAG_REQUIRE_VISIBLE_TO_USER with partial global
     * visibility (64) in place of full global visibility (128).
     */
    public static final int FLAG_REQUIRE_PARTIALLY_VISIBLE_TO_USER = 124;
    public static final int FLAG_REQUIRE_NON_EMPTY_TABLE = 1024;
    public static final int FLAG_REQUIRE_OPAQUE = 256;
    public static final int FLAG_REQUIRE_NOT_TRANSPARENT = 32;
    public static final int FLAG_REQUIRE_NOT_SCROLLING = 512;
    public static final int FLAG_REQUIRE_SIZE = 16;
    public static final int FLAG_REQUIRE_NOT_SHOWN_THIS_SESSION = 2;
    public static final int FLAG_REQUIRE_VISIBLE = 8;
    public static final int FLAG_REQUIRE_WINDOW_FOCUS = 4;
    /**
     * Union of 128, 32, 16, 8 and 4: full global visibility, not transparent, size, visible and
     * window focus.
     */
    public static final int FLAG_REQUIRE_VISIBLE_TO_USER = 188;
    public static final int FLAG_REQUIRE_MULTIPLE_ITEM_TABLE = 2048;
    /**
     * The type value matches the factory used: forViewId gives 0, forView gives 1 and
     * forComponentRendererId gives 2.
     */
    public static final int TYPE_COMPONENT_RENDERER_RES_ID = 2;
    public static final int TYPE_RES_ID = 0;
    public static final int TYPE_VIEW = 1;
    private final int componentId;
    /**
     * Default 189 is FLAG_REQUIRE_VISIBLE_TO_USER (188) plus FLAG_REQUIRE_NEVER_SHOWN (1).
     */
    private int flags = 189;
    private String name;
    private final int type;
    private ToolTip toolTip;
    private final View view;
    private final int viewId;

    private ToolTipItem(int viewId) {
        this.viewId = viewId;
        this.componentId = 0;
        this.type = 0;
        this.view = null;
    }

    private ToolTipItem(int viewId, int componentId) {
        this.viewId = viewId;
        this.componentId = componentId;
        this.type = 2;
        this.view = null;
    }

    private ToolTipItem(View view) {
        this.view = view;
        this.type = 1;
        this.viewId = 0;
        this.componentId = 0;
    }

    public static ToolTipItem forViewId(int viewId) {
        return new ToolTipItem(viewId);
    }

    public static ToolTipItem forComponentRendererId(int viewId, int componentId) {
        return new ToolTipItem(viewId, componentId);
    }

    public static ToolTipItem forView(View view) {
        return new ToolTipItem(view);
    }

    public ToolTipItem withName(String name) {
        this.name = name;
        return this;
    }

    public ToolTipItem withToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    /**
     * Replaces the whole mask, so the default bits are dropped; addFlags keeps them.
     */
    public ToolTipItem withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * A bitwise OR only sets bits, for example adding 512 to the default 189 gives 701; no method
     * clears a single bit.
     */
    public ToolTipItem addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public int getViewId() {
        return this.viewId;
    }

    public int getComponentId() {
        return this.componentId;
    }

    public View getView() {
        return this.view;
    }

    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public ToolTip getToolTip() {
        return this.toolTip;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Two items are equal when their names are equal and non-null, so an item with a null name
     * equals only itself. Any other argument is compared directly against the name, so an item
     * named "x" equals the String "x".
     */
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj instanceof ToolTipItem) {
            if (this.name == null || !this.name.equals(((ToolTipItem) obj).name)) {
                z = false;
            }
            return z;
        }
        if (this.name == null || !this.name.equals(obj)) {
            z = false;
        }
        return z;
    }

    public String toString() {
        return "name=" + this.name + "   type=" + this.type + "   flags=" + this.flags + "   viewId=" + this.viewId + "   componentId=" + this.componentId + "   view=" + this.view + "   toolTip=" + this.toolTip;
    }
}
