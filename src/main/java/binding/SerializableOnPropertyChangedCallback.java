/*
 * Base for property-change callbacks that must also be Serializable; subclasses supply
 * onPropertyChanged.
 */
package binding;

import android.databinding.Observable;

import java.io.Serializable;

public abstract class SerializableOnPropertyChangedCallback extends Observable.OnPropertyChangedCallback implements Serializable {
}
