/*
 * Drives one grid cell for a media item: it loads a half-size thumbnail off the main thread,
 * formats the item's duration and mirrors its selected state. setMedia is the entry point, and it
 * is reached directly or through setCellItem and the attach and detach callbacks. While a cell is
 * detached, the item is parked in preservedItem and replayed on attach. A static counter shared by
 * every cell throttles how many thumbnail loads start at once. A replaced bitmap is kept in
 * oldImage until bindings have executed.
 */
package viewmodel.cell;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.graphics.Bitmap;

import application.Dumbstruck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import model.media.MediaReference;

import org.apache.commons.lang3.ObjectUtils;

import table.Table;

import threading.Task;

import util.MediaUtil;

public class MediaGridViewModel extends BaseCellViewModel implements ItemListCellViewModel<MediaReference> {

    // widget
    public ObservableField<Bitmap> thumbImage = new ObservableField<>();
    public ObservableField<String> durationText = new ObservableField<>();
    public ObservableBoolean isLoading = new ObservableBoolean();
    /**
     * The number of thumbnail loads in flight across all cells; it is incremented when a task
     * starts and decremented in its main-thread continuation.
     */
    private static int loadingImageCount = 0;
    private boolean stillLoading;
    private MediaReference media;
    private Bitmap oldImage = null;
    private MediaReference preservedItem;

    public MediaGridViewModel() {
        super();
    }

    public MediaGridViewModel(MediaReference media) {
        this();
        setMedia(media);
    }

    @Override
    protected void onBindingsExecuted() {
        if (oldImage != null) {
            oldImage.recycle();
            oldImage = null;
        }
    }

    public void setMedia(final MediaReference media) {
        Dumbstruck.runOnHandler(() -> {
            // Setting the same media again, including null twice, returns without reloading.
            if (!ObjectUtils.notEqual(MediaGridViewModel.this.media, media)) return;

            if (MediaGridViewModel.this.media != null) {
                MediaGridViewModel.this.media.selectedStateChanged.removeWeakInstance(MediaGridViewModel.this);
            }

            MediaGridViewModel.this.media = media;

            // The previous bitmap is not recycled here; onBindingsExecuted recycles it after
            // bindings run.
            oldImage = thumbImage.get();
            thumbImage.set(null);

            stillLoading = true;
            // Below 10 loads in flight, loading starts now, and the 300 ms check shows the spinner
            // only if the load is still running by then. Otherwise the spinner shows at once and
            // the load starts after 500 ms.
            if (loadingImageCount < 10) {
                loadThumbImage();
                Dumbstruck.handler.postDelayed(() -> updateLoadingState(), 300);
            } else {
                // load image a bit slower
                Dumbstruck.handler.postDelayed(() -> {
                    // Skips the deferred load if another setMedia replaced the item during the
                    // delay.
                    if (MediaGridViewModel.this.media == media) {
                        loadThumbImage();
                    }
                }, 500);
                updateLoadingState();
            }

            updateDuration();
            Dumbstruck.handler.postDelayed(() -> updateLoadingState(), 500);

            if (MediaGridViewModel.this.media != null) {
                onSelectedStateChanged();
                MediaGridViewModel.this.media.selectedStateChanged.addWeakInstance(MediaGridViewModel.this, selectedStateChangedTarget);
            } else {
                selected.set(false);
            }
        });
    }

    //region load thumb image

    private void loadThumbImage() {
        if (media == null) {
            stillLoading = false;
            return;
        }
        // A local copy lets the continuation detect whether the cell was rebound while loading.
        MediaReference media = this.media;
        loadingImageCount++;
        Task.run(() -> MediaUtil.getMediaThumbnail(media, MediaUtil.HALF_SIZE_OPTIONS))
                .continueOnMainTread(o -> {
                    Bitmap bmp = (Bitmap) o;
                    stillLoading = false;
                    loadingImageCount--;
                    MediaGridViewModel.this.isLoading.set(false);
                    // A result for a stale item is recycled instead of shown.
                    if (media.equals(MediaGridViewModel.this.media)) {
                        if (ObjectUtils.notEqual(thumbImage.get(), bmp)) {
                            thumbImage.set(bmp);
                        }
                    } else {
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                });
    }

    //endregion

    private void updateDuration() {
        if (media != null && media.getDurationMs() > 0) {
            // UTC keeps the local zone offset out of the fields. HOUR_OF_DAY wraps, so 24 hours or
            // more loses whole days.
            Calendar durationCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            durationCalendar.setTimeInMillis(media.getDurationMs());
            int hour = durationCalendar.get(Calendar.HOUR_OF_DAY);
            int min = durationCalendar.get(Calendar.MINUTE);
            int sec = durationCalendar.get(Calendar.SECOND);
            String hourStr = (hour > 0 ? hour + ":" : "");
            // For 3,725,000 ms this gives 1:02:05, for 65,000 ms it gives 1:05, and for 5,000 ms
            // it gives :05.
            String minStr = (min > 0 || hour > 0 ? ((min < 10 && hour > 0 ? "0" : "") + min) : "") + ":";
            String secStr = (sec < 10 ? "0" : "") + sec;
            String durationStr = hourStr + minStr + secStr;
            durationText.set(durationStr);
        } else {
            durationText.set(null);
        }
    }

    final void updateLoadingState() {
        Dumbstruck.runOnHandler(() -> {
            // Bindings are flagged for execution only when the visible state actually changes.
            if (stillLoading != isLoading.get()) {
                isLoading.set(stillLoading);
                needExecuteBindings.set(true);
            }
        });
    }

    @Override
    protected void onSelectedStateChanged() {
        // This dereferences media without a check; setMedia calls it only when media is non-null.
        selected.set(media.selected.get());
    }

    @Override
    public void init(Table<? extends ItemListCellViewModel<MediaReference>, MediaReference, ? extends ArrayList<MediaReference>> table) {

    }

    @Override
    public void setCellItem(MediaReference obj) {
        // While detached, the item is only stored; onAttached passes it to setMedia.
        if (!isAttached) {
            preservedItem = obj;
        } else {
            setMedia(obj);
        }
    }

    @Override
    public MediaReference getCellItem() {
        return isAttached ? media : preservedItem;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        setMedia(null);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        onBind();
        setCellItem(preservedItem);
    }

    @Override
    public void onDetached() {
        // The item is captured before super.onDetached and before onFinish clears media with
        // setMedia(null), so reattaching restores it.
        preservedItem = getCellItem();
        super.onDetached();
        onFinish();
    }
}
