/*
 * An EditText that manages its own compound drawables, shows one layer of a LayerDrawable per side
 * as chosen by a state id, keeps animatable drawables running, filters typed characters, and turns
 * an asynchronous word-wheeler check into a validation state. Setting a drawable or a state
 * updates private fields and, unless an apply is already pending, posts one call to the overridden
 * compound-drawable setters. Those setters resolve each side's current layer, hand it to TextView
 * and start its animation. The wheeler's status listener, registered in the constructor, re-raises
 * the status as an event, recomputes isValidated and switches validation layers on the sides named
 * by a bit mask. Taps on a drawable's padded bounds become drawable clicks, which can show the
 * requirements or the current error in an alert, and the wheeler runs only between attach and
 * detach.
 */
package view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;
import com.google.common.base.CharMatcher;

import event.Event;
import event.EventTarget;

import java.util.WeakHashMap;

import org.apache.commons.lang3.ObjectUtils;

import util.AlertDialogUtil;
import util.DisplayUtil;
import util.DrawableUtil;

import view.input.ValidatedInput;
import view.input.ValidatedInputListener;

import soltenia.Wheelie;
import soltenia.WordWheeler;
import soltenia.WordWheelerResult;
import soltenia.validator.Validator;

/**
 * A {@link EditText} that supports {@link Animatable} and {@link LayerDrawable} {@link Drawable compound drawables},
 * and provides validation feedback.
 */
@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class AnimatedEditText extends EditText implements ValidatedInput
{
	//region Events
	public static class WordWheelerStatusChangedEvent extends Event<AnimatedEditText, WordWheeler.Status> {
		/**
		 * Forwards to the base Event unchanged; the view raises it from the word wheeler's status
		 * listener in the constructor.
		 */
		@Override
		protected void trigger(AnimatedEditText sender, WordWheeler.Status args) {
			super.trigger(sender, args);
		}
	}

	// Public so callers and the binding adapter can subscribe; it fires with each new status
	// before validation is rechecked.
	public final WordWheelerStatusChangedEvent wordWheelerStatusChangedEventHandler = new WordWheelerStatusChangedEvent();

	// Data-binding adapter that forwards every word-wheeler status change to the bound source
	// through fromTarget.
	@BindingAdapter("wordWheelerStatusToSource")
	public static void setWordWheelerStatusToSource(AnimatedEditText self, final PropertyToSource<WordWheeler.Status> source) {
		self.wordWheelerStatusChangedEventHandler.addInstance(self, (sender, args) -> {
			source.fromTarget(args);
		});
	}

	// Raised on a completed tap on a compound drawable, with the touched DRAWABLE_* id as its
	// argument, which is 4 or 5 for start and end even though those sit at the left or right edge.
	public static class DrawableClickedEvent extends Event<AnimatedEditText, Integer> {
		@Override
		protected void trigger(AnimatedEditText sender, Integer args) {
			super.trigger(sender, args);
		}
	}

	public DrawableClickedEvent drawableClickedEventHandler = new DrawableClickedEvent();
	// Passing null removes this view's registration from the event instead of adding a null
	// target.
	public void setOnClickDrawable(EventTarget<AnimatedEditText, Integer> target)
	{
		if (target == null) {
			drawableClickedEventHandler.removeInstance(this);
		} else {
			drawableClickedEventHandler.addInstance(this, target);
		}
	}
	//endregion
	//region Constants and Constructor
	public static final int DRAWABLE_LEFT = 0;
	// Drawable ids 0 to 5, used by touch handling, clicks and getCurrentDrawable; START and END
	// stay distinct from LEFT and RIGHT even though they occupy the same edge.
	public static final int DRAWABLE_TOP = 1;
	public static final int DRAWABLE_RIGHT = 2;
	public static final int DRAWABLE_BOTTOM = 3;
	public static final int DRAWABLE_START = 4;
	public static final int DRAWABLE_END = 5;

	// Indexes into the four-element arrays from getCompoundDrawables (left, top, right, bottom)
	// and getCompoundDrawablesRelative (start, top, end, bottom), which is why START shares 0 with
	// LEFT and END shares 2 with RIGHT.
	protected static final int INDEX_LEFT = 0;
	protected static final int INDEX_TOP = 1;
	protected static final int INDEX_RIGHT = 2;
	protected static final int INDEX_BOTTOM = 3;
	protected static final int INDEX_START = 0;
	protected static final int INDEX_END = 2;

	// Extra touch slop added to each side of a drawable's hit rectangle, converted to pixels once
	// per view.
	private static final int DRAWABLE_TOUCH_PADDING_DP = 10;

	// Bit masks for the position attributes, built as 1 << id: left 1, top 2, right 4, bottom 8,
	// start 16, end 32, so a mask of 20 names right and start.
	public static final int DRAWABLE_POSITION_LEFT = 1 << DRAWABLE_LEFT;
	public static final int DRAWABLE_POSITION_TOP = 1 << DRAWABLE_TOP;
	public static final int DRAWABLE_POSITION_RIGHT = 1 << DRAWABLE_RIGHT;
	public static final int DRAWABLE_POSITION_BOTTOM = 1 << DRAWABLE_BOTTOM;
	public static final int DRAWABLE_POSITION_START = 1 << DRAWABLE_START;
	public static final int DRAWABLE_POSITION_END = 1 << DRAWABLE_END;

	// Iterated by onClickDrawable to test the configured masks against the clicked id.
	public static final int[] drawablePositions = new int[] {DRAWABLE_POSITION_LEFT, DRAWABLE_POSITION_TOP, DRAWABLE_POSITION_RIGHT, DRAWABLE_POSITION_BOTTOM, DRAWABLE_POSITION_START, DRAWABLE_POSITION_END};

	public AnimatedEditText(Context context)
	{
		this(context, null);
	}

	public AnimatedEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AnimatedEditText(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Every level animator created later for a level-animatable drawable runs with this
		// duration.
		defaultAnimationDuration = DrawableUtil.getIndeterminateDuration(context);

		// Statuses are re-raised as the public event first, then isValidated is recomputed and the
		// validation layers are swapped, so event listeners see a status before the validation
		// listener hears of any change.
		wordWheeler.statusChangedEventHandler.addInstance(this, (sender, args) -> {
			wordWheelerStatusChangedEventHandler.trigger(AnimatedEditText.this, (WordWheeler.Status) args);
			checkValidated();
			updateValidationDrawable();
		});

		TypedArray typedArray;
		TypedValue typedValue = new TypedValue();
		int drawableLeftId = 0;
		int drawableTopId = 0;
		int drawableRightId = 0;
		int drawableBottomId = 0;
		int drawableStartId = 0;
		int drawableEndId = 0;

		// First pass only records the resource ids of the drawable attributes; the drawables
		// themselves are taken afterwards from what the superclass constructor has already set.
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedEditText, defStyle, 0);
		for(int i = 0, count = typedArray.getIndexCount(); i < count; i++) {
			int attr = typedArray.getIndex(i);
			typedArray.getValue(attr, typedValue);

			switch(attr) {
			case R.styleable.AnimatedEditText_drawableLeft:
				drawableLeftId = typedValue.resourceId;
				break;

			case R.styleable.AnimatedEditText_drawableTop:
				drawableTopId = typedValue.resourceId;
				break;

			case R.styleable.AnimatedEditText_drawableRight:
				drawableRightId = typedValue.resourceId;
				break;

			case R.styleable.AnimatedEditText_drawableBottom:
				drawableBottomId = typedValue.resourceId;
				break;

			case R.styleable.AnimatedEditText_drawableStart:
				drawableStartId = typedValue.resourceId;
				break;

			case R.styleable.AnimatedEditText_drawableEnd:
				drawableEndId = typedValue.resourceId;
				break;
			}
		}
		typedArray.recycle();

		Drawable[] compoundDrawables = getCompoundDrawables();
		Drawable compoundDrawableLeft, compoundDrawableTop, compoundDrawableRight, compoundDrawableBottom;
		compoundDrawableLeft = compoundDrawables[INDEX_LEFT];
		compoundDrawableTop = compoundDrawables[INDEX_TOP];
		compoundDrawableRight = compoundDrawables[INDEX_RIGHT];
		compoundDrawableBottom = compoundDrawables[INDEX_BOTTOM];

		Drawable[] compoundDrawablesRelative = getCompoundDrawablesRelative();
		Drawable compoundDrawableStart, compoundDrawableEnd;
		compoundDrawableStart = compoundDrawablesRelative[INDEX_START];
		// Top and bottom are the same in compoundDrawables and compoundDrawablesRelative
		compoundDrawableEnd = compoundDrawablesRelative[INDEX_END];

		// Records which resource each existing drawable came from, so a later setDrawableX(int)
		// with the same id finds a match and skips reloading; a zero id or a missing drawable
		// records nothing.
		if (drawableLeftId != 0 && compoundDrawableLeft != null) {
			drawableResMap.put(compoundDrawableLeft, drawableLeftId);
		}
		if (drawableTopId != 0 && compoundDrawableTop != null) {
			drawableResMap.put(compoundDrawableTop, drawableTopId);
		}
		if (drawableRightId != 0 && compoundDrawableRight != null) {
			drawableResMap.put(compoundDrawableRight, drawableRightId);
		}
		if (drawableBottomId != 0 && compoundDrawableBottom != null) {
			drawableResMap.put(compoundDrawableBottom, drawableBottomId);
		}
		if (drawableStartId != 0 && compoundDrawableStart != null) {
			drawableResMap.put(compoundDrawableStart, drawableStartId);
		}
		if (drawableEndId != 0 && compoundDrawableEnd != null) {
			drawableResMap.put(compoundDrawableEnd, drawableEndId);
		}

		// Apply first to get ids and drawables in place for starting state
		isApplyPending = true;
		// With both flags raised, the setters below only fill the fields and post no apply,
		// because the superclass is already showing these drawables.
		isRelativeApplyPending = true;
		setDrawableTop(compoundDrawableTop);
		setDrawableBottom(compoundDrawableBottom);
		// Relative drawables win: when start or end exists, left and right stay null, which
		// matches getDrawableTouchRects ignoring left and right in that case.
		if (compoundDrawableStart != null || compoundDrawableEnd != null) {
			setDrawableStart(compoundDrawableStart);
			setDrawableEnd(compoundDrawableEnd);
		} else {
			setDrawableLeft(compoundDrawableLeft);
			setDrawableRight(compoundDrawableRight);
		}
		// Cleared before the second pass so that state changes read from attributes do post an
		// apply.
		isApplyPending = false;
		isRelativeApplyPending = false;

		// The second pass runs after the fields are filled because each state setter compares the
		// side's current layer before and after the change, which needs the drawable in place.
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedEditText, defStyle, 0);
		for (int i = 0, count = typedArray.getIndexCount(); i < count; i++)
		{
			int attr = typedArray.getIndex(i);
			typedArray.getValue(attr, typedValue);
			switch (attr)
			{
				// Drawable states
				case R.styleable.AnimatedEditText_drawableLeftState:
					// A state given as a reference supplies its resource id, typically a layer id;
					// otherwise the raw integer is used, and 0 means the whole drawable.
					if (typedValue.resourceId != 0) {
						setDrawableLeftState(typedValue.resourceId);
					} else {
						setDrawableLeftState(typedArray.getInt(attr, 0));
					}
					break;
				case R.styleable.AnimatedEditText_drawableTopState:
					if (typedValue.resourceId != 0) {
						setDrawableTopState(typedValue.resourceId);
					} else {
						setDrawableTopState(typedArray.getInt(attr, 0));
					}
					break;
				case R.styleable.AnimatedEditText_drawableRightState:
					if (typedValue.resourceId != 0) {
						setDrawableRightState(typedValue.resourceId);
					} else {
						setDrawableRightState(typedArray.getInt(attr, 0));
					}
					break;
				case R.styleable.AnimatedEditText_drawableBottomState:
					if (typedValue.resourceId != 0) {
						setDrawableBottomState(typedValue.resourceId);
					} else {
						setDrawableBottomState(typedArray.getInt(attr, 0));
					}
					break;
				case R.styleable.AnimatedEditText_drawableStartState:
					if (typedValue.resourceId != 0) {
						setDrawableStartState(typedValue.resourceId);
					} else {
						setDrawableStartState(typedArray.getInt(attr, 0));
					}
					break;
				case R.styleable.AnimatedEditText_drawableEndState:
					if (typedValue.resourceId != 0) {
						setDrawableEndState(typedValue.resourceId);
					} else {
						setDrawableEndState(typedArray.getInt(attr, 0));
					}
					break;

				// Validation
				case R.styleable.AnimatedEditText_validationDrawablePos:
					// The current getter value is the default, so an absent value leaves the field
					// unchanged.
					setValidationDrawablePos(typedArray.getInt(attr, getValidationDrawablePos()));
					break;

				case R.styleable.AnimatedEditText_requirementsDrawablePos:
					setRequirementsDrawablePos(typedArray.getInt(attr, getRequirementsDrawablePos()));
					break;
				case R.styleable.AnimatedEditText_requirements:
					setRequirements(typedArray.getString(attr));
					break;

				case R.styleable.AnimatedEditText_showErrorMessageOnClick:
					setShowErrorMessageOnClick(typedArray.getBoolean(attr, isShowErrorMessageOnClick()));
					break;

				case R.styleable.AnimatedEditText_focusedHint:
					setFocusedHint(typedArray.getString(attr));
					break;

				case R.styleable.AnimatedEditText_acceptedCharacters:
					setAcceptedCharacters(typedArray.getString(attr));
					break;
				case R.styleable.AnimatedEditText_rejectedCharacters:
					setRejectedCharacters(typedArray.getString(attr));
					break;
			}
		}
		typedArray.recycle();

		// The character filter is appended after any existing filters, such as a length limit,
		// rather than replacing them.
		InputFilter[] filters = getFilters();
		InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
		if (filters != null)  {
			for (int i = 0; i < filters.length; i++) {
				newFilters[i] = filters[i];
			}
		}
		// Delegates to filterInput so a subclass can override the filtering.
		InputFilter myFilter = (source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend);
		newFilters[newFilters.length - 1] = myFilter;
		setFilters(newFilters);
	}
	//endregion
	//region Text
	public void setTextString(String text)
	{
		Editable currText = getText();
		// Only replaces the text when it differs, so setting identical text leaves the cursor and
		// selection alone; after a real change the cursor moves to the end.
		if (ObjectUtils.notEqual(text, currText != null ? currText.toString() : null)) {
			super.setText(text);
			if (!TextUtils.isEmpty(text)) {
				setSelection(getText().length());
			}
		}
	}
	//endregion
	//region Filter Input
	protected CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Follows the InputFilter contract: returning null keeps the inserted text, and any other
		// value replaces it.
		CharSequence filteredString = null;

		// Deletions, where start equals end, and null sources are never filtered.
		if(source != null && start != end) {
			CharMatcher acceptedMatcher = this.acceptedMatcher;
			CharMatcher rejectedMatcher = this.rejectedMatcher;
			boolean hasAcceptedMatcher = acceptedMatcher != null;
			boolean hasRejectedMatcher = rejectedMatcher != null;

			if (hasAcceptedMatcher || hasRejectedMatcher) {
				// Works on a plain copy of the inserted range, from start up to end.
				char[] inputSequence = new char[end - start];
				TextUtils.getChars(source, start, end, inputSequence, 0);
				String inputString = new String(inputSequence);
				String filteredInputString = inputString;
				// The accepted set is applied first and the rejected set second, so a character in
				// both is removed; with accepted "0123456789", the input "a1b2" becomes "12".
				if (hasAcceptedMatcher) {
					filteredInputString = acceptedMatcher.retainFrom(filteredInputString);
				}
				if (hasRejectedMatcher) {
					filteredInputString = rejectedMatcher.removeFrom(filteredInputString);
				}

				// Both steps only drop characters, so an equal length means nothing was removed,
				// and null is returned to keep the original text with its spans.
				if (filteredInputString.length() != inputSequence.length) {
					// For spanned input, the spans of the first filtered-length characters of the
					// source range are copied onto the result, position by position.
					if (source instanceof Spanned) {
						SpannableString sp = new SpannableString(filteredInputString);
						TextUtils.copySpansFrom((Spanned)source, start, start + filteredInputString.length(), null, sp, 0);
						filteredString = sp;
					} else {
						filteredString = filteredInputString;
					}
				}
			}
		}
		return filteredString;
	}
	//endregion
	//region Touch
	private int touchDownDrawable;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When onTouch claims an event, the superclass never receives it, so its own text handling
		// of that event is skipped.
		return onTouch(event) || super.onTouchEvent(event);
	}

	protected boolean onTouch(MotionEvent event)
	{
		boolean onTouchHandled = false;

		// getAction is not masked, so only the first pointer's ACTION_DOWN and ACTION_UP match;
		// moves and other actions go unhandled to the superclass.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A down on a drawable, meaning an index of 0 or more, is consumed; -1 means no
			// drawable was hit.
			touchDownDrawable = findTouchedDrawable((int)event.getX(), (int)event.getY());
			onTouchHandled = touchDownDrawable >= 0;
			break;

		// A click needs the up to land on the same drawable as the down; the subclass hook runs
		// before the event targets.
		case MotionEvent.ACTION_UP:
			if (touchDownDrawable >= 0) {
				int touchUpDrawable = findTouchedDrawable((int)event.getX(), (int)event.getY());
				if (touchUpDrawable == touchDownDrawable) {
					onClickDrawable(touchUpDrawable);
					drawableClickedEventHandler.trigger(this, touchUpDrawable);
					onTouchHandled = true;
				}
			}
			break;
		}

		return onTouchHandled;
	}

	// The test ((mask & pos) >> id) == 1 holds only for the bit of the clicked id: with mask 4
	// (right) and id 2, pos 4 gives 1, pos 1 gives 0, and pos 8 would give 2.
	protected void onClickDrawable(int drawableId)
	{
		// Entered when either a position mask is set or requirements text exists, but a dialog
		// still needs the id's bit in the mask and non-empty requirements.
		if (requirementsDrawablePos > 0 || !TextUtils.isEmpty(requirements)) {
			for (int pos : drawablePositions) {
				if (((requirementsDrawablePos  & pos) >> drawableId) == 1) {
					showRequirements(drawableId);
					break;
				}
			}
		}

		// Error dialogs need the option turned on, a validation mask covering the clicked id, and
		// a finished, failed check with a non-empty message.
		if (showErrorMessageOnClick && validationDrawablePos > 0) {
			String errorMessage = getWordWheelerErrorMessage();
			if (!TextUtils.isEmpty(errorMessage)) {
				for (int pos : drawablePositions) {
					if (((validationDrawablePos & pos) >> drawableId) == 1) {
						showError(drawableId, errorMessage);
						break;
					}
				}
			}
		}
	}

	protected void showRequirements(int drawableId)
	{
		CharSequence requirements = this.requirements;
		if (!TextUtils.isEmpty(requirements)) {
			// The title comes from the wheelie when it is a Validator with a non-null title,
			// otherwise from the requirements title string; the clicked side's current layer is
			// shown as the icon.
			Wheelie wheelie = this.wheelie;
			String title = null;
			if (wheelie instanceof Validator) {
				title = ((Validator) wheelie).getTitle();
			}
			if (title == null) {
				title = getResources().getString(R.string.validation_requirements_title);
			}
			AlertDialogUtil.showOkAlert(getContext(), title, requirements, getCurrentDrawable(drawableId));
		}
	}

	protected void showError(int drawableId, String errorMessage)
	{
		// Uses the same title rule as showRequirements, including the requirements title as the
		// fallback.
		if (!TextUtils.isEmpty(errorMessage)) {
			Wheelie wheelie = this.wheelie;
			String title = null;
			if (wheelie instanceof Validator) {
				title = ((Validator) wheelie).getTitle();
			}
			if (title == null) {
				title = getResources().getString(R.string.validation_requirements_title);
			}
			AlertDialogUtil.showOkAlert(getContext(), title, errorMessage, getCurrentDrawable(drawableId));
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The hint is captured on gaining focus, before setHintInt may swap in the focused hint,
		// so losing focus restores it.
		if (focused) {
			preservedHint = getHint();
		}
		setHintInt();
	}
	//endregion
	//region Compound Drawables
	private Drawable drawableLeft, drawableTop, drawableRight, drawableBottom;
	private Drawable drawableStart, drawableEnd;

	// Level animators for drawables that are not Animatable, weakly keyed so that a dropped
	// drawable is not kept reachable through the map.
	private WeakHashMap<Drawable, Animator> drawableAnimatorMap = new WeakHashMap<Drawable, Animator>();

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The wheeler runs only while the view is attached; the current wheelie is sent again
		// after startup.
		wordWheeler.startup();
		wordWheeler.setWheelie(wheelie);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Pairs with startup in onAttachedToWindow.
		wordWheeler.shutdown();
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// Raising isApplyPending stops the field setters below from posting another apply while
		// this one runs; it is cleared at the end, so the next change posts again.
		isApplyPending = true;
		setDrawableLeft(left);
		setDrawableTop(top);
		setDrawableRight(right);
		setDrawableBottom(bottom);
		// Absolute drawables replace relative ones: start and end are cleared with the relative
		// flag raised so that no relative apply is posted, and then the caller's flag value is
		// restored.
		boolean wasRelativeApplyPending = isRelativeApplyPending;
		isRelativeApplyPending = true;
		setDrawableStart(null);
		setDrawableEnd(null);
		isRelativeApplyPending = wasRelativeApplyPending;

		// The arguments are replaced by each side's current layer, so TextView only ever receives
		// the selected layer of a LayerDrawable, or null if the state names no layer in it.
		left = getCurrentDrawableLeft();
		top = getCurrentDrawableTop();
		right = getCurrentDrawableRight();
		bottom = getCurrentDrawableBottom();

		// Bounds are left as the caller set them, unlike in the WithIntrinsicBounds variant.
		super.setCompoundDrawables(left, top, right, bottom);

		// Animations start only after TextView holds the drawables; startAnimating skips those
		// already running.
		startAnimating(left);
		startAnimating(top);
		startAnimating(right);
		startAnimating(bottom);

		isApplyPending = false;
	}

	@Override
	public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom)
	{
		// Mirrors setCompoundDrawables for start and end: left and right are cleared with their
		// flag raised, and then the previous flag value is restored.
		isRelativeApplyPending = true;
		setDrawableStart(start);
		setDrawableTop(top);
		setDrawableEnd(end);
		setDrawableBottom(bottom);
		boolean wasApplyPending = isApplyPending;
		isApplyPending = true;
		setDrawableLeft(null);
		setDrawableRight(null);
		isApplyPending = wasApplyPending;

		start = getCurrentDrawableStart();
		top = getCurrentDrawableTop();
		end = getCurrentDrawableEnd();
		bottom = getCurrentDrawableBottom();

		super.setCompoundDrawablesRelative(start, top, end, bottom);

		startAnimating(start);
		startAnimating(top);
		startAnimating(end);
		startAnimating(bottom);

		isRelativeApplyPending = false;
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// Target of the post from applyDrawables; the pending flag raised there stays up until
		// this method finishes.
		isApplyPending = true;
		setDrawableLeft(left);
		setDrawableTop(top);
		setDrawableRight(right);
		setDrawableBottom(bottom);
		boolean wasRelativeApplyPending = isRelativeApplyPending;
		isRelativeApplyPending = true;
		setDrawableStart(null);
		setDrawableEnd(null);
		isRelativeApplyPending = wasRelativeApplyPending;

		left = getCurrentDrawableLeft();
		top = getCurrentDrawableTop();
		right = getCurrentDrawableRight();
		bottom = getCurrentDrawableBottom();

		// Each drawable is sized to its intrinsic size at the origin, which getDrawableTouchRects
		// relies on when it offsets those bounds to the drawable's edge.
		if (left != null) {
			left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		}
		if (right != null) {
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		}
		if (top != null) {
			top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
		}
		if (bottom != null) {
			bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
		}
		super.setCompoundDrawables(left, top, right, bottom);

		startAnimating(left);
		startAnimating(top);
		startAnimating(right);
		startAnimating(bottom);

		isApplyPending = false;
	}

	@Override
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom)
	{
		// Target of the post from applyDrawablesRelative; clearing isRelativeApplyPending at the
		// end lets the next relative change post again.
		isRelativeApplyPending = true;
		setDrawableStart(start);
		setDrawableTop(top);
		setDrawableEnd(end);
		setDrawableBottom(bottom);
		boolean wasApplyPending = isApplyPending;
		isApplyPending = true;
		setDrawableLeft(null);
		setDrawableRight(null);
		isApplyPending = wasApplyPending;

		start = getCurrentDrawableStart();
		top = getCurrentDrawableTop();
		end = getCurrentDrawableEnd();
		bottom = getCurrentDrawableBottom();

		if (start != null) {
			start.setBounds(0, 0, start.getIntrinsicWidth(), start.getIntrinsicHeight());
		}
		if (end != null) {
			end.setBounds(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight());
		}
		if (top != null) {
			top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
		}
		if (bottom != null) {
			bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
		}
		super.setCompoundDrawablesRelative(start, top, end, bottom);

		startAnimating(start);
		startAnimating(top);
		startAnimating(end);
		startAnimating(bottom);

		isRelativeApplyPending = false;
	}

	// Animatable drawables stop themselves; for any other drawable, a started level animator is
	// cancelled and dropped from the map, so a later startAnimating creates a fresh one.
	private void stopAnimating(Drawable drawable)
	{
		if (drawable instanceof Animatable) {
			((Animatable)drawable).stop();
		} else {
			Animator anim = drawableAnimatorMap.get(drawable);
			if (anim != null) {
				if (anim.isStarted()) {
					anim.cancel();
				}
				drawableAnimatorMap.remove(drawable);
			}
		}
	}

	private void startAnimating(Drawable drawable)
	{
		// Frame animations are forced to loop, so a one-shot animation from resources keeps
		// repeating while it is shown.
		if (drawable instanceof Animatable && !((Animatable)drawable).isRunning()) {
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable)drawable).setOneShot(false);
			}
			((Animatable)drawable).start();
		} else if (DrawableUtil.isLevelAnimatable(drawable) && (drawableAnimatorMap.get(drawable) == null || !drawableAnimatorMap.get(drawable).isStarted())) {
			// A level animation is created only when the drawable has no started animator, and it
			// is stored so that stopAnimating can cancel it.
			Animator animator = DrawableUtil.createLevelAnimator(drawable, defaultAnimationDuration);
			if (animator != null) {
				animator.start();
				drawableAnimatorMap.put(drawable, animator);
			}
		}
	}

	// Checks the six rectangles in id order and returns the first one containing the point, so
	// overlapping padded areas resolve to the lower id; returns -1 when none match.
	protected int findTouchedDrawable(int touchX, int touchY)
	{
		Rect[] touchRects = getDrawableTouchRects();
		for(int i = 0; i < 6; i++) {
			if (touchRects[i].contains(touchX, touchY)) {
				return i;
			}
		}
		return -1;
	}

	// Touch areas of the compound drawables, indexed by the DRAWABLE_* constants and enlarged by the touch padding
	protected Rect[] getDrawableTouchRects()
	{
		// Reads what TextView currently shows, which is the resolved layers, not the unresolved
		// fields.
		final Drawable[] compoundDrawables = getCompoundDrawables();
		final Drawable[] compoundDrawablesRel = getCompoundDrawablesRelative();
		Drawable dLeft = compoundDrawables[INDEX_LEFT];
		Drawable dTop = compoundDrawables[INDEX_TOP];
		Drawable dRight = compoundDrawables[INDEX_RIGHT];
		Drawable dBottom = compoundDrawables[INDEX_BOTTOM];
		Drawable dStart = compoundDrawablesRel[INDEX_START];
		Drawable dEnd = compoundDrawablesRel[INDEX_END];
		// When relative drawables are present, left and right are ignored, and start and end are
		// placed on the edge that matches the layout direction.
		if (dStart != null || dEnd != null) {
			dLeft = dRight = null;
		}

		final int padTop = getPaddingTop(), padRight = getPaddingRight(), padBottom = getPaddingBottom(), padLeft = getPaddingLeft();
		final int scrollX = 0, scrollY = 0;

		final int compoundPaddingLeft = getCompoundPaddingLeft();
		final int compoundPaddingTop = getCompoundPaddingTop();
		final int compoundPaddingRight = getCompoundPaddingRight();
		final int compoundPaddingBottom = getCompoundPaddingBottom();
		final int right = getRight();
		final int left = getLeft();
		final int bottom = getBottom();
		final int top = getTop();

		final boolean isLayoutRtl = isLayoutRtl();
		// vSpace and hSpace are the content area between the compound paddings. For example, a
		// height of 100 with compound padding of 10 at top and bottom gives a vSpace of 80, so a
		// 24px left drawable is placed at y = 10 + (80 - 24) / 2 = 38.
		final int vSpace = bottom - top - compoundPaddingBottom - compoundPaddingTop;
		final int hSpace = right - left - compoundPaddingRight - compoundPaddingLeft;
		final int touchDrawableCount = 6;
		final Rect[] touchRects = new Rect[touchDrawableCount];

		for(int i = 0; i < touchDrawableCount; i++)
		{
			final Rect touchRect = new Rect();

			int drawableIndex = i;

			// Start and end are mapped onto the left or right edge by layout direction while i
			// stays 4 or 5, so the rectangle is stored under the start or end id.
			if (drawableIndex == DRAWABLE_START && dStart != null) {
				if (!isLayoutRtl) {
					drawableIndex = DRAWABLE_LEFT;
					dLeft = dStart;
				} else {
					drawableIndex = DRAWABLE_RIGHT;
					dRight = dStart;
				}
			} else if (drawableIndex == DRAWABLE_END && dEnd != null) {
				if (!isLayoutRtl) {
					drawableIndex = DRAWABLE_RIGHT;
					dRight = dEnd;
				} else {
					drawableIndex = DRAWABLE_LEFT;
					dLeft = dEnd;
				}
			}

			if (drawableIndex == DRAWABLE_LEFT && dLeft != null)
			{
				touchRect.set(dLeft.getBounds());
				touchRect.offset(scrollX + padLeft,
						scrollY + compoundPaddingTop + (vSpace - touchRect.height()) / 2);
			}
			else if (drawableIndex == DRAWABLE_TOP && dTop != null)
			{
				touchRect.set(dTop.getBounds());
				touchRect.offset(scrollX + compoundPaddingLeft + (hSpace - touchRect.width()) / 2,
						scrollY + padTop);
			}
			else if (drawableIndex == DRAWABLE_RIGHT && dRight != null)
			{
				touchRect.set(dRight.getBounds());
				touchRect.offset(scrollX + right - left - padRight - touchRect.width(),
						scrollY + compoundPaddingTop + (vSpace - touchRect.height()) / 2);
			}
			else if (drawableIndex == DRAWABLE_BOTTOM && dBottom != null)
			{
				touchRect.set(dBottom.getBounds());
				touchRect.offset(scrollX + compoundPaddingLeft + (hSpace - touchRect.width()) / 2,
						scrollY + bottom - top - padBottom - touchRect.height());
			}

			// Only sides with a drawable get the padding; empty rectangles stay empty and never
			// contain a point.
			if (!touchRect.isEmpty()) {
				touchRect.left -= drawableTouchPaddingPx;
				touchRect.top -= drawableTouchPaddingPx;
				touchRect.right += drawableTouchPaddingPx;
				touchRect.bottom += drawableTouchPaddingPx;
			}
			touchRects[i] = touchRect;
		}

		return touchRects;
	}

	// This field initializer runs after the superclass constructor, once per view.
	private int drawableTouchPaddingPx = DisplayUtil.dpToPx(DRAWABLE_TOUCH_PADDING_DP);

	@Override
	public boolean isLayoutRtl()
	{
		// The direction comes from the resource configuration, not from the view's own layout
		// direction.
		Configuration config = getResources().getConfiguration();
		return (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
	}

	// Applies are posted to the main looper, so several setter calls in one pass collapse into a
	// single apply.
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	// Each flag is true from the moment an apply is posted or started until the matching
	// WithIntrinsicBounds setter finishes; while it is set, further changes only update the
	// fields.
	private boolean isApplyPending, isRelativeApplyPending;

	private void applyDrawables()
	{
		if (!isApplyPending) {
			isApplyPending = true;
			// The runnable reads the fields when it runs, so it applies the latest values rather
			// than those current at posting time.
			mainHandler.post(() -> {
				setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
			});
		}
	}

	private void applyDrawablesRelative()
	{
		if (!isRelativeApplyPending) {
			isRelativeApplyPending = true;
			mainHandler.post(() -> {
				setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
			});
		}
	}

	private int defaultAnimationDuration;

	// A layer id looked up in drawableLeft when it is a LayerDrawable; 0 shows the whole drawable.
	private int drawableLeftState;
	public int getDrawableLeftState() {
		return drawableLeftState;
	}
	public void setDrawableLeftState(int drawableLeftState) {
		// Only a change in the resolved drawable instance triggers work: the old layer's animation
		// is stopped and an apply is posted, so a state on a non-layer drawable changes nothing
		// visible.
		if (this.drawableLeftState != drawableLeftState) {
			Drawable previous = getCurrentDrawableLeft();
			this.drawableLeftState = drawableLeftState;
			Drawable current = getCurrentDrawableLeft();
			if (previous != current) {
				stopAnimating(previous);
				applyDrawables();
			}
		}
	}

	private int drawableTopState;
	public int getDrawableTopState() {
		return drawableTopState;
	}
	// Follows the same rule as the left state.
	public void setDrawableTopState(int drawableTopState) {
		if (this.drawableTopState != drawableTopState) {
			Drawable previous = getCurrentDrawableTop();
			this.drawableTopState = drawableTopState;
			Drawable current = getCurrentDrawableTop();
			if (previous != current) {
				stopAnimating(previous);
				applyDrawables();
			}
		}
	}

	private int drawableRightState;
	public int getDrawableRightState() {
		return drawableRightState;
	}
	public void setDrawableRightState(int drawableRightState) {
		if (this.drawableRightState != drawableRightState) {
			Drawable previous = getCurrentDrawableRight();
			this.drawableRightState = drawableRightState;
			Drawable current = getCurrentDrawableRight();
			if (previous != current) {
				stopAnimating(previous);
				applyDrawables();
			}
		}
	}

	private int drawableBottomState;
	public int getDrawableBottomState() {
		return drawableBottomState;
	}
	public void setDrawableBottomState(int drawableBottomState) {
		if (this.drawableBottomState != drawableBottomState) {
			Drawable previous = getCurrentDrawableBottom();
			this.drawableBottomState = drawableBottomState;
			Drawable current = getCurrentDrawableBottom();
			if (previous != current) {
				stopAnimating(previous);
				applyDrawables();
			}
		}
	}

	private int drawableStartState;
	public int getDrawableStartState() {
		return drawableStartState;
	}
	// Start and end states post a relative apply instead of an absolute one.
	public void setDrawableStartState(int drawableStartState) {
		if (this.drawableStartState != drawableStartState) {
			Drawable previous = getCurrentDrawableStart();
			this.drawableStartState = drawableStartState;
			Drawable current = getCurrentDrawableStart();
			if (previous != current) {
				stopAnimating(previous);
				applyDrawablesRelative();
			}
		}
	}

	private int drawableEndState;
	public int getDrawableEndState() {
		return drawableEndState;
	}
	public void setDrawableEndState(int drawableEndState) {
		if (this.drawableEndState != drawableEndState) {
			Drawable previous = getCurrentDrawableEnd();
			this.drawableEndState = drawableEndState;
			Drawable current = getCurrentDrawableEnd();
			if (previous != current) {
				stopAnimating(previous);
				applyDrawablesRelative();
			}
		}
	}

	// Maps a DRAWABLE_* id to that side's resolved layer; any other id yields null.
	protected Drawable getCurrentDrawable(int drawableId)
	{
		Drawable drawable = null;
		if (drawableId == DRAWABLE_LEFT) {
			drawable = getCurrentDrawableLeft();
		} else if (drawableId == DRAWABLE_TOP) {
			drawable = getCurrentDrawableTop();
		} else if (drawableId == DRAWABLE_RIGHT) {
			drawable = getCurrentDrawableRight();
		} else if (drawableId == DRAWABLE_BOTTOM) {
			drawable = getCurrentDrawableBottom();
		} else if (drawableId == DRAWABLE_START) {
			drawable = getCurrentDrawableStart();
		} else if (drawableId == DRAWABLE_END) {
			drawable = getCurrentDrawableEnd();
		}
		return drawable;
	}

	public Drawable getCurrentDrawableLeft() {
		// With a non-zero state and a LayerDrawable, returns the layer with that id, which is null
		// if no layer has it; otherwise returns the drawable itself.
		return drawableLeftState != 0 && drawableLeft instanceof LayerDrawable ?
				((LayerDrawable) drawableLeft).findDrawableByLayerId(drawableLeftState) :
				drawableLeft;
	}

	public Drawable getDrawableLeft() {
		return drawableLeft;
	}

	// An id of 0 clears the side. Any other id is loaded only if it differs from the resource
	// recorded for the current drawable, so setting the same id again keeps the instance and its
	// running animation.
	public void setDrawableLeft(int res) {
		if (res == 0) {
			setDrawableLeft((Drawable) null);
		} else {
			Integer currRes = drawableResMap.get(drawableLeft);
			if (currRes == null || currRes != res) {
				Drawable drawable = getContext().getResources().getDrawable(res);
				if (drawable != null) {
					drawableResMap.put(drawable, res);
				}
				setDrawableLeft(drawable);
			}
		}
	}

	// An identity check: only a different instance stops the old layer's animation and posts an
	// apply. The state is kept, so the same layer id is then looked up in the new drawable.
	public void setDrawableLeft(Drawable drawableLeft) {
		if(this.drawableLeft != drawableLeft) {
			stopAnimating(getCurrentDrawableLeft());
			this.drawableLeft = drawableLeft;
			applyDrawables();
		}
	}

	public Drawable getCurrentDrawableTop() {
		return drawableTopState != 0 && drawableTop instanceof LayerDrawable ?
				((LayerDrawable) drawableTop).findDrawableByLayerId(drawableTopState) :
				drawableTop;
	}

	public Drawable getDrawableTop() {
		return drawableTop;
	}

	// Follows the same loading rule as setDrawableLeft(int).
	public void setDrawableTop(int res) {
		if (res == 0) {
			setDrawableTop((Drawable) null);
		} else {
			Integer currRes = drawableResMap.get(drawableTop);
			if (currRes == null || currRes != res) {
				Drawable drawable = getContext().getResources().getDrawable(res);
				if (drawable != null) {
					drawableResMap.put(drawable, res);
				}
				setDrawableTop(drawable);
			}
		}
	}

	public void setDrawableTop(Drawable drawableTop) {
		if(this.drawableTop != drawableTop) {
			stopAnimating(getCurrentDrawableTop());
			this.drawableTop = drawableTop;
			applyDrawables();
		}
	}

	public Drawable getCurrentDrawableRight() {
		return drawableRightState != 0 && drawableRight instanceof LayerDrawable ?
				((LayerDrawable) drawableRight).findDrawableByLayerId(drawableRightState) :
				drawableRight;
	}

	public Drawable getDrawableRight() {
		return drawableRight;
	}

	public void setDrawableRight(int res) {
		if (res == 0) {
			setDrawableRight((Drawable) null);
		} else {
			Integer currRes = drawableResMap.get(drawableRight);
			if (currRes == null || currRes != res) {
				Drawable drawable = getContext().getResources().getDrawable(res);
				if (drawable != null) {
					drawableResMap.put(drawable, res);
				}
				setDrawableRight(drawable);
			}
		}
	}

	public void setDrawableRight(Drawable drawableRight) {
		if(this.drawableRight != drawableRight) {
			stopAnimating(getCurrentDrawableRight());
			this.drawableRight = drawableRight;
			applyDrawables();
		}
	}

	public Drawable getCurrentDrawableBottom() {
		return drawableBottomState != 0 && drawableBottom instanceof LayerDrawable ?
				((LayerDrawable) drawableBottom).findDrawableByLayerId(drawableBottomState) :
				drawableBottom;
	}

	public Drawable getDrawableBottom() {
		return drawableBottom;
	}

	public void setDrawableBottom(int res) {
		if (res == 0) {
			setDrawableBottom((Drawable) null);
		} else {
			Integer currRes = drawableResMap.get(drawableBottom);
			if (currRes == null || currRes != res) {
				Drawable drawable = getContext().getResources().getDrawable(res);
				if (drawable != null) {
					drawableResMap.put(drawable, res);
				}
				setDrawableBottom(drawable);
			}
		}
	}

	public void setDrawableBottom(Drawable drawableBottom) {
		if(this.drawableBottom != drawableBottom) {
			stopAnimating(getCurrentDrawableBottom());
			this.drawableBottom = drawableBottom;
			applyDrawables();
		}
	}

	public Drawable getCurrentDrawableStart() {
		return drawableStartState != 0 && drawableStart instanceof LayerDrawable ?
				((LayerDrawable) drawableStart).findDrawableByLayerId(drawableStartState) :
				drawableStart;
	}

	public Drawable getDrawableStart() {
		return drawableStart;
	}

	// Follows the same loading rule as setDrawableLeft(int), but a change posts a relative apply.
	public void setDrawableStart(int res) {
		if (res == 0) {
			setDrawableStart((Drawable) null);
		} else {
			Integer currRes = drawableResMap.get(drawableStart);
			if (currRes == null || currRes != res) {
				Drawable drawable = getContext().getResources().getDrawable(res);
				if (drawable != null) {
					drawableResMap.put(drawable, res);
				}
				setDrawableStart(drawable);
			}
		}
	}

	public void setDrawableStart(Drawable drawableStart) {
		if(this.drawableStart != drawableStart) {
			stopAnimating(getCurrentDrawableStart());
			this.drawableStart = drawableStart;
			applyDrawablesRelative();
		}
	}

	public Drawable getCurrentDrawableEnd() {
		return drawableEndState != 0 && drawableEnd instanceof LayerDrawable ?
				((LayerDrawable) drawableEnd).findDrawableByLayerId(drawableEndState) :
				drawableEnd;
	}

	public Drawable getDrawableEnd() {
		return drawableEnd;
	}

	public void setDrawableEnd(int res) {
		if (res == 0) {
			setDrawableEnd((Drawable) null);
		} else {
			Integer currRes = drawableResMap.get(drawableEnd);
			if (currRes == null || currRes != res) {
				Drawable drawable = getContext().getResources().getDrawable(res);
				if (drawable != null) {
					drawableResMap.put(drawable, res);
				}
				setDrawableEnd(drawable);
			}
		}
	}

	public void setDrawableEnd(Drawable drawableEnd) {
		if(this.drawableEnd != drawableEnd) {
			stopAnimating(getCurrentDrawableEnd());
			this.drawableEnd = drawableEnd;
			applyDrawablesRelative();
		}
	}
	//endregion
	//region Soltenia
	private WordWheeler wordWheeler = new WordWheeler<>(null, this);
	private Wheelie wheelie;

	public Wheelie<?> getWheelie() {
		return wheelie;
	}

	// Only a different wheelie is forwarded, and validation is rechecked at once, so setting null
	// marks the input as valid.
	public void setWheelie(Wheelie wheelie) {
		if (this.wheelie != wheelie) {
			this.wheelie = wheelie;

			if (wordWheeler != null) {
				wordWheeler.setWheelie(wheelie);
			}

			checkValidated();
		}
	}

	public WordWheeler.Status getWordWheelerStatus() {
		return wordWheeler != null ? wordWheeler.status : null;
	}

	// Non-null only when a wheelie is set, the status is finished (2) and its result reports
	// failure; that result's message is returned and may itself be empty.
	public String getWordWheelerErrorMessage() {
		WordWheeler.Status status;
		WordWheelerResult result = null;

		if (wordWheeler != null && wheelie != null) {
			status = wordWheeler.status;
		} else {
			status = null;
		}

		if (status != null && status.getState() == 2) {
			result = status.getResult();
		}
		return result != null && !result.succeeded ? result.errorMessage : null;
	}

	protected void checkValidated() {
		// Valid when there is no wheelie to check against, or when the last check finished with a
		// successful result; idle, working and failed states all count as invalid.
		setValidated(wordWheeler == null || wheelie == null ||
				(wordWheeler.status.getState() == 2 && wordWheeler.status.getResult() != null && wordWheeler.status.getResult().succeeded));
	}

	// Applies the validation layer to every side whose bit is set in validationDrawablePos, so a
	// mask of 20 sets right and start; a mask of 0 or less leaves the states untouched.
	protected void updateValidationDrawable() {
		int drawablePos = validationDrawablePos;
		if (drawablePos > 0) {
			int layerStateId = getValidationLayerState();
			if((drawablePos & DRAWABLE_POSITION_LEFT) > 0) setDrawableLeftState(layerStateId);
			if((drawablePos & DRAWABLE_POSITION_TOP) > 0) setDrawableTopState(layerStateId);
			if((drawablePos & DRAWABLE_POSITION_RIGHT) > 0) setDrawableRightState(layerStateId);
			if((drawablePos & DRAWABLE_POSITION_BOTTOM) > 0) setDrawableBottomState(layerStateId);
			if((drawablePos & DRAWABLE_POSITION_START) > 0) setDrawableStartState(layerStateId);
			if((drawablePos & DRAWABLE_POSITION_END) > 0) setDrawableEndState(layerStateId);
		}
	}

	protected int getValidationLayerState() {
		WordWheeler.Status status;
		WordWheelerResult result = null;
		// Idle is the default and also covers a missing wheelie or status; a finished check with
		// no result counts as a success here.
		int layerStateId = R.id.layerStateIdle;

		if (wordWheeler != null && wheelie != null) {
			status = wordWheeler.status;
		} else {
			status = null;
		}
		if (status != null && status.getState() == 2) {
			result = status.getResult();
		}

		// Status states: 0 idle, 1 working, 2 finished
		switch (status != null ? status.getState() : -1) {
		case 0:
			break;

		case 1:
			layerStateId = R.id.layerStateWorking;
			break;

		case 2:
			layerStateId = result != null && !result.succeeded ? R.id.layerStateFinishedFailure : R.id.layerStateFinished;
			break;
		}

		return layerStateId;
	}
	//endregion
	//region ValidatedInput
	private int validationDrawablePos;
	private int requirementsDrawablePos;
	private CharSequence requirements;
	private String focusedHint;
	private boolean showErrorMessageOnClick;

	// Starts as valid, which matches checkValidated with no wheelie, so no change is reported
	// until a check runs.
	private boolean isValidated = true;
	protected ValidatedInputListener validationListener;

	protected void setValidated(boolean isValidated) {
		// The listener hears only real transitions, never repeats of the same value.
		if (this.isValidated != isValidated) {
			this.isValidated = isValidated;
			if (validationListener != null) {
				validationListener.onValidationChanged(this, isValidated);
			}
		}
	}

	@Override
	public boolean isValidated() {
		return isValidated;
	}

	@Override
	public void setValidationListener(ValidatedInputListener listener) {
		if (this.validationListener != listener) {
			this.validationListener = listener;
		}
	}

	public int getValidationDrawablePos() {
		return validationDrawablePos;
	}

	// Only stored; the sides switch to validation layers on the next status change.
	public void setValidationDrawablePos(int validationDrawablePos) {
		this.validationDrawablePos = validationDrawablePos;
	}

	public int getRequirementsDrawablePos() {
		return requirementsDrawablePos;
	}

	public void setRequirementsDrawablePos(int requirementsDrawablePos) {
		this.requirementsDrawablePos = requirementsDrawablePos;
	}

	public CharSequence getRequirements() {
		return requirements;
	}

	public void setRequirements(CharSequence requirements) {
		this.requirements = requirements;
	}

	public String getFocusedHint() {
		return focusedHint;
	}

	public void setFocusedHint(String focusedHint) {
		if (ObjectUtils.notEqual(this.focusedHint, focusedHint)) {
			// A reference comparison: if the hint now showing is the focused hint itself, it is
			// not captured as the hint to restore.
			if (getHint() != this.focusedHint) {
				this.preservedHint = getHint();
			}
			this.focusedHint = focusedHint;
			setHintInt();
		}
	}

	protected void setHintInt() {
		// When the view is focused and the focused hint is not empty, that hint is shown;
		// otherwise the preserved hint comes back.
		if (isFocused() && !TextUtils.isEmpty(focusedHint)) {
			super.setHint(focusedHint);
		} else {
			super.setHint(this.preservedHint);
		}
	}

	public boolean isShowErrorMessageOnClick() {
		return showErrorMessageOnClick;
	}

	public void setShowErrorMessageOnClick(boolean showErrorMessageOnClick) {
		this.showErrorMessageOnClick = showErrorMessageOnClick;
	}
	//endregion
	//region Filtering
	private WeakHashMap<Drawable, Integer> drawableResMap = new WeakHashMap<Drawable, Integer>();

	// Initialized after the superclass constructor, so it holds the hint set from the layout.
	private CharSequence preservedHint = getHint();

	private String acceptedCharacters;
	private CharMatcher acceptedMatcher;
	private String rejectedCharacters;
	private CharMatcher rejectedMatcher;

	public String getAcceptedCharacters() {
		return acceptedCharacters;
	}

	// An empty or null set turns this filter off without touching the existing text. A non-empty
	// set re-sets the current text so the filters run over it, then moves the cursor to the end.
	public void setAcceptedCharacters(String acceptedCharacters) {
		if (ObjectUtils.notEqual(this.acceptedCharacters, acceptedCharacters)) {
			this.acceptedCharacters = acceptedCharacters;
			if (!TextUtils.isEmpty(this.acceptedCharacters)) {
				acceptedMatcher = CharMatcher.anyOf(acceptedCharacters);
				if (!TextUtils.isEmpty(getText())) {
					setText(getText());
					setSelection(getText().length());
				}
			} else {
				acceptedMatcher = null;
			}
		}
	}

	public String getRejectedCharacters() {
		return rejectedCharacters;
	}

	// Follows the same rules as setAcceptedCharacters; when both sets are active, a character must
	// be accepted and not rejected to stay.
	public void setRejectedCharacters(String rejectedCharacters) {
		if (ObjectUtils.notEqual(this.rejectedCharacters, rejectedCharacters)) {
			this.rejectedCharacters = rejectedCharacters;
			if (!TextUtils.isEmpty(this.rejectedCharacters)) {
				rejectedMatcher = CharMatcher.anyOf(rejectedCharacters);
				if (!TextUtils.isEmpty(getText())) {
					setText(getText());
					setSelection(getText().length());
				}
			} else {
				rejectedMatcher = null;
			}
		}
	}
	//endregion
}
