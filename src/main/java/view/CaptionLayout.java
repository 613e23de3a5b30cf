/*
 * Hosts caption views in a frame where the user can drag them, tap one to edit it, and pick left,
 * center or right justification from a tab strip shown on a tinted overlay while editing. Touches
 * from onInterceptTouchEvent and onTouchEvent both go through onTouch, which picks the view under
 * the finger, moves it by translation once a drag passes the slop, and on release begins or ends
 * editing. When editing begins or ends, resolveChildMovement folds that translation into the
 * child's LayoutParams, and onLayout then places the child from those stored values instead of
 * gravity. Children carry a group id, and setActiveGroup shows only that group and the
 * always-shown group. Editing-began and editing-ended events, subscribed in addView, keep
 * editingCaption, the overlay and the tabs in step.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import caption.CaptionEditingEndedArgs;
import caption.EditableCaption;

import com.evdevo.dumbstruck.R;

import drawable.BitmapColorFilterStateDrawable;

import util.MathUtils;
import util.ThreadUtil;
import util.ViewUtil;

public class CaptionLayout extends FrameLayout {

	/**
	 * Distance a finger must travel before a caption follows it, and the largest movement still
	 * counted as a tap on empty space; the constructor turns it into pixels once.
	 */
	protected static final float DRAG_SLOP_DP = 10f;
	
	/**
	 * Size of the justify strip; its real height is this plus the padding on both sides, as
	 * computed in createOverlay.
	 */
	protected static final float JUSTIFY_TABS_WIDTH_DP = 180f;
	protected static final float JUSTIFY_TABS_HEIGHT_DP = 15f;
	protected static final float JUSTIFY_TABS_TOP_MARGIN_DP = 10f;
	protected static final float JUSTIFY_TABS_PADDING_DP = 10f;
	
	/**
	 * Used by onLayout when a child's gravity is still -1, the unset value of
	 * FrameLayout.LayoutParams.
	 */
	protected static final int DEFAULT_CHILD_GRAVITY = Gravity.TOP | Gravity.START;
		
    /**
     * Per-child state: besides the group id and the flags read from XML, it records where a
     * caption was dragged to and along which axes, the lowest top it may take, its current justify
     * value and the width saved while editing widens it.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

    	/**
    	 * Same value as the default groupId, so a child with no group id stays visible whichever
    	 * group is active.
    	 */
    	public static final int ALWAYS_SHOW_GROUP = -1;
    	
        /**
         * These values follow the order in which createOverlay adds the left, center and right
         * tabs, so a selected tab index is passed straight to setJustify.
         */
        protected static final int JUSTIFY_LEFT = 0;
        protected static final int JUSTIFY_CENTER = 1;
        protected static final int JUSTIFY_RIGHT = 2;
    	
    	private int groupId = -1;
    	private boolean canMove;
    	private boolean canJustify;
    	/**
    	 * isMoved is true when either axis has a stored position; isMovedX and isMovedY tell
    	 * onLayout which axes take movedX and movedY instead of gravity.
    	 */
    	private boolean isMoved;
    	private int movedX;
    	private int movedY;
    	private boolean isMovedX;
    	private boolean isMovedY;
    	/**
    	 * Lowest top allowed: onLayout raises the child to it and the drag bounds respect it.
    	 * beginEditing sets it to 65dp for a justifiable caption to clear the tab strip, and
    	 * endEditing sets it back to 0.
    	 */
    	private int minY;
    	private int justify;
    	/**
    	 * The layout width from before editing widened the child to MATCH_PARENT, kept until
    	 * restoreWidth puts it back.
    	 */
    	private boolean isWidthPreserved;
    	private int preservedWidth;
    	
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            final TypedValue value = new TypedValue();
            // Only attributes present in the XML are visited, so the others keep the field
            // defaults: groupId -1 and both flags false.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptionLayoutParams, 0, 0);
            int attr, count = a.getIndexCount();
            
            for (int i = 0; i < count; i++) {
                attr = a.getIndex(i);
                a.getValue(attr, value);
                switch (attr) {
                	// The group id may be given as a resource reference such as an id, or as a
                	// plain integer; both are stored as an int. A reference comes resolved (an id to
                	// its empty value), so its resource id tells it apart.
                	case R.styleable.CaptionLayoutParams_android_groupId:
                        if (value.resourceId != 0 || value.type == TypedValue.TYPE_REFERENCE || value.type == TypedValue.TYPE_ATTRIBUTE || value.type == TypedValue.TYPE_NULL) {
                            setGroupId(a.getResourceId(attr, groupId));
                        } else {
                            setGroupId(a.getInt(attr, groupId));
                        }
                        break;
                    case R.styleable.CaptionLayoutParams_canMove:
                    	this.setCanMove(a.getBoolean(attr, canMove));
                    	break;
                    case R.styleable.CaptionLayoutParams_canJustify:
                    	this.setCanJustify(a.getBoolean(attr, canJustify));
                    	break;
                }
            }
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
        
        /**
         * Reads the justification from the TextView's own text gravity when the child is one, else
         * from the layout gravity, resolving START and END against the layout direction. For
         * example END in a left-to-right layout becomes RIGHT and gives JUSTIFY_RIGHT; anything
         * other than right or center gives JUSTIFY_LEFT.
         */
        private int detectJustify(View child) {
    		int horizontalGravity;
    		int returnVal;
        	if (!(child instanceof TextView))
        		horizontalGravity = gravity;
    		else 
    			horizontalGravity = ((TextView)child).getGravity(); 
    		horizontalGravity = Gravity.getAbsoluteGravity(horizontalGravity, this.getLayoutDirection());
    		horizontalGravity = horizontalGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    		if (horizontalGravity == Gravity.RIGHT)
    			returnVal = JUSTIFY_RIGHT;
    		else if (horizontalGravity == Gravity.CENTER_HORIZONTAL)
    			returnVal = JUSTIFY_CENTER;
    		else
    			returnVal = JUSTIFY_LEFT;
    		return returnVal;
        }
        
		/**
		 * Returns false and changes nothing when justifying is off, the value is unchanged or the
		 * child is null. Otherwise it swaps only the horizontal part of both the layout gravity
		 * and the text gravity, keeping their vertical parts; true tells the caller a relayout is
		 * needed.
		 */
		private boolean setJustify(View child, int justify) {
            if (!canJustify || this.justify == justify || child == null)
            	return false;
			
			int vertGravity = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
			
			TextView tv = null;
			if (child instanceof TextView)
				tv = (TextView)child;
			int childVertGravity = 0;
			if (tv != null)
				childVertGravity = tv.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			
			// Clearing movedX hands horizontal placement back to gravity in onLayout. The child
			// stays "moved" only if it was moved vertically.
			movedX = 0;
			isMovedX = false;
			isMoved = isMovedY;
			
			if (justify == JUSTIFY_LEFT) {
				this.gravity = (vertGravity) | Gravity.LEFT;
				if (tv != null)
					tv.setGravity(childVertGravity | Gravity.LEFT);
			} else if (justify == JUSTIFY_CENTER) {
				this.gravity = (vertGravity) | Gravity.CENTER_HORIZONTAL;
				if (tv != null)
					tv.setGravity(childVertGravity | Gravity.CENTER_HORIZONTAL);
			} else if (justify == JUSTIFY_RIGHT) {
				this.gravity = (vertGravity) | Gravity.RIGHT;
				if (tv != null)
					tv.setGravity(childVertGravity | Gravity.RIGHT);
			}
			this.justify = justify;
			return true;
        }

        /**
         * Saves the width only on the first call, so calling again while editing keeps the
         * original and not MATCH_PARENT. The argument is stored as the new width; for example
         * WRAP_CONTENT (-2) is saved, width becomes MATCH_PARENT (-1), and the call returns true.
         */
        private boolean preserveWidth(int widthMeasureSpec) {
        	boolean anyChanged = false;
        	
        	int prevWidth = this.width;
        	
        	if (!isWidthPreserved) {
        		preservedWidth = this.width;
        		isWidthPreserved = true;
        	}
    		this.width = widthMeasureSpec;
    		anyChanged |= (widthMeasureSpec != prevWidth);
   			return anyChanged;        	
        }
        
        /**
         * Puts back the saved width if one was saved and clears the flag; returns true only when
         * the width actually changed, so calling it with nothing saved returns false.
         */
        private boolean restoreWidth() {
        	boolean anyChanged = false;
        	int prevWidth = this.width;
        	if (isWidthPreserved) {
        		if (this.width != preservedWidth) {
            		anyChanged = true;
        			this.width = preservedWidth;
        		}
        	}
			isWidthPreserved = false;
        	anyChanged |= this.width != prevWidth;
        	return anyChanged;
        }
        
        
        //Property getter/setters
        
        public int getGroupId() {
        	return groupId;
        }
        public void setGroupId(int groupId) {
        	this.groupId = groupId;
        }
        
        public boolean getCanMove() { return this.canMove; }
        public void setCanMove(boolean canMove) { this.canMove = canMove; }
        
        public boolean getCanJustify() {
        	return canJustify;
        }
        public void setCanJustify(boolean canJustify) {
        	this.canJustify = canJustify;
        }
        
    }
	
	/**
	 * Caption now being edited, set by its editing-began event and cleared when editing ends or a
	 * group is activated; null when none is.
	 */
	private EditableCaption editingCaption;

	/**
	 * Full-size layer created in the constructor, before any XML child is added, so captions added
	 * later sit above it; it carries the justify tabs.
	 */
	private FrameLayout editingOverlay;
	
	private IconTabView justifyTabs;
	
	/**
	 * A drag sets translation to the start translation plus the finger's travel since
	 * draggingStartX/Y; touchStartX/Y keep where the gesture began for the tap test on release.
	 */
	private float draggingStartX;
	private float draggingStartY; 
	private float draggingStartTransX;
	private float draggingStartTransY;
	private boolean isDragging;
	private float touchStartX;
	private float touchStartY;
	private float density;
	private float dragSlopPx;
	/**
	 * View picked under the finger on down, or on the first move that reaches a caption; kept for
	 * the rest of the gesture.
	 */
	private View touchView;
	
	private int activeGroup = LayoutParams.ALWAYS_SHOW_GROUP;

	/**
	 * clearAllCaptionText hands its work to this handler on the main looper, the thread that may
	 * change views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public CaptionLayout(Context context) {
		this (context, null);
	}
	
	public CaptionLayout(Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}
	
	@SuppressWarnings("WeakerAccess")
	public CaptionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// density must be set before createOverlay, which sizes the tab strip with it.
		this.density = context.getResources().getDisplayMetrics().density;
		this.dragSlopPx = DRAG_SLOP_DP * density;
		
		this.createOverlay(context);
	
		TypedValue value = new TypedValue();
		// Same reference-or-integer reading as the child group id, giving the group shown at
		// start.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CaptionLayout, defStyle, 0);
		int index, count = ta.getIndexCount();
		for (int i = 0; i < count; i++) {
			index = ta.getIndex(i);
			ta.getValue(index, value);
			switch (index) {
				case R.styleable.CaptionLayout_android_activeGroup:
					if (value.resourceId != 0 || value.type == TypedValue.TYPE_REFERENCE || value.type == TypedValue.TYPE_ATTRIBUTE || value.type == TypedValue.TYPE_NULL) {
						this.setActiveGroup(ta.getResourceId(index, activeGroup));
					} else {
						this.setActiveGroup(ta.getInt(index, activeGroup));
					}
					break;
			}
		}
		ta.recycle();
		
		// The overlay is the only child yet; children inflated later get group visibility in
		// addView instead.
		this.activateGroup();
		
	}
	
	/**
	 * Builds the overlay and the justify strip inside it. With density 2 the padding is 20px, the
	 * strip is 20+30+20 = 70px high and 360px wide, with a 20px top margin.
	 */
	private void createOverlay(Context context) {
		editingOverlay = new FrameLayout(context);
		editingOverlay.setVisibility(GONE);
		editingOverlay.setBackgroundColor(this.getResources().getColor(R.color.caption_editing_overlay));
		this.addView(editingOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		float topMargin = JUSTIFY_TABS_TOP_MARGIN_DP * density;
		int padding = Math.round(JUSTIFY_TABS_PADDING_DP * density);
		float height = padding + (JUSTIFY_TABS_HEIGHT_DP * density) + padding;
		float width = JUSTIFY_TABS_WIDTH_DP * density;
		
		
		justifyTabs = new IconTabView(context);
		// In the layout editor the icons are built without color filters. At run time the first
		// filter adds full white, so the icon draws white, and the second adds the medium_grey
		// color.
		if (isInEditMode()) {
			BitmapColorFilterStateDrawable iconDrawable = BitmapColorFilterStateDrawable.create(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.justify_left), null, null, null);
			justifyTabs.addTab(iconDrawable, ScaleType.CENTER, padding);
            iconDrawable = BitmapColorFilterStateDrawable.create(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.justify_center), null, null, null);
			justifyTabs.addTab(iconDrawable, ScaleType.CENTER, padding);
			iconDrawable = BitmapColorFilterStateDrawable.create(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.justify_right), null, null, null);
			justifyTabs.addTab(iconDrawable, ScaleType.CENTER, padding);
		} else {
            BitmapColorFilterStateDrawable iconDrawable = BitmapColorFilterStateDrawable.create(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.justify_left), new LightingColorFilter(0xffffffff, 0xffffffff), new LightingColorFilter(0xffffffff, context.getResources().getColor(R.color.medium_grey)), null);
			justifyTabs.addTab(iconDrawable, ScaleType.CENTER, padding);
            iconDrawable = BitmapColorFilterStateDrawable.create(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.justify_center), new LightingColorFilter(0xffffffff, 0xffffffff), new LightingColorFilter(0xffffffff, context.getResources().getColor(R.color.medium_grey)), null);
			justifyTabs.addTab(iconDrawable, ScaleType.CENTER, padding);
            iconDrawable = BitmapColorFilterStateDrawable.create(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.justify_right), new LightingColorFilter(0xffffffff, 0xffffffff), new LightingColorFilter(0xffffffff, context.getResources().getColor(R.color.medium_grey)), null);
			justifyTabs.addTab(iconDrawable, ScaleType.CENTER, padding);
		}
		
		FrameLayout.LayoutParams justifyLayoutParams = new FrameLayout.LayoutParams((int)width, (int)height);
		justifyLayoutParams.topMargin = (int)topMargin;
		justifyLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		// Tab choices come back through justifyTabSelected; the handler is keyed on this layout.
		justifyTabs.tabSelectedEventHandler.addInstance(this, (o, arg) -> justifyTabSelected((IconTabView)o, (Integer)arg));
		// The strip stays hidden until onEditingBegan shows it for a justifiable caption.
		justifyTabs.setVisibility(GONE);
		justifyTabs.setBackgroundColor(Color.TRANSPARENT);
		editingOverlay.addView(justifyTabs, justifyLayoutParams);
	}
	
	/**
	 * Ignored when no caption view is being edited. When setJustify reports a change, any leftover
	 * horizontal translation is cleared so the gravity-based left from onLayout is not offset, and
	 * layout is requested. The tab is then reselected from the stored value, so a choice that did
	 * not take effect, as when justifying is off, snaps back.
	 */
	final void justifyTabSelected(IconTabView iconTabView, Integer selectedTab) {
		if (editingCaption == null || !(editingCaption instanceof View))
			return;
		View editingView = (View)editingCaption;
		LayoutParams layoutParams = (LayoutParams)editingView.getLayoutParams();
		if (layoutParams.setJustify(editingView, selectedTab)) {
			editingView.setTranslationX(0);
			this.requestLayout();
		}
		iconTabView.setSelectedTab(layoutParams.justify);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Acts only on a real change: disabling first ends the current edit, then every caption's
		// editing-active state follows enabled.
		boolean changed = (isEnabled() != enabled);
		super.setEnabled(enabled);
		
		if (changed) {
			if (!enabled) {
				this.endEditing();
			}
			
			View child;
			for (int i = 0; i < this.getChildCount(); i++) {
				child = this.getChildAt(i);
				if (child instanceof EditableCaption)
					((EditableCaption)child).setEditingActive(enabled);
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Running onTouch here lets the layout claim a gesture before the child under the finger
		// sees it; once this returns true, later events of the gesture come to onTouchEvent, which
		// runs the same onTouch.
		return this.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.onTouch(ev) || super.onTouchEvent(ev);
	}
	
	protected boolean onTouch(MotionEvent ev) {
		// While disabled every touch is consumed, so captions receive none.
		if (!isEnabled()) return true;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isDragging = false;
			
			// The view search allows 20dp of slack around the touch point.
			touchView = ViewUtil.findViewAtPoint(this, ev.getX(), ev.getY(), 20f * density);
			touchStartX = ev.getX();
			touchStartY = ev.getY();
			if (editingCaption != null && touchView == editingCaption) {
				//don't consume the touch, we're editing this thing
				return false;
			}

			// When the hit lands on the overlay the search repeats among its own children, which
			// is how the justify tabs are found.
			if (touchView == editingOverlay) {
				touchView = ViewUtil.findViewAtPoint(editingOverlay, ev.getX(), ev.getY(), 20f * density);
			}
			// Any view but the tabs gets a drag starting point, even one that cannot move.
			if (touchView != null && touchView != justifyTabs) {
				draggingStartX = touchStartX = ev.getX();
				draggingStartY = touchStartY = ev.getY();
				draggingStartTransX = touchView.getTranslationX();
				draggingStartTransY = touchView.getTranslationY();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && editingCaption == null) {
			// If the down did not land on a caption, each move looks again, and reaching a caption
			// starts dragging at once without the slop test.
			if (touchView == null || !(touchView instanceof EditableCaption)) {
				
				touchView = ViewUtil.findViewAtPoint(this, ev.getX(), ev.getY(), 20f * density);
				if (touchView == editingOverlay)
					touchView = ViewUtil.findViewAtPoint(editingOverlay, ev.getX(), ev.getY(), 20f * density);
				if (touchView != null && touchView instanceof EditableCaption) {
					draggingStartX = touchStartX = ev.getX();
					draggingStartY = touchStartY = ev.getY();
					draggingStartTransX = touchView.getTranslationX();
					draggingStartTransY = touchView.getTranslationY();
					isDragging = true;
					
				}
			} else {
				LayoutParams lp = (LayoutParams)touchView.getLayoutParams();
				int minX, minY, maxX, maxY;
				// Bounds keep the view inside the parent's margins, with the top limited by the
				// larger of topMargin and minY. For example a view at top 100 with topMargin 8 and
				// minY 0 may move up by 92px to sit at 8.
				minY = -touchView.getTop() + Math.max(lp.topMargin, lp.minY);
				minX = -touchView.getLeft() + lp.leftMargin;
				maxY = this.getHeight() - touchView.getBottom() - lp.bottomMargin;
				maxX = this.getWidth() - touchView.getRight() - lp.rightMargin;
				
				// New translation is the start translation plus the finger's travel, held within
				// the bounds by MathUtils.constrain.
				int newTransX = MathUtils.constrain((int)(ev.getX() - draggingStartX + draggingStartTransX), minX, maxX);
				int newTransY = MathUtils.constrain((int)(ev.getY() - draggingStartY + draggingStartTransY), minY, maxY);
				
				// The slop test uses the bounded translation, so a push against an edge may never
				// start a drag. Once past the slop the finger's start is reset to its current
				// point, so with a 20px slop a 25px move starts the drag and the next 5px move
				// shifts the caption by only 5px rather than jumping.
				if (!isDragging) {
					float moveDistX = newTransX - draggingStartTransX;
					float moveDistY = newTransY - draggingStartTransY;
					if (Math.abs(moveDistX) > dragSlopPx ||
							Math.abs(moveDistY) > dragSlopPx) {
						isDragging = true;
						
						draggingStartX = ev.getX();
						draggingStartY = ev.getY();
					}
				} else {
					lp = (LayoutParams)touchView.getLayoutParams();
					// Only captions with canMove follow the finger; others still count as
					// dragging, which keeps their release from starting an edit.
					if (lp.getCanMove()) {
						touchView.setTranslationX(newTransX);
						touchView.setTranslationY(newTransY);
					}
				}
			}
			
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture is no tap, so editing neither ends nor begins.
			} else if (touchView == null || touchView == editingCaption || isDragging) {
				// A tap on empty space, moving no more than the slop on either axis, ends the
				// current edit; a drag or a tap on the caption being edited does nothing here.
				if (touchView == null && 
						Math.abs(ev.getX() - touchStartX) <= dragSlopPx &&
						Math.abs(ev.getY() - touchStartY) <= dragSlopPx) {
					this.endEditing();
				}
			} else if (touchView instanceof EditableCaption) {
				// A plain tap on a caption not being edited starts editing it.
				beginEditing(touchView);
			}
			isDragging = false;
			
		}
		
		// Touches on empty space, or on a caption other than the one being edited, are taken by
		// the layout; touches on other views, or on the caption being edited, pass through to it.
		return ((touchView == null || touchView instanceof EditableCaption) && (editingCaption == null || touchView != editingCaption));
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
	    return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
	    // Refusing other params makes the framework convert them through generateLayoutParams, so
	    // every child can be cast to this LayoutParams.
	    return (p instanceof LayoutParams);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
	    if (p instanceof ViewGroup.MarginLayoutParams) {
	        LayoutParams lp = new LayoutParams((ViewGroup.MarginLayoutParams) p);
	        if (p instanceof FrameLayout.LayoutParams)
	            lp.gravity = ((FrameLayout.LayoutParams) p).gravity;
	        return lp;
	    }
	    return new LayoutParams(p);
	}

	@Override
	public void addView(View child, final int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child != null && child instanceof EditableCaption) {
			EditableCaption editable = (EditableCaption) child;
			editable.getEditingBeganEventHandler().addInstance(this, (o, arg) -> onEditingBegan((EditableCaption)o, (Void)arg));
			editable.getEditingEndedEventHandler().addInstance(this, (o, arg) -> onEditingEnded((EditableCaption)o, (CaptionEditingEndedArgs)arg));
			LayoutParams p = (LayoutParams) child.getLayoutParams();
			boolean inActiveGroup = (p.groupId == activeGroup);
			boolean visible = (p.groupId == LayoutParams.ALWAYS_SHOW_GROUP || inActiveGroup);
			
			if (!visible) {
				child.setVisibility(GONE);
				this.endEditing(child);
			}
			if (p.canJustify)
				p.justify = p.detectJustify(child);
			editable.setEditingActive(this.isEnabled());
		}
	}

	@Override
	public void removeView(View child) {
		if (child != null && child instanceof EditableCaption) {
			EditableCaption editable = (EditableCaption) child;
			editable.getEditingBeganEventHandler().removeInstance(this);
			editable.getEditingEndedEventHandler().removeInstance(this);
		}
		super.removeView(child);
	}

	@SuppressWarnings("UnusedParameters")
	final void onEditingBegan(EditableCaption editable, Void args) {
		editingCaption = editable;
		if (editingCaption != null) {
			if (editable instanceof View) {
				LayoutParams layoutParams = ((LayoutParams) ((View) editable).getLayoutParams());
				if (layoutParams.canJustify) {
					justifyTabs.setVisibility(VISIBLE);
					justifyTabs.setSelectedTab(layoutParams.justify);
				} else {
					justifyTabs.setVisibility(GONE);
				}
			} else {
				justifyTabs.setVisibility(GONE);
			}
			editingOverlay.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * An edit ended with return while enabled moves editing to the next visible caption after the
	 * ended one, with no wrap, and marks the args so focused input remains. With captions at
	 * indices 1 to 3 and index 3 hidden, ending 1 begins 2, while ending 2 finds none. A caption
	 * not among the children gives index -1, so the search starts at 0.
	 */
	final void onEditingEnded(EditableCaption editable, CaptionEditingEndedArgs args) {
		editingCaption = null;
		if (args.isEndedWithReturn() && isEnabled()) {			
			int childId = 0;
			if (editable instanceof View)
				childId = this.indexOfChild((View)editable) + 1;
			
			// move focus to the next visible caption after the one that ended
			View child = null;
			for (; childId < this.getChildCount(); childId++) {
				child = this.getChildAt(childId);
				if (child != null && child != editable && child.getVisibility() == VISIBLE && child instanceof EditableCaption) {
					break;
				}
			}
			if (childId < this.getChildCount()) {
				args.setFocusedInputRemains(true);
				this.beginEditing(child);
			}
		}
		
		if (editable instanceof View)
			this.endEditing((View)editable);
		
		// The overlay and tabs hide only when no caption keeps the focused input.
		if (!args.isFocusedInputRemains()) {
			editingOverlay.setVisibility(GONE);
			justifyTabs.setVisibility(GONE);
		}
	}
	
	/**
	 * Folds any drag into stored positions, turns suggestions on, enables and focuses the caption,
	 * and widens a WRAP_CONTENT or MATCH_PARENT width to MATCH_PARENT. A justifiable caption gets
	 * a minimum top of 65dp; at density 2 that is 130px, so one at y 50 is pushed down to 130. The
	 * child is asked for layout only when something changed.
	 */
	private boolean beginEditing(View child) {
		boolean result = false;
		if (child instanceof EditableCaption) {
			boolean requestLayout = this.resolveChildMovement(child);
			
			setSuggestionsEnabled(child, true);
			child.setEnabled(true);
			child.setFocusableInTouchMode(true);
			child.requestFocus();
						
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			if (lp.width < 0 && lp.preserveWidth(LayoutParams.MATCH_PARENT))
				requestLayout = true;
				
			int newMinY = 0;
			if (lp.canJustify)
				newMinY = (int)(65f * this.density);
			if (lp.minY != newMinY)
				lp.minY = newMinY;
			// If a layout is already pending, onLayout applies the new minimum anyway.
			if (!this.isLayoutRequested() && child.getY() < newMinY)
				requestLayout = true;		
			
			if (requestLayout)
				child.requestLayout();
			
			result = true;
		}
		return result;
	}
	
	/**
	 * The reverse of beginEditing: suggestions off, focus cleared, not focusable, disabled, saved
	 * width restored and minimum top back to 0.
	 */
	private boolean endEditing(View child) {
		boolean result = false;
		if (child instanceof EditableCaption) {
			boolean requestLayout = this.resolveChildMovement(child);
			
			setSuggestionsEnabled(child, false);
			child.clearFocus();
			child.setFocusable(false);
			child.setEnabled(false);
			
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.restoreWidth())
				child.requestLayout();
			
			int newMinY = 0;
			if (lp.minY != newMinY) {
				int oldMinY = lp.minY;
				lp.minY = newMinY;
				// Relayout only when the child sits exactly at the old minimum, where the clamp
				// may have put it, so it can go back to its own position.
				if (!this.isLayoutRequested() && child.getY() == oldMinY)
					requestLayout = true;
			}
			
			if (requestLayout)
				child.requestLayout();
			
			result = true;
		}
		return result;
	}
	
	/**
	 * Acts on the caption now being edited and returns false when there is none; it does not clear
	 * editingCaption itself.
	 */
	private boolean endEditing() {
		if (editingCaption != null && editingCaption instanceof View) {
			return endEditing((View)editingCaption);
		}
		return false;
	}
	
	/**
	 * Toggles TYPE_TEXT_FLAG_NO_SUGGESTIONS and keeps the other input type bits; non-TextViews are
	 * left alone.
	 */
	private static void setSuggestionsEnabled(View view, boolean enabled) {
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			int inputType = tv.getInputType();
			if (enabled) {
				tv.setInputType(inputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			} else {
				tv.setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
		}
	}
	
	/**
	 * Shows the always-shown group and the active group and hides and ends the rest, then begins
	 * editing on the first caption of the active group while every other visible child ends. With
	 * captions A in group 1, B in group 2 and C in group 1, activating group 1 hides B, ends C and
	 * edits A.
	 */
	private void activateGroup() {
		editingCaption = null;
		editingOverlay.setVisibility(GONE);
		View child, givenFocus = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			child = this.getChildAt(i);
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			boolean inActiveGroup = (lp.groupId == activeGroup);
			boolean visible = (lp.groupId == LayoutParams.ALWAYS_SHOW_GROUP || inActiveGroup);
			boolean editable = (child instanceof EditableCaption);
			if (!visible) {
				child.setVisibility(GONE);
				endEditing(child);
			} else {
				// The overlay's params carry the default group -1, so it always counts as visible
				// and must be skipped here to stay hidden.
				if (child != editingOverlay)
					child.setVisibility(VISIBLE);
				if (inActiveGroup && givenFocus == null && editable) {
					givenFocus = child;
				} else {
					this.endEditing(child);
				}
			}
		}
		// Begins after the loop, so no endEditing in the loop acts after it.
		if (givenFocus != null)
			this.beginEditing(givenFocus);
	}
	
	/**
	 * Turns a translation into a stored position: getX already adds translation to left, so left
	 * 40 with translationX 15 stores movedX 55 and clears the translation, and onLayout then
	 * places it at 55. Returns true only when there was a translation to fold; a caption with none
	 * keeps its params unchanged.
	 */
	private boolean resolveChildMovement(View child) {
		boolean anyChanged = false;

		if (child.getTranslationX() != 0 || child.getTranslationY() != 0) {
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			int movedX = lp.movedX;
			// A justifiable caption with no horizontal drag keeps its stored movedX, so one not yet
			// moved horizontally still follows gravity.
			if (!lp.canJustify || child.getTranslationX() != 0) {
				movedX = (int)child.getX();
				lp.isMovedX = true;
			}
			lp.movedX = movedX;
			lp.movedY = (int)child.getY();
			lp.isMovedY = true;
			lp.isMoved = true;
		
			child.setTranslationX(0);
			child.setTranslationY(0);
			anyChanged = true;
		}
		
		return anyChanged;
	}
	
	@Override
	@SuppressLint("RtlHardcoded")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = this.getChildCount();

		final int parentLeft = getPaddingLeft();
		final int parentRight = right - left - getPaddingRight();

		final int parentTop = getPaddingTop();
		final int parentBottom = bottom - top - getPaddingBottom();

		View child;
		
		for (int i = 0; i < count; i++) {
			child = this.getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			// Justification is read again on every pass, for hidden children too, so a text
			// gravity changed elsewhere is picked up.
			if (lp.canJustify)
				lp.justify = lp.detectJustify(child);
			
			if (child.getVisibility() != GONE) {
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				int childLeft = 0;
				int childTop = 0;
				if (lp.isMoved) {
					// While editing has widened the child, its stored left is ignored and
					// childLeft stays 0 unless gravity places it.
					if (!lp.isWidthPreserved)
						childLeft = lp.movedX;
					childTop = lp.movedY;
				}
				// A moved caption still uses gravity on any axis it was not moved along. A
				// justifiable caption always does, which is how a justify change moves it
				// horizontally.
				if (!lp.isMoved || lp.canJustify) {
					int gravity = lp.gravity;
					if (gravity == -1)
						gravity = DEFAULT_CHILD_GRAVITY;

					final int layoutDirection = getLayoutDirection();
					final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
					final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

					if (!lp.isMoved || !lp.isMovedX) {
						switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
							case Gravity.CENTER_HORIZONTAL:
								// For example a 400px wide parent with no padding or margins and a
								// 100px child gives a left of 150.
								childLeft = (((parentRight - parentLeft) - width) / 2) + parentLeft + lp.leftMargin - lp.rightMargin;
								break;
							case Gravity.RIGHT:
								childLeft = parentRight - width - lp.rightMargin;
								break;
							case Gravity.START:
							default:
								childLeft = parentLeft + lp.leftMargin;
						}
					}
					if (!lp.isMoved || !lp.isMovedY) {
						switch (verticalGravity) {
							case Gravity.CENTER_VERTICAL:
								childTop = (((parentBottom - parentTop) - height) / 2) + parentTop + lp.topMargin - lp.bottomMargin;
								break;
							case Gravity.BOTTOM:
								childTop = parentBottom - height - lp.bottomMargin;
								break;
							case Gravity.TOP:
							default:
								childTop = parentTop + lp.topMargin;
						}
					}

				}
				//offset based on the min Y if necessary
				childTop = Math.max(childTop, lp.minY);

				child.layout(childLeft, childTop, childLeft + width, childTop + height);
			}
		}
		
	}
	
	/**
	 * The clearing goes through ThreadUtil.postOnHandler on the main-looper handler, and the child
	 * count is read when that work runs.
	 */
	public void clearAllCaptionText() {
	    ThreadUtil.postOnHandler(mainHandler, () -> {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof EditableCaption) {
                    ((EditableCaption) view).setText(null);
                }
            }
	    });
	}
	
	/**
	 * True at the first caption whose text is neither null nor empty, whatever its visibility or
	 * group; false when there are no captions.
	 */
	public boolean hasCaptionText() {
	    View view;
	    for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
	        view = getChildAt(i);
	        if (view instanceof EditableCaption) {
	            CharSequence captionText = ((EditableCaption) view).getText();
	            if (!TextUtils.isEmpty(captionText)) {
	                return true;
                }
            }
        }
        return false;
    }
	
	public int getActiveGroup() {
		return activeGroup;
	}
	
	/**
	 * Runs activation even for the current group, so it also hands editing back to that group's
	 * first caption.
	 */
	public void setActiveGroup(int groupId) {
		activeGroup = groupId;
		this.activateGroup();
	}
	
}
