/*
 * A grid cell view model that shows one reaction's thumbnail and mirrors its selected state.
 * setReaction swaps the bound reaction on the handler, moves a weak selection subscription to it,
 * and, for loaded reactions, requests the thumbnail from the file cache. onCacheRequestComplete
 * decodes the cached file off the main thread into placeholderImage. A delayed updateLoadingState
 * shows the loading state if no image has arrived by then. While detached, the item is kept in
 * preservedItem and re-applied on attach.
 */
package viewmodel.cell;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import application.Dumbstruck;

import cache.CacheRequestEventArgs;
import cache.CacheStoreRequest;
import cache.ImageCacheStore;

import drawable.RecyclingBitmapDrawable;

import java.util.ArrayList;

import model.dumbstruck.Reaction;

import table.Table;

import threading.Task;

public class ReactionGridViewModel extends VideoPlaceholderViewModel implements DumbstruckCellViewModel<Reaction> {
	private final ImageCacheStore reactionThumbCacheStore = (ImageCacheStore)Dumbstruck.FileCache().getCacheStore("reaction_thumbs");
	private CacheStoreRequest placeholderImageRequest;
	/**
	 * Holds the item while the cell is detached; getCellItem returns it instead of reaction in
	 * that state.
	 */
	private Reaction preservedItem;
	private Reaction reaction;

	public ReactionGridViewModel() {
		isVisible.set(true);
	}

	public ReactionGridViewModel(final Reaction reaction) {
		this();
		setReaction(reaction);
	}

	@Override
	protected void onBindingsExecuted() {
	}

	public void setReaction(final Reaction reaction) {
		Dumbstruck.runOnHandler(() -> {
			// Re-setting the same reaction does nothing, so no duplicate subscription or cache
			// request is made.
			if (this.reaction != reaction) {
				if (this.reaction != null) {
					// Unsubscribes from the old reaction so its selection changes no longer update
					// this cell.
					this.reaction.selectedStateChanged.removeWeakInstance(this);
				}
				this.reaction = reaction;
				isLoading.set(false);
				placeholderImage.set(null);
				// Show the loading state only if no thumbnail has arrived shortly after.
				Dumbstruck.handler.postDelayed(this::updateLoadingState, 200);
				if (this.reaction != null) {
					onSelectedStateChanged();
					this.reaction.selectedStateChanged.addWeakInstance(this, selectedStateChangedTarget);
					if (this.reaction.isLoaded()) {
						// Falls back to the money shot when the thumb is null or empty.
						placeholderImageRequest = new CacheStoreRequest("reaction_thumbs", TextUtils.isEmpty(reaction.getThumb()) ? reaction.getMoneyShot() : reaction.getThumb());
						Dumbstruck.FileCache().requestGet(placeholderImageRequest, (args) -> onCacheRequestComplete((CacheRequestEventArgs)args));
					}
				} else {
					selected.set(false);
				}
				needExecuteBindings.set(true);
			}
		});
	}

	@Override
	protected void onSelectedStateChanged() {
		selected.set(reaction.selected.get());
	}

	final void updateLoadingState() {
		Dumbstruck.runOnHandler(() -> {
			if (placeholderImage.get() == null) {
				isLoading.set(true);
			} else {
				isLoading.set(false);
			}
			needExecuteBindings.set(true);
		});
	}

	final void onCacheRequestComplete(final CacheRequestEventArgs args) {
		// A completion that does not match the current request is ignored.
		if (args.CacheStoreRequest().equals(placeholderImageRequest)) {
			Dumbstruck.FileCache().CacheRequestCompleteEvent().removeInstance(this);
			// Only a complete download is decoded; partial progress events are skipped.
			if (args.BytesReceived() == args.TotalBytes()) {
				Task.run(() -> reactionThumbCacheStore.getMiniImageCache().createDrawableFromFile(args.CachePath())).continueOnMainTread((drawable) -> {
					placeholderImage.set((RecyclingBitmapDrawable)drawable);
					updateLoadingState();
				});
			}
		}
	}

	@Override
	public void setCellItem(final Reaction obj) {
		if (!isAttached) {
			preservedItem = obj;
		} else {
			setReaction(obj);
		}
	}

	@Override
	public Reaction getCellItem() {
		return isAttached ? reaction : preservedItem;
	}

	@Override
	public void init(final Table<? extends ItemListCellViewModel<Reaction>, Reaction, ? extends ArrayList<Reaction>> table) {
	}

	@Override
	public void onFinish() {
		// Captured before the reaction is cleared, so the old drawable can still be marked as no
		// longer displayed.
		final Drawable previousPlaceholder = placeholderImage.get();
		super.onFinish();
		setReaction(null);
		if (previousPlaceholder instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable)previousPlaceholder).setIsDisplayed(false);
		}
	}

	@Override
	public void onAttached() {
		super.onAttached();
		onBind();
		setCellItem(preservedItem);
	}

	@Override
	public void onDetached() {
		// Saved first because getCellItem returns reaction only while attached, and onFinish then
		// clears the reaction.
		preservedItem = getCellItem();
		super.onDetached();
		onFinish();
	}
}
