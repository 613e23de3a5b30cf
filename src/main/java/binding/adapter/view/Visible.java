/*
 * Data-binding adapters that show and hide views with animation. The setter adapters only store
 * options as view tags: gone-when-hidden, durations, a table item, a sibling table id and a
 * sibling root id. The "visible" and "visibleFromTable" adapters read those tags inside work
 * posted through the main-looper handler. "visible" fades alpha, while "visibleFromTable" scales
 * and moves the view toward the centre of an ancestor, or of a sibling Table's on-screen row for
 * the same item. Both record the requested state in visibleTag and keep an in-flight flag in
 * visibleAnimatingTag, which the animation end listeners clear.
 */
package binding.adapter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.databinding.BindingAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evdevo.dumbstruck.R;

import table.Table;

import util.ThreadUtil;
import util.ViewUtil;

public class Visible {
    /**
     * Milliseconds, as passed to ViewPropertyAnimator.setDuration, used when no duration tag is
     * set.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 150;

    /**
     * Shared by both animations, so show and hide progress at a constant rate.
     */
    private static final Interpolator INTERPOLATOR = new LinearInterpolator();

    /**
     * Handler on the main looper, so the adapters' view work is handed to ThreadUtil for the UI
     * thread whichever thread binding calls from.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @BindingAdapter("visible")
    public static void setVisible(View view, boolean visible) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            Boolean visibleSet = (Boolean) view.getTag(R.id.visibleTag);
            Boolean visibleAnimating = (Boolean) view.getTag(R.id.visibleAnimatingTag);
            Boolean goneWhenHiddenSet = (Boolean) view.getTag(R.id.visibleGoneWhenHiddenTag);
            // A true visibleGoneWhenHidden tag hides with GONE, freeing layout space; missing or
            // false hides with INVISIBLE.
            int hiddenVisibility = goneWhenHiddenSet != null && goneWhenHiddenSet
                    ? View.GONE
                    : View.INVISIBLE;

            boolean isAnimationRunning = visibleAnimating != null && visibleAnimating;
            // Skip when the requested state is already set and either animating or already reached
            if (visibleSet == null ||
                    visibleSet != visible ||
                    (!isAnimationRunning
                            && (!visible || view.getVisibility() != View.VISIBLE || view.getAlpha() != 1.0f)
                            && (visible || view.getVisibility() != hiddenVisibility))) {

                // Recorded before animating, so a repeat of the same value while the animation
                // runs fails every branch of the check above and is skipped.
                view.setTag(R.id.visibleTag, visible);

                int duration = DEFAULT_ANIMATION_DURATION;
                // Duration precedence is the show or hide tag for this direction, then
                // visibleDuration, then 150. For example, hiding with no hide tag and
                // visibleDuration 300 gives 300.
                Integer durationSet = (Integer) (visible
                        ? view.getTag(R.id.visibleShowDurationTag)
                        : view.getTag(R.id.visibleHideDurationTag));

                if (durationSet == null) {
                    durationSet = (Integer) view.getTag(R.id.visibleDurationTag);
                }

                if (durationSet != null) {
                    duration = durationSet;
                }

                if (isAnimationRunning) {
                    // The listener is detached before cancel, so the cancelled animation's end
                    // callback cannot apply its hidden visibility after the new animation has
                    // begun.
                    view.animate().setListener(null).cancel();
                }

                if (visible) {

                    if (!isAnimationRunning) {
                        // A fresh show starts from transparent; an interrupted fade-out instead
                        // resumes from its current alpha without a jump.
                        view.setAlpha(0);
                    }

                    view.setVisibility(View.VISIBLE);
                    animateAlpha(view, 1f, duration, null);

                } else {
                    // Visibility changes only after the fade ends, so the view stays laid out and
                    // drawn while fading.
                    animateAlpha(view, 0f, duration,
                            () -> ThreadUtil.postOnHandler(view.getHandler(),
                                    () -> view.setVisibility(hiddenVisibility)));
                }
            }
        });
    }

    @BindingAdapter("visibleFromTable")
    public static void setVisibleFromTable(View view, boolean visible) {

        ThreadUtil.postOnHandler(mainHandler, () -> {
            Boolean visibleSet = (Boolean) view.getTag(R.id.visibleTag);
            Boolean visibleAnimating = (Boolean) view.getTag(R.id.visibleAnimatingTag);
            boolean isAnimationRunning = visibleAnimating != null && visibleAnimating;

            Boolean goneWhenHiddenSet = (Boolean) view.getTag(R.id.visibleGoneWhenHiddenTag);
            int hiddenVisibility = goneWhenHiddenSet != null && goneWhenHiddenSet
                    ? View.GONE :
                    View.INVISIBLE;


            // Skip when the requested state is already set and either animating or already reached
            if (visibleSet == null ||
                    visibleSet != visible ||
                    (!isAnimationRunning
                            && (!visible || view.getVisibility() != View.VISIBLE || view.getAlpha() != 1.0f)
                            && (visible || view.getVisibility() != hiddenVisibility))) {

                view.setTag(R.id.visibleTag, visible);

                View parent = null;


                // The animation anchor is the ancestor with visibleSiblingRootId if one is found,
                // otherwise the direct parent.
                Integer parentId = (Integer) view.getTag(R.id.visibleSiblingRootIdTag);

                if (parentId != null) {
                    parent = ViewUtil.findParentWithId(view, parentId);
                }
                if (parent == null) {
                    parent = (View) view.getParent();
                }

                if (parent != null) {
                    Object tableItem = view.getTag(R.id.visibleTableItemTag);

                    // A Table with no visibleTableItem tag falls back to its own selected item.
                    if (tableItem == null && view instanceof Table) {
                        tableItem = ((Table) view).getSelectedItem();
                    }

                    float targetCenterX;
                    float targetCenterY;
                    float siblingScaleX;
                    float siblingScaleY;

                    int[] loc = new int[2];
                    parent.getLocationOnScreen(loc);

                    // The default target is the anchor's centre on screen. For example, an anchor
                    // at (0, 100) sized 400x200 gives (200, 200).
                    targetCenterX = loc[0] + parent.getWidth() / 2f;
                    targetCenterY = loc[1] + parent.getHeight() / 2f;

                    float sourceCenterX;
                    float sourceCenterY;
                    int sourceWidth;
                    int sourceHeight;

                    view.getLocationOnScreen(loc);

                    // The current translation is subtracted so the source centre does not depend
                    // on an earlier animation's offset. A zero-size view uses the target centre,
                    // which makes the translation 0.
                    sourceCenterX = view.getWidth() <= 0
                            ? targetCenterX
                            : loc[0] - view.getTranslationX() + view.getWidth() * view.getScaleX() / 2;
                    sourceCenterY = view.getHeight() <= 0
                            ? targetCenterY
                            : loc[1] - view.getTranslationY() + view.getHeight() * view.getScaleY() / 2;

                    // A view not yet measured borrows the anchor's size; these sizes are the
                    // denominators of the sibling scale below.
                    sourceWidth = view.getWidth() <= 0 ? parent.getWidth() : view.getWidth();
                    sourceHeight = view.getHeight() <= 0 ? parent.getHeight() : view.getHeight();

                    Integer siblingTableId = (Integer) view.getTag(R.id.visibleSiblingTableIdTag);
                    View siblingTableView = siblingTableId != null
                            ? parent.findViewById(siblingTableId)
                            : null;

                    // With a sibling Table that currently shows a row for the item, the view grows
                    // from or shrinks into that row. Otherwise the scale is 0 and the view
                    // collapses to a point at the target centre.
                    if (siblingTableView != null && siblingTableView instanceof Table && tableItem != null) {

                        Table table = (Table) siblingTableView;
                        int position = table.findPosition(tableItem);

                        View itemView = position >= 0 ? table.findViewByPosition(position) : null;

                        if (itemView != null) {

                            itemView.getLocationOnScreen(loc);

                            targetCenterX = loc[0] + itemView.getWidth() / 2f;
                            targetCenterY = loc[1] + itemView.getHeight() / 2f;

                            // Row size over source size. For example, a 100x50 row and a 400x200
                            // view give 0.25 on both axes.
                            siblingScaleX = (float) itemView.getWidth() / sourceWidth;
                            siblingScaleY = (float) itemView.getHeight() / sourceHeight;
                        } else {
                            siblingScaleY = siblingScaleX = 0;
                        }
                    } else {
                        siblingScaleY = siblingScaleX = 0;
                    }

                    int duration = DEFAULT_ANIMATION_DURATION;
                    Integer durationSet = (Integer) (visible
                            ? view.getTag(R.id.visibleShowDurationTag)
                            : view.getTag(R.id.visibleHideDurationTag));

                    if (durationSet == null) {
                        durationSet = (Integer) view.getTag(R.id.visibleDurationTag);
                    }

                    if (durationSet != null) {
                        duration = durationSet;
                    }

                    if (isAnimationRunning) {
                        view.animate().setListener(null).cancel();
                    }

                    // The offset that moves the untranslated centre onto the target centre; it is
                    // the start point of a show and the end point of a hide.
                    float translationX = targetCenterX - sourceCenterX;
                    float translationY = targetCenterY - sourceCenterY;

                    if (visible) {
                        if (!isAnimationRunning) {
                            // The jump to the collapsed pose happens only on a fresh show; an
                            // interrupted hide resumes from the pose it has reached.
                            view.setTranslationX(translationX);
                            view.setTranslationY(translationY);
                            view.setScaleX(siblingScaleX);
                            view.setScaleY(siblingScaleY);
                        }

                        view.setVisibility(View.VISIBLE);
                        // This mode animates only scale and translation, so alpha is forced to 1
                        // in case a fade left it lower.
                        view.setAlpha(1);

                        // Animating to translation 0 and scale 1 returns the view to its laid-out
                        // pose.
                        animateScaleTrans(view, 0, 0, 1, 1, duration, null);
                    } else {

                        // After hiding, the collapsed translation and scale stay on the view until
                        // the next fresh show replaces them.
                        animateScaleTrans(view, translationX, translationY, siblingScaleX, siblingScaleY, duration,
                                () -> ThreadUtil.postOnHandler(view.getHandler(),
                                        () -> {
                                            view.setVisibility(hiddenVisibility);
                                        }));
                    }
                } else {
                    // With no anchor there is nothing to measure against, so visibility switches
                    // at once with no animation and no in-flight flag.
                    if (visible) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(hiddenVisibility);
                    }
                }
            }
        });
    }

    private static void animateAlpha(View view, float target, int duration, Runnable callback) {
        if (view != null) {
            // The flag is set before starting, so a call that arrives mid-animation cancels this
            // one and continues from the current alpha.
            view.setTag(R.id.visibleAnimatingTag, true);
            view.animate()
                    .alpha(target)
                    .setInterpolator(INTERPOLATOR)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (callback != null) {
                                callback.run();
                            }
                            // Cleared after the callback, so the flag stays true until the posted
                            // visibility change has been queued.
                            view.setTag(R.id.visibleAnimatingTag, false);
                        }
                    });
        }
    }

    private static void animateScaleTrans(View view, float translationX, float translationY, float scaleX, float scaleY, int duration, Runnable callback) {
        if (view != null) {
            // Same in-flight flag as the fade, so both modes interrupt each other's animations the
            // same way.
            view.setTag(R.id.visibleAnimatingTag, true);
            view.animate()
                    .translationX(translationX)
                    .translationY(translationY)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .setInterpolator(INTERPOLATOR)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (callback != null) {
                                callback.run();
                            }
                            view.setTag(R.id.visibleAnimatingTag, false);
                        }
                    });
        }
    }

    @BindingAdapter("visibleGoneWhenHidden")
    public static void setVisibleGoneWhenHidden(View view, boolean gone) {
        // Storing the tag does not animate; it takes effect the next time a visibility adapter
        // runs its posted work.
        view.setTag(R.id.visibleGoneWhenHiddenTag, gone);
    }

    @BindingAdapter("visibleDuration")
    public static void setVisibleDuration(View view, int duration) {
        // Fallback duration for both directions when the direction-specific tag is missing.
        view.setTag(R.id.visibleDurationTag, duration);
    }

    @BindingAdapter("visibleShowDuration")
    public static void setVisibleShowDuration(View view, int duration) {
        view.setTag(R.id.visibleShowDurationTag, duration);
    }

    @BindingAdapter("visibleHideDuration")
    public static void setVisibleHideDuration(View view, int duration) {
        view.setTag(R.id.visibleHideDurationTag, duration);
    }

    @BindingAdapter("visibleTableItem")
    public static void setVisibleTableItem(View view, Object tableItem) {
        // An explicit item overrides a Table's selected item when looking up the matching sibling
        // row.
        view.setTag(R.id.visibleTableItemTag, tableItem);
    }

    @BindingAdapter("visibleSiblingTableId")
    public static void setVisibleSiblingTableId(View view, int id) {
        // Looked up with findViewById under the anchor view found via visibleSiblingRootId or the
        // parent.
        view.setTag(R.id.visibleSiblingTableIdTag, id);
    }

    @BindingAdapter("visibleSiblingRootId")
    public static void setVisibleSiblingRootId(View view, int id) {
        // Searched among the view's ancestors by ViewUtil; if no match is found, the direct parent
        // is used.
        view.setTag(R.id.visibleSiblingRootIdTag, id);
    }

}
