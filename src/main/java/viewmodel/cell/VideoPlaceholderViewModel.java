/*
 * An abstract cell holding the observable state a video placeholder binds to: visibility, loading
 * and progress flags, a placeholder drawable and a load percentage. It has no behavior of its own.
 */
package viewmodel.cell;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.drawable.Drawable;

public abstract class VideoPlaceholderViewModel extends BaseCellViewModel {

    public final ObservableBoolean isVisible = new ObservableBoolean(true);
    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public final ObservableBoolean showProgress = new ObservableBoolean(false);
    public final ObservableField<Drawable> placeholderImage = new ObservableField<>();
    /**
     * Starts at 0.
     */
    public final ObservableInt loadingProgressPercent = new ObservableInt();

}
