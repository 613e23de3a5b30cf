package view.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.Locale;

import model.country.Country;

import view.input.CustomInputListener;
import view.input.CustomInputView;
import view.list.adapter.CountryPickerAdapter;

/**
 * lastSelectedLocale is shared by all instances, so a new picker preselects the country last
 * chosen in any of them. It falls back to the default locale.
 */
public class CountryPicker extends WheelView implements CustomInputView, AdapterView.OnItemSelectedListener {
    /** Last selected country locale */
    public static Locale lastSelectedLocale = Locale.getDefault();

    /** Listener to call when anything was selected */
    protected CustomInputListener customInputListener;

    /** To nest another onItemSelectedListener on top of this one */
    protected AdapterView.OnItemSelectedListener nestedOnItemSelectedListener;





    /* ***********************************************************************
     * Constructors
     * **********************************************************************/

    public CountryPicker(Context context) {
        this(context, null);
    }

    public CountryPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must come before selectCountryCode, which returns early without an adapter. The super
        // call below is needed because the override here only stores a nested listener.
        setAdapter(new CountryPickerAdapter());

        // Listen to ourselves
        super.setOnItemSelectedListener(this);

        // make sure at least some country is selected
        selectCountryCode(lastSelectedLocale.getCountry());
    }


    /* ***********************************************************************
     * Public Methods
     * **********************************************************************/

    /**
     * Pre-selects a country based on a country code.  If not found doesn't change selection
     *
     * @param country   Country code
     */
    public void selectCountryCode(String country) {
        // An empty code, such as from a locale with no country, leaves the selection unchanged.
        if (getAdapter() == null || TextUtils.isEmpty(country)) {
            return;
        }

        // Both sides are compared trimmed and lowercased, so " US " matches "us", and the first
        // match wins.
        country = country.trim().toLowerCase();

        ListAdapter adapter = getAdapter();
        final int count = adapter.getCount();
        for (int idx = 0; idx < count; ++idx) {
            // Every adapter item must be a Country, or this cast throws ClassCastException.
            Country c = (Country) adapter.getItem(idx);
            String code = c.getLocale().getCountry().trim().toLowerCase();
            if (code.equals(country)) {
                setSelection(idx);
                break;
            }
        }
    }



    /* ***********************************************************************
     * Getters & Setters
     * **********************************************************************/

    /**
     * Keep the passed listener, to be called after our own handling
     */
    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        nestedOnItemSelectedListener = listener;
    }

    /**
     * Set whatever listens to input changes
     *
     * @param listener
     */
    @Override
    public void setCustomInputListener(CustomInputListener listener) {
        if (customInputListener != listener) {
            customInputListener = listener;
            if (customInputListener != null) {
                // A newly set non-null listener is told the current value at once. Setting the
                // same listener again does not re-notify.
                customInputListener.onInputChanged(this, getInputValue());
            }
        }
    }

    /**
     * Simply retrieve the selected item - this should be a country
     *
     * @return
     */
    @Override
    public Object getInputValue() {
        return getSelectedItem();
    }



    /* ***********************************************************************
     * Event Responders
     * **********************************************************************/

    /**
     * Report this to interested observers, and remember the selected locale
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Capture the added value
        Country selectedValue = (Country)getSelectedItem();
        if (selectedValue != null && selectedValue.getLocale() != null) {
            // Only non-null locales are remembered, so selecting a country without one keeps the
            // previous locale.
            lastSelectedLocale = selectedValue.getLocale();
        }

        // Notify interested observers
        if (customInputListener != null) {
            // This view's listener runs first, then the nested one, which still gets the original
            // AdapterView arguments.
            customInputListener.onInputChanged(this, selectedValue);
        }

        // Call the nested listener
        if (nestedOnItemSelectedListener != null) {
            nestedOnItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    /**
     * Report this to interested observers
     *
     * @param parent
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Notify interested observers
        if (customInputListener != null) {
            customInputListener.onInputChanged(this, getInputValue());
        }

        // Call the nested listener
        if (nestedOnItemSelectedListener != null) {
            nestedOnItemSelectedListener.onNothingSelected(parent);
        }
    }


}
