/*
 * Serves country flag images from the app's flags asset folder. The static block lists that folder
 * once, keeps image-named files, and builds a sorted, cached list of countries whose locale
 * country code has a matching cf_ file. Lookups by locale go through the cached names. Lookups by
 * file name open the asset directly and either decode it whole or go through
 * MediaUtil.decodeBitmap with a pixel limit; the limited form is also offered as a Task.
 */
package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import application.Dumbstruck;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import model.country.Country;

import threading.Async;
import threading.Task;

public class CountryFlagUtil {

    public static final String FLAG_PATH = "flags";
    public static final String FLAG_NAME_PREFIX = "cf_"; // lowercase

    private static AssetManager assets = null;
    // internal cache of country flag file names
    private static ArrayList<String> flagNames = new ArrayList<>();

    private static ArrayList<Country> countriesWithFlags = null;

    /**
     * Calling this empty method forces the class to initialize, which runs the static block below.
     */
    public static void init() {
        // static initializer called on class init
    }

    static {
        // This block must come after the flagNames and countriesWithFlags initializers, since
        // static initializers run in textual order and one placed later would reset what the block
        // fills. If anything throws, the exception is printed and the class keeps whatever state
        // was reached.
        try {
            Context context = Dumbstruck.Current();
            assets = context.getAssets();
            String[] imageFiles = assets.list(FLAG_PATH);

            // Filter out files with no image extension.
            for (String filename : imageFiles) {
                if (UriUtil.containsImageExt(filename)) {
                    flagNames.add(filename);
                }
            }
            // Get countries with flags for the first time.
            countriesWithFlags = getCountriesWithFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns copies of asset flag files.
    public static ArrayList<String> getFlagNames() {
        // Returns a copy so callers cannot alter the cache.
        return new ArrayList<>(flagNames);
    }

    // Returns countries with flags.
    public static ArrayList<Country> getCountriesWithFlags() {
        ArrayList<Country> countries = null;
        // Provide a copy of the cached list for external safety
        if (countriesWithFlags != null) {
            countries = new ArrayList<>(countriesWithFlags);
        }
        else {
            TreeSet<Country> sortedCountries = new TreeSet<Country>();

            // Get list of countries with flags, assumes flags match device locales correctly.
            Locale locales[] = Locale.getAvailableLocales();
            for (Locale locale : locales) {
                // A locale with country "FR" yields "cf_fr.png"; a locale with no country gives
                // "cf_.png", which matches only if such an asset exists.
                String filename = FLAG_NAME_PREFIX + locale.getCountry().trim().toLowerCase() + ".png";

                if (flagNames.contains(filename)) {
                    Country country = new Country(filename, locale);

                    // Make sure we do not have any duplicates.
                    if (!sortedCountries.contains(country)) {
                        sortedCountries.add(country);
                    }
                }
            }
            countries = new ArrayList<Country>(sortedCountries);
        }
        return countries;
    }

    public static Bitmap loadFlag(Locale locale) {
        Bitmap flag = null;
        if (locale != null) {
            // The name is built as in getCountriesWithFlags and must stay in step with it; a null
            // locale or an unlisted name gives null.
            String flagName = FLAG_NAME_PREFIX + locale.getCountry().trim().toLowerCase() + ".png";
            if (flagNames.contains(flagName)) {
                flag = loadFlag(flagName);
            }
        }
        return flag;
    }

    public static Bitmap loadFlag(String name) {
        Bitmap flag = null;
        // Opens the asset by name without checking flagNames; an empty name, an I/O error or
        // undecodable data gives null.
        if (!TextUtils.isEmpty(name)) {
            InputStream inputStream = null;
            try {
                inputStream = assets.open(FLAG_PATH + "/" + name);
                flag = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignore) {}
                }
            }
        }
        return flag;
    }

    public static Bitmap loadFlag(String name, int pixelLimit) {
        Bitmap flag = null;
        if (!TextUtils.isEmpty(name)) {
            InputStream inputStream = null;
            try {
                inputStream = assets.open(FLAG_PATH + "/" + name);
                // The whole asset is read into memory so MediaUtil.decodeBitmap can work on the
                // bytes with the pixel limit.
                byte[] bytes = ByteStreams.toByteArray(inputStream);
                flag = MediaUtil.decodeBitmap(bytes, pixelLimit);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignore) {}
                }
            }
        }
        return flag;
    }

    public static Task<Bitmap> loadFlagAsync(final String name, final int pixelLimit) {
        // Runs the bounded load through Async.wrap and returns the Task it gives.
        return Async.wrap(() -> loadFlag(name, pixelLimit));
    }

}
