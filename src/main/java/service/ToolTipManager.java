package service;

import activity.PageActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

import application.Dumbstruck;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import table.Table;

import util.ThreadUtil;
import util.ViewUtil;

import view.ComponentRenderer;
import view.PopupRelativeLayout;
import view.tooltip.ToolTipItem;
import view.tooltip.ToolTipLayout;
import view.tooltip.ToolTipView;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ToolTipManager {

	protected static final int STABILIZER_DELAY = 500;
	private static final String TAG = "ToolTipManager";
	private static final boolean VERBOSE = false;
	protected static final int TOOL_TIP_CONTAINER_BACKGROUND_COLOR = 0x60000000;

	protected final Handler toolTipHandler;
	protected final WeakHashMap<Object, Set<ToolTipItem>> instanceItemMap = new WeakHashMap<>();
	protected final Set<String> sessionShownItems = new HashSet<>();
	protected final ArrayList<WeakReference<ComponentRenderer>> layoutObservedComponentRenders = new ArrayList<>();

	protected PopupRelativeLayout toolTipContainer;
	protected View toolTipContainerParentPreservedFocus;
	protected View queuedRootView;
	protected int layoutStabilizer = 0;

	private final Rect componentRect = new Rect();
	private final Rect checkViewGlobalRect = new Rect();
	private final Point checkViewGlobalOffset = new Point();
	private final Rect checkViewHitRect = new Rect();

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				// One-shot: the listener detaches once scrolling stops.
				recyclerView.removeOnScrollListener(this);
				scheduleToolTipCheck(recyclerView.getRootView());
			}
		}
	};


	// Constructor

	public ToolTipManager() {
		// A dedicated thread runs the work posted to toolTipHandler, which is where the watch map
		// and stabilizer are read and changed.
		HandlerThread toolTipHandlerThread = new HandlerThread("ToolTipHandlerThread");
		toolTipHandlerThread.start();
		this.toolTipHandler = new Handler(toolTipHandlerThread.getLooper());
	}


	// Public method

	/**
	 * Schedules a check for tool tips in the window of the given activity.
	 */
	public void onActivityLayout(Activity activity) {
		if (activity != null) {
			scheduleToolTipCheck(activity.getWindow().getDecorView());
		}
	}

	protected void scheduleToolTipCheck(View rootView) {
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			// Debounce: every request bumps the counter, and only the check whose id is still
			// current after STABILIZER_DELAY runs. For example, layouts at 0, 100 and 200 ms give
			// ids 1, 2 and 3, so only id 3 runs, at about 700 ms.
			final int stabilizerId = ++layoutStabilizer;
			toolTipHandler.postDelayed(() -> findToolTips(rootView, stabilizerId), STABILIZER_DELAY);
		});
	}


	// Internal layout handlers

	protected void findToolTips(View rootView, final int stabilizerId) {
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			// A newer request arrived during the delay, so this check is stale.
			if (stabilizerId != layoutStabilizer) {
				return;
			}

			if (toolTipContainer != null) {
				// A ToolTip currently on screen
				this.queuedRootView = rootView;
				return;
			}

			if (instanceItemMap.size() == 0) {
				return; // Nothing to set tooltips up for
			}

			// Remove any existing listeners since we are checking all again
			for (WeakReference<ComponentRenderer> observedRendererRef : layoutObservedComponentRenders) {
				ComponentRenderer observedRenderer = observedRendererRef.get();
				if (observedRenderer != null) {
					observedRenderer.setOnComponentLayoutChanged(null);
				}
			}
			layoutObservedComponentRenders.clear();

			// Go through watched instances and show the first item that is ready
			ArrayList<Object> removeKeys = new ArrayList<>();
			for (Map.Entry<Object, Set<ToolTipItem>> instanceEntry : instanceItemMap.entrySet()) {

				// Clean up dead instances
				if (instanceEntry.getValue() == null) {
					removeKeys.add(instanceEntry.getKey());
					continue;
				}

				// Iterate over a copy so items can be removed from the live set inside the loop
				// without a ConcurrentModificationException.
				LinkedHashSet<ToolTipItem> itemWorkingSet = new LinkedHashSet<>(instanceEntry.getValue());
				for (ToolTipItem item : itemWorkingSet) {

					// Drop items that may no longer be shown
					if (!checkCanShow(item, true)) {
						// Passing true skips the preference lookup. Once-ever items were already
						// screened against preferences when watched, so only this session's record
						// is consulted here.
						instanceEntry.getValue().remove(item);
						continue;
					}

					// Locate the view from the item: 1 = view, 0 = view id, 2 = view id with component id
					View showViewForItem = null;
					if (item.getType() == 1) {
						showViewForItem = item.getView();
					} else if (item.getType() == 0) {
						if (rootView != null && item.getViewId() != 0) {
							showViewForItem = ViewUtil.findTopMostViewById(rootView, item.getViewId());
						}
					} else if (item.getType() == 2) {
						if (rootView != null && item.getViewId() != 0 && item.getComponentId() != 0) {
							showViewForItem = ViewUtil.findTopMostViewById(rootView, item.getViewId());
							if (showViewForItem instanceof ComponentRenderer) {
								ComponentRenderer showRenderer = (ComponentRenderer) showViewForItem;
								if (showRenderer.findComponentById(item.getComponentId(), componentRect)) {
									// The component exists but has no bounds yet. Listen for its
									// layout so the check is rescheduled when bounds appear.
									if (componentRect.isEmpty()) {
										showViewForItem = null;
										observeComponentLayoutChanges(showRenderer);
									}
								} else {
									showViewForItem = null;
									componentRect.setEmpty();
								}
							} else {
								showViewForItem = null;
							}
						}
					}

					// Check the view state to see if it is ready to show
					if (showViewForItem == null || showViewForItem.getHandler() == null || !checkItemFlags(item, showViewForItem, componentRect)) {
						// Clear the component rect if it was set
						if (item.getType() == 2) {
							// componentRect is shared across items. Clearing it keeps a later item
							// from inheriting this item's bounds.
							componentRect.setEmpty();
						}
						continue; // It will be checked again during next layout
					}

					// View found and ready, show the tooltip
					showToolTip(rootView, showViewForItem, item, new Rect(componentRect)); // New ref won't be affected by empty and re-use below
					instanceEntry.getValue().remove(item);
					componentRect.setEmpty();
					// At most one tip is shown per check, and remaining items wait for the next
					// check after it closes.
					break; // Continue processing on hide of tool tip identical to if an item is not ready to be shown
				}

				// Clear this entry if it has no more items
				if (instanceEntry.getValue().isEmpty()) {
					removeKeys.add(instanceEntry.getKey());
				}

				// No more checks if tool tip is displayed
				if (toolTipContainer != null) {
					break;
				}
			}

			// Removal is deferred so the map is not modified while its entry set is being
			// iterated.
			for (Object key : removeKeys) {
				instanceItemMap.remove(key);
			}
		});
	}

	protected void observeComponentLayoutChanges(ComponentRenderer renderer) {
		renderer.setOnComponentLayoutChanged(this::onComponentLayoutChanged);
		layoutObservedComponentRenders.add(new WeakReference<ComponentRenderer>(renderer));
	}

	protected void onComponentLayoutChanged(ComponentRenderer renderer) {
		// Assumes every ComponentRenderer is a View.
		scheduleToolTipCheck(((View) renderer).getRootView());
	}

	protected void showToolTip(View rootView, View view, ToolTipItem item, Rect subRect) {
		Handler handler = view.getHandler();
		if (handler == null) {
			return; // View is not attached
		}

		Context context = rootView.getContext();
		// Assigned before posting to the view's thread so that checks queued meanwhile see a tip
		// in progress and queue their root instead.
		this.toolTipContainer = new PopupRelativeLayout(context);
		handler.post(() -> {

			toolTipContainer.setBackgroundColor(TOOL_TIP_CONTAINER_BACKGROUND_COLOR);
			ToolTipLayout toolTipLayout = new ToolTipLayout(context);
			FrameLayout.LayoutParams toolTipMarginParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Pushes the tip layout below the faux status bar of a PageActivity; other contexts
			// get no offset.
			toolTipMarginParams.topMargin = context instanceof PageActivity ? ((PageActivity) context).getFauxStatusBarHeight() : 0;
			toolTipContainer.addView(toolTipLayout, toolTipMarginParams);

			toolTipContainer.setOnClickListener(v -> {
				closeToolTips(rootView);
			});
			// Every key event is consumed and closes the tip.
			toolTipContainer.setOnKeyListener((v, keyCode, event) -> {
				closeToolTips(rootView);
				return true;
			});

			toolTipLayout.showToolTipForView(item.getToolTip(), view, subRect);

			// Locate a ViewGroup to attach the container to
			if (context instanceof Activity) {
				((Activity) context).addContentView(toolTipContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else if (rootView instanceof ViewManager) {
				((ViewManager) rootView).addView(toolTipContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// Neither attach path applied, so the container has no parent. Clearing the ref keeps
			// future checks from being blocked forever.
			if (toolTipContainer.getParent() == null) {
				toolTipContainer = null;
			} else {
				// Steal focus
				this.toolTipContainerParentPreservedFocus = ((ViewGroup) toolTipContainer.getParent()).getFocusedChild();
				toolTipContainer.requestFocus();
			}
		});

		// Recorded when the tip is scheduled, not when it attaches. The "ToolTip_" key is what
		// checkCanShow reads for flag 1. Unnamed items are never recorded and so never limited.
		if (!TextUtils.isEmpty(item.getName())) {
			sessionShownItems.add(item.getName());
			Dumbstruck.Preferences().edit().putBoolean("ToolTip_" + item.getName(), true).apply();
		}
	}

	protected void closeToolTips(View rootView) {
		if (toolTipContainer != null) {
			// Captured locally because the field is cleared on the tool tip thread, possibly
			// before the fade finishes.
			View container = this.toolTipContainer;
			ThreadUtil.postOnHandler(toolTipContainer.getHandler(), () -> {
				for (View toolTip : ViewUtil.getAllChildrenOfType(container, ToolTipView.class)) {
					((ToolTipView) toolTip).remove();
				}
				container.animate().alpha(0.0f).setDuration(300).withEndAction(() -> {
					((ViewManager) container.getParent()).removeView(container);
					if (toolTipContainerParentPreservedFocus != null) {
						toolTipContainerParentPreservedFocus.requestFocus();
						toolTipContainerParentPreservedFocus = null;
					}
				});
			});
		}
		// Runs even when no container exists, so closing always triggers a fresh check of the
		// queued root or else the given one.
		toolTipHandler.post(() -> {

			// Clear the tooltip ref on the tool tip handler thread
			toolTipContainer = null;

			// Check if we had a layout queued to be re-checked, then check it
			if (queuedRootView != null) {
				scheduleToolTipCheck(queuedRootView);
				queuedRootView = null;
			} else if (rootView != null) {
				scheduleToolTipCheck(rootView);
			}
		});
	}


	// Item check utilities

	protected boolean checkCanShow(ToolTipItem item) {
		return checkCanShow(item, false);
	}

	protected boolean checkCanShow(ToolTipItem item, boolean thisSessionOnly) {
		boolean canShow = true;

		if (item == null || item.getToolTip() == null) {
			canShow = false;
		} else if (!TextUtils.isEmpty(item.getName())) {
			int flags = item.getFlags();
			// 1: show once ever, 2: show once per session
			boolean restrictedToOnce = (flags & 1) != 0
					|| (flags & 2) != 0;
			if (restrictedToOnce && sessionShownItems.contains(item.getName())) {
				canShow = false;
			} else if ((flags & 1) != 0 && !thisSessionOnly && Dumbstruck.Preferences().getBoolean("ToolTip_" + item.getName(), false)) {
				canShow = false;
			}
		}

		return canShow;
	}

	protected boolean checkItemFlags(ToolTipItem item, View view, Rect subRect) {
		if (item == null || view == null) {
			return false;
		}

		// Check the view to ensure it matches the flags/requirements
		int flags = item.getFlags();
		boolean isSameView = false;
		if (item.getType() == 1) {
			isSameView = item.getView() == view;
		} else if ((item.getType() == 0 || item.getType() == 2) && item.getViewId() != 0) {
			isSameView = view.getId() == item.getViewId();
		}

		if (!isSameView) return false;
		// With no flags, a matching view is enough.
		if (flags == 0) return true;

		// Start stripping away requirements for execution
		// Window focus
		if ((flags & 0x4) != 0 && view.getContext() instanceof Activity
				&& !((Activity) view.getContext()).hasWindowFocus()) {
			return false;
		}
		// Visibility
		if ((flags & 0x8) != 0 && view.getVisibility() != View.VISIBLE) {
			return false;
		}

		// Ensure view dimensions exist
		if ((flags & 0x10) != 0 && (view.getWidth() <= 0 || view.getHeight() <= 0)) {
			return false;
		}

		// Ensure view alpha
		if ((flags & 0x20) != 0 && view.getAlpha() == 0f) {
			return false;
		}

		// Check window visibility: 0x40 partially on screen, 0x80 completely on screen
		boolean onScreenPartial = (flags & 0x40) != 0;
		boolean onScreenComplete = (flags & 0x80) != 0;
		if ((onScreenPartial || onScreenComplete)) {
			// subRect is in the view's local coordinates and is shifted by the global offset. For
			// example, offset (10, 200) and subRect corner (5, 5) test the global point (15, 205).
			boolean useSubRect = !subRect.isEmpty();
			if (!view.getGlobalVisibleRect(checkViewGlobalRect, checkViewGlobalOffset)) {
				return false; // View isn't showing on the screen at all
			} else if (useSubRect && !checkViewGlobalRect.contains(subRect.left + checkViewGlobalOffset.x, subRect.top + checkViewGlobalOffset.y)) {
				return false; // SubRect (component sub-view) isn't showing on the screen at all
			}
			if (onScreenComplete) {
				view.getHitRect(checkViewHitRect);
				if (!useSubRect) {
					// Clipping shrinks the global visible rect below the hit rect, which marks the
					// view as partly off screen.
					if (checkViewGlobalRect.width() < checkViewHitRect.width() || checkViewGlobalRect.height() < checkViewHitRect.height()) {
						return false; // View isn't fully on the screen
					}
				} else {
					// Adjust visibleRect to same coordinate system that had (opposite) offset applied
					checkViewGlobalRect.offset(-checkViewGlobalOffset.x, -checkViewGlobalOffset.y);
					if (!checkViewGlobalRect.contains(subRect)) {
						return false; // SubRect isn't fully on the screen
					}
				}
			}
		}

		// Ensure view is fully opaque
		if ((flags & 0x100) != 0 && view.getAlpha() < 1f) {
			return false;
		}

		// Wait for the view and its RecyclerView parents to stop scrolling
		if ((flags & 0x200) != 0) {
			if (view instanceof RecyclerView && ((RecyclerView) view).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
				RecyclerView recyclerView = (RecyclerView) view;
				waitForIdleScrolling(recyclerView);
				return false;
			} else {
				for (RecyclerView recyclerView : ViewUtil.getParentsOfType(view, RecyclerView.class)) {
					if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
						waitForIdleScrolling(recyclerView);
						return false;
					}
				}
			}
		}

		// Wait for the table to load items: 0x400 at least one, 0x800 at least two
		int minTableItems = (flags & 0x400) != 0 ? 1
				: (flags & 0x800) != 0 ? 2 : 0;
		if (minTableItems > 0) {
			if (!(view instanceof Table)) {
				return false;
			}
			Table table = (Table) view;
			ArrayList normal = table.getStaticItems();
			ArrayList cursor = table.getItems();
			// Static and cursor items are summed, with a null list counting as zero.
			int count = (normal != null ? normal.size() : 0) + (cursor != null ? cursor.size() : 0);
			if (count < minTableItems) {
				return false;
			}
		}

		return true;
	}

	protected void waitForIdleScrolling(RecyclerView recyclerView) {
		if (recyclerView == null) return;
		Handler handler = recyclerView.getHandler();
		ThreadUtil.postOnHandler(handler, () -> {
			// Removing first keeps the shared listener from being registered twice. The listener
			// removes itself on idle and reschedules a check.
			recyclerView.removeOnScrollListener(scrollListener);
			recyclerView.addOnScrollListener(scrollListener);
		});
	}


	// Watch API

	public void watch(ToolTipItem... items) {
		watch(null, items);
	}

	public void watch(Iterable<ToolTipItem> items) {
		watch(null, items);
	}

	public void watch(Object instance, ToolTipItem... items) {
		watch(instance, (View) null, items);
	}

	public void watch(Object instance, Iterable<ToolTipItem> items) {
		watch(instance, (View) null, items);
	}

	public void watch(Object instance, Activity activity, ToolTipItem... items) {
		watch(instance, activity != null ? activity.getWindow().getDecorView() : null, items);
	}

	public void watch(Object instance, Activity activity, Iterable<ToolTipItem> items) {
		watch(instance, activity != null ? activity.getWindow().getDecorView() : null, items);
	}

	/**
	 * <p>Watches for the given tool tip items, grouped under the instance, or under this manager
	 * if no instance is given. If a root view is given, it is checked for the items.</p>
	 */
	public void watch(Object instance, View rootView, ToolTipItem... items) {
		if (items == null) {
			return;
		}
		// A null instance groups items under the manager itself, so that group is never collected
		// while the manager lives.
		Object o = instance != null ? instance : this;
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			Set<ToolTipItem> instanceItems = instanceItemMap.get(o);
			boolean modified = false;
			if (instanceItems == null) {
				instanceItems = new LinkedHashSet<>();
			}
			for (ToolTipItem item : items) {
				boolean canShow = checkCanShow(item);
				// Short-circuit: an item that cannot show is never added. Modified is true only if
				// a new item entered the set, so duplicates alone schedule no check.
				modified |= canShow && instanceItems.add(item);
			}
			if (modified) {
				// Needed because a freshly created set is not yet in the map.
				instanceItemMap.put(o, instanceItems);
				if (rootView != null) {
					scheduleToolTipCheck(rootView);
				}
			}
		});
	}

	public void watch(Object instance, View rootView, Iterable<ToolTipItem> items) {
		if (items == null) {
			return;
		}
		Object o = instance != null ? instance : this;
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			Set<ToolTipItem> instanceItems = instanceItemMap.get(o);
			boolean modified = false;
			if (instanceItems == null) {
				instanceItems = new LinkedHashSet<>();
			}
			for (ToolTipItem item : items) {
				modified |= checkCanShow(item) && instanceItems.add(item);
			}
			if (modified) {
				instanceItemMap.put(o, instanceItems);
				if (rootView != null) {
					scheduleToolTipCheck(rootView);
				}
			}
		});
	}

	public void stopWatching(ToolTipItem... items) {
		stopWatching(null, items);
	}

	public void stopWatching(Iterable<ToolTipItem> items) {
		stopWatching(null, items);
	}

	public void stopWatching(Object instance, ToolTipItem... items) {
		if (items == null) {
			return;
		}
		Object o = instance != null ? instance : this;
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			Set<ToolTipItem> instanceItems = instanceItemMap.get(o);
			if (instanceItems != null) {
				for (ToolTipItem item : items) {
					instanceItems.remove(item);
				}
				// An emptied group is dropped so the scan can return early when nothing is
				// watched.
				if (instanceItems.isEmpty()) {
					instanceItemMap.remove(o);
				}
			}
		});
	}

	public void stopWatching(Object instance, Iterable<ToolTipItem> items) {
		if (items == null) {
			return;
		}
		Object o = instance != null ? instance : this;
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			Set<ToolTipItem> instanceItems = instanceItemMap.get(o);
			if (instanceItems != null) {
				for (ToolTipItem item : items) {
					instanceItems.remove(item);
				}
				if (instanceItems.isEmpty()) {
					instanceItemMap.remove(o);
				}
			}
		});
	}

	public void stopWatchingInstance(Object instance) {
		Object o = instance != null ? instance : this;
		ThreadUtil.postOnHandler(toolTipHandler, () -> {
			instanceItemMap.remove(o);
		});
	}
}
