/*
 * Shows a decoded thumbnail for a BitmapData cell item, keeping the aspect ratio and loading flag
 * in step with the data's observable bytes, width and height. setBitmapData swaps the watched data
 * through the handler, unhooking the callback from the previous object and hooking it to the new
 * one. Byte changes are decoded on a background Task and applied on the main thread. While the
 * cell is detached, the item is kept in preservedItem and reapplied on attach.
 */
package viewmodel.cell;

import android.databinding.Observable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import application.Dumbstruck;

import bitmap.BitmapData;

import java.util.ArrayList;

import table.Table;

import threading.Task;

import util.DisplayUtil;

public class VideoReelViewModel extends AspectThumbViewModel implements ItemListCellViewModel<BitmapData> {

    private BitmapData bitmapData;
    private BitmapData preservedItem;

    private Bitmap oldThumbImage = null;

    /**
     * One callback serves all three observables, so the sender identity decides whether to
     * redecode the image or only recompute the ratio.
     */
    private Observable.OnPropertyChangedCallback bitmapDataPropertyChangeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (bitmapData != null) {
                if (sender == bitmapData.bytes) {
                    onBitmapBytesChanged();
                } else if (sender == bitmapData.width || sender == bitmapData.height) {
                    onBitmapSizeChanged();
                }
            }
        }
    };

    public VideoReelViewModel() {
        setVerticalBorderWidth(DisplayUtil.dpToPx(1f));
    }

    public void setBitmapData(BitmapData bitmapData) {
        Dumbstruck.runOnHandler(() -> {
            if (this.bitmapData != bitmapData) {
                if (this.bitmapData != null) {
                    this.bitmapData.bytes.removeOnPropertyChangedCallback(bitmapDataPropertyChangeCallback);
                    this.bitmapData.width.removeOnPropertyChangedCallback(bitmapDataPropertyChangeCallback);
                    this.bitmapData.height.removeOnPropertyChangedCallback(bitmapDataPropertyChangeCallback);
                }

                this.bitmapData = bitmapData;
                isLoading.set(false);
                // The old thumbnail is kept rather than recycled here; onBindingsExecuted recycles
                // it once bindings have run with the null thumbnail.
                oldThumbImage = thumbImage.get();
                thumbImage.set(null);
                // Loading stays false for 200 ms, so a decode that finishes sooner never shows the
                // loading state.
                Dumbstruck.handler.postDelayed(() -> updateLoadingState(), 200L);

                if (this.bitmapData != null) {
                    // Size is applied before the bytes are decoded, so the ratio is set before the
                    // thumbnail arrives.
                    onBitmapSizeChanged();
                    this.bitmapData.bytes.addOnPropertyChangedCallback(bitmapDataPropertyChangeCallback);
                    this.bitmapData.width.addOnPropertyChangedCallback(bitmapDataPropertyChangeCallback);
                    this.bitmapData.height.addOnPropertyChangedCallback(bitmapDataPropertyChangeCallback);
                    onBitmapBytesChanged();
                }

                this.needExecuteBindings.set(true);
            }
        });
    }

    @Override
    protected void onBindingsExecuted() {
        if (oldThumbImage != null) {
            oldThumbImage.recycle();
            oldThumbImage = null;
        }
    }

    private void onBitmapSizeChanged() {
        if (bitmapData != null && bitmapData.width.get() > 0 && bitmapData.height.get() > 0) {
            // For example, 1920 by 1080 gives about 1.78; a zero or negative dimension leaves the
            // previous ratio unchanged.
            aspectRatio.set((float) bitmapData.width.get() / (float) bitmapData.height.get());
        }
    }

    private void onBitmapBytesChanged() {
        if (bitmapData != null && bitmapData.bytes.get() != null) {
            // The captured reference lets a late decode be dropped if the item was replaced while
            // it ran.
            final BitmapData loadingData = bitmapData;
            Task.run(() -> BitmapFactory.decodeByteArray(loadingData.bytes.get(), 0, loadingData.bytes.get().length))
                    .continueOnMainTread((o) ->
                    {
                        if (loadingData == bitmapData) {
                            thumbImage.set((Bitmap) o);
                            updateLoadingState();
                        }
                    });
        } else {
            thumbImage.set(null);
        }
    }

    final void updateLoadingState() {
        Dumbstruck.runOnHandler(() -> {
            // Loading is shown whenever the thumbnail, the data or its bytes is missing.
            if (thumbImage.get() == null || bitmapData == null || bitmapData.bytes.get() == null) {
                isLoading.set(true);
            } else {
                isLoading.set(false);
            }

            this.needExecuteBindings.set(true);
        });
    }

    @Override
    public void init(Table<? extends ItemListCellViewModel<BitmapData>, BitmapData, ? extends ArrayList<BitmapData>> table) {

    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Passing null unhooks the callback from the current data and clears the thumbnail.
        setBitmapData(null);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        onBind();
        setCellItem(preservedItem);
    }

    @Override
    public void onDetached() {
        // Read before detaching, because getCellItem returns bitmapData only while attached and
        // onFinish then nulls it.
        preservedItem = getCellItem();
        super.onDetached();
        onFinish();
    }

    @Override
    public void setCellItem(BitmapData obj) {
        // While detached, the item is only stored, and no decode starts until onAttached applies
        // it.
        if (!isAttached)
            preservedItem = obj;
        else
            setBitmapData(obj);
    }

    @Override
    public BitmapData getCellItem() {
        return isAttached ? bitmapData : preservedItem;
    }
}
