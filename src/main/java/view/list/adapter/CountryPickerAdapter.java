/*
 * Feeds a list widget one text row per country, with the country's flag drawn to the left of its
 * text. The country list comes from CountryFlagUtil on the first construction, is kept in a static
 * list, and is copied into each adapter. getView reuses rows that the list passes back and builds
 * new ones only through createView.
 */
package view.list.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.country.Country;

import util.CountryFlagUtil;
import util.DisplayUtil;

public class CountryPickerAdapter extends BaseAdapter
{
    /**
     * Shared by every instance; the first constructor fills it and later constructors reuse it, so
     * the country list is fetched only once per process.
     */
    private static ArrayList<Country> COUNTRIES = null;

    private ArrayList<Country> countries = null;

    public CountryPickerAdapter()
    {
        if (COUNTRIES != null)
        {
            // Each adapter gets its own ArrayList copy, so changing one adapter's list leaves the
            // shared cache as it was.
            countries = new ArrayList<>(COUNTRIES);
        }
        else
        {
            COUNTRIES = CountryFlagUtil.getCountriesWithFlags();
            countries = new ArrayList<>(COUNTRIES);
        }
    }

    @Override
    public int getCount()
    {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position)
    {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id matches the same country only while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A null view means the list has no recycled row to offer; a recycled row is rebound in
        // place below.
        if (null == view)
        {
            view = createView(parent);
        }

        if (view instanceof TextView)
        {
            TextView tv = (TextView) view;
            Country country = this.countries.get(position);
            if (country != null)
            {
                // The flag bitmap is loaded again on every bind rather than cached per row.
                Bitmap countryFlagBmp = CountryFlagUtil.loadFlag(country.getFlagAssetName());
                if (countryFlagBmp != null)
                {
                    Drawable drawable = new BitmapDrawable(parent.getResources(), countryFlagBmp);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set here to
                    // 40 by 30 dp converted to pixels.
                    drawable.setBounds(0, 0, DisplayUtil.dpToPx(40), DisplayUtil.dpToPx(30));
                    tv.setCompoundDrawables(drawable,null,null,null);
                }
                tv.setText(country.toString());
            }
        }
        return view;
    }

    private View createView(ViewGroup parent)
    {
        // create a new view item
        int padding = DisplayUtil.dpToPx(15);
        TextView view = new TextView(parent.getContext());
        view.setCompoundDrawablePadding(padding);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.DKGRAY);
        // TextView.setTextSize(float) reads the value as scaled pixels, so this is 16sp.
        view.setTextSize(16);

        // set the TextView layout parameters
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(60));
        // List rows need AbsListView.LayoutParams; the width fills the list and the height is
        // fixed at 60dp.
        view.setLayoutParams(params);

        return view;
    }
}
