/*
 * Keeps a cell's placeholder state for a Reaction: while a loaded reaction is bound, it asks the
 * file cache for a thumbnail image and for the video, tracks the video's download progress, and
 * hides the placeholder while the reaction plays. setReaction is the one place that swaps the
 * bound reaction, resets the loading observables, moves the playing-state listener and starts both
 * cache requests. The cache callbacks then fill in progress, loading flags and the placeholder
 * drawable. Items given while detached wait in preservedItem until onAttached, and onDetached
 * saves the current item before clearing everything through onFinish.
 */
package viewmodel.cell;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import application.Dumbstruck;

import cache.CacheRequestEventArgs;
import cache.CacheStoreRequest;
import cache.ImageCacheStore;

import drawable.RecyclingBitmapDrawable;

import event.EventTarget;

import java.util.ArrayList;

import model.dumbstruck.PlayableDumbstruckObject;
import model.dumbstruck.Reaction;

import table.Table;

import threading.Task;

public class ReactionPlaceholderViewModel extends VideoPlaceholderViewModel implements DumbstruckCellViewModel<Reaction>
{
    
    //region Private Members
    
    private final ImageCacheStore reactionThumbCacheStore;
    private Reaction reaction;
    /**
     * Holds the item passed to setCellItem while detached, and the item saved by onDetached;
     * onAttached applies it.
     */
    private Reaction preservedItem;
    
    /**
     * Both requests are kept so the shared callbacks can use equals to tell the thumbnail result
     * apart from the video result.
     */
    private CacheStoreRequest placeholderImageRequest;
    private CacheStoreRequest videoRequest;
    /**
     * Held in a field so the same listener instance stays reachable for as long as this view
     * model; it is registered with addWeakInstance under this.
     */
    private EventTarget<PlayableDumbstruckObject, Boolean> onPlayingStateChangedTarget = (sender, playing) -> onPlayingStateChanged(sender, playing);
    
    //endregion
    
    //region Constructor
    
    public ReactionPlaceholderViewModel()
    {
        super();
        
        //Set the thumb cache
        reactionThumbCacheStore = (ImageCacheStore) Dumbstruck.FileCache().getCacheStore("reaction_thumbs");
    }
    
    public ReactionPlaceholderViewModel(Reaction reaction)
    {
        // Chains to the default constructor so the thumb store is set before any cache callback
        // started by setReaction can use it.
        this();
        setReaction(reaction);
    }
    
    //endregion
    
    //region Reaction Getter/Setter
    
    public void setReaction(Reaction reaction)
    {
        Dumbstruck.runOnHandler(() ->
        {
            // Passing the bound instance again does nothing, so repeated calls neither restart the
            // requests nor reset progress.
            if(this.reaction != reaction)
            {
                //Bindings
                if(this.reaction != null)
                {
                    // Unsubscribes from the old reaction so its playing-state changes stop
                    // toggling this cell's visibility.
                    this.reaction.playingStateChangedEventHandler.removeWeakInstance(this);
                }
                
                //Set the reaction
                this.reaction = reaction;
                
                //Observables
                this.isLoading.set(false);
                this.showProgress.set(false);
                // Progress starts at 0 so that updateLoadingState sees a value below 100 and
                // begins its two-step reveal.
                this.loadingProgressPercent.set(0);
                // Only attached cells schedule the reveal: about 1.5 s after the change isLoading
                // turns on, and about 1 s after that the progress bar shows if the video is still
                // below 100 percent.
                if(this.isAttached)
                {
                    //When changed show the loading indicator after a time
                    Dumbstruck.handler.postDelayed(() -> updateLoadingState(), 1500);
                }
                
                //Fields
                this.placeholderImage.set(null);
                if(this.reaction != null)
                {
                    this.reaction.playingStateChangedEventHandler.addWeakInstance(this, onPlayingStateChangedTarget);
                    // A reaction that is not loaded yet gets no requests, and its placeholder
                    // stays null.
                    if(this.reaction.isLoaded())
                    {
                        // Cache keys pair a store name with a path; the thumbnail goes to
                        // "reaction_thumbs" and the video to "reaction_videos".
                        String placeholderPath = reaction.getThumb();
                        if(TextUtils.isEmpty(placeholderPath))
                        {
                            //thumb image may be empty for some reactions
                            placeholderPath = reaction.getMoneyShot();
                        }
                        this.placeholderImageRequest = new CacheStoreRequest("reaction_thumbs", placeholderPath);
                        this.videoRequest = new CacheStoreRequest("reaction_videos", reaction.getPath());
                        
                        //Load the placeholder image
                        Dumbstruck.FileCache()
                                .requestGet(placeholderImageRequest, o -> onCacheRequestComplete((CacheRequestEventArgs) o));
                        
                        //Load the video
                        Dumbstruck.FileCache()
                                .requestGet(videoRequest, o -> onCacheRequestComplete((CacheRequestEventArgs) o), o -> onCacheRequestProgressChanged((CacheRequestEventArgs) o));
                    }
                }
                
                needExecuteBindings.set(true);
            }
        });
    }
    
    //endregion
    
    //region Private Methods
    
    private void updateVisibility()
    {
        Dumbstruck.runOnHandler(() ->
        {
            // The placeholder is hidden when no reaction is bound or while the bound reaction is
            // playing.
            isVisible.set(reaction != null && !reaction.isPlaying());
            isVisible.notifyChange();
            needExecuteBindings.set(true);
        });
    }
    
    final void updateLoadingState()
    {
        Dumbstruck.runOnHandler(() ->
        {
            // Runs that were posted with a delay and fire after detach change nothing.
            if(isAttached)
            {
                //Show progress
                boolean wasLoading = isLoading.get();
                // Below 100 percent, the first call only sets isLoading and reschedules itself; a
                // later call that finds isLoading already set shows the progress bar. At 100 both
                // flags are cleared.
                if(loadingProgressPercent.get() < 100)
                {
                    if(!wasLoading)
                    {
                        isLoading.set(true);
                        
                        //Start in 1 second
                        Dumbstruck.handler.postDelayed(() -> updateLoadingState(), 1000);
                    }
                    else
                    {
                        showProgress.set(true);
                    }
                }
                else
                {
                    isLoading.set(false);
                    showProgress.set(false);
                }
                isLoading.notifyChange();
                needExecuteBindings.set(true);
            }
        });
    }
    
    //endregion
    
    //region Event Handling
    
    final void onPlayingStateChanged(PlayableDumbstruckObject sender, Boolean playing)
    {
        // The playing flag is not used; updateVisibility reads reaction.isPlaying() again.
        updateVisibility();
    }
    
    final void onCacheRequestProgressChanged(CacheRequestEventArgs args)
    {
        // Only video progress is tracked; thumbnail progress events are ignored.
        if(args.CacheStoreRequest().equals(videoRequest))
        {
            // PercentComplete is scaled and truncated, so 0.425 becomes 42.
            loadingProgressPercent.set((int) (args.PercentComplete() * 100));
        }
    }
    
    final void onCacheRequestComplete(CacheRequestEventArgs args)
    {
        // A result counts as complete only when BytesReceived equals TotalBytes; any other
        // completion leaves the state as it is.
        if(args.BytesReceived() == args.TotalBytes())
        {
            if(args.CacheStoreRequest().equals(videoRequest))
            {
                loadingProgressPercent.set(100);
                updateLoadingState();
            }
            else if(args.CacheStoreRequest().equals(placeholderImageRequest))
            {
                // The drawable is decoded from the cached file inside Task.run, and the result is
                // applied in the continuation that follows.
                Task.run(() -> reactionThumbCacheStore.getImageCache().createDrawableFromFile(args.CachePath())).continueOnMainTread(o ->
                {
                    this.placeholderImage.set((RecyclingBitmapDrawable) o);
                    updateVisibility();
                });
            }
        }
    }
    
    //endregion
    
    //region CellViewModel
    
    @Override
    public void init(Table<? extends ItemListCellViewModel<Reaction>, Reaction, ? extends ArrayList<Reaction>> table)
    {
        //We don't need to use this
    }
    
    /**
     * While detached, the item is only stored, and no requests start until onAttached.
     */
    @Override
    public void setCellItem(Reaction obj)
    {
        //Save the obj before attached
        if(!isAttached)
        {
            this.preservedItem = obj;
        }
        else
        {
            this.setReaction(obj);
        }
    }
    
    @Override
    public Reaction getCellItem()
    {
        //This Cell is attached get value from reaction, otherwise use the preserved
        return isAttached ? reaction : preservedItem;
    }
    
    @Override
    public void onFinish()
    {
        // The drawable is read before setReaction(null) clears placeholderImage, so it can still
        // be marked as no longer displayed afterwards.
        Drawable image = placeholderImage.get();
        super.onFinish();
        this.setReaction(null);
        if(image instanceof RecyclingBitmapDrawable)
        {
            ((RecyclingBitmapDrawable) image).setIsDisplayed(false);
        }
    }
    
    @Override
    public void onAttached()
    {
        super.onAttached();
        // setCellItem reaches setReaction only if isAttached is true after super.onAttached;
        // otherwise it just stores preservedItem again.
        onBind();
        
        //Set the reaction here
        this.setCellItem(preservedItem);
    }
    
    /**
     * The item is saved before super.onDetached, while getCellItem still returns the bound
     * reaction if isAttached is set. onFinish then clears the reaction, and preservedItem keeps it
     * for the next onAttached.
     */
    @Override
    public void onDetached()
    {
        //Save the reaction
        this.preservedItem = getCellItem();
        
        //Cleanup
        super.onDetached();
        this.onFinish();
    }
    
    //endregion
    
}
