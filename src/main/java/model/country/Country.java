/*
 * Pairs a locale with a flag asset name and identifies the country by the locale's display country
 * name, as given in the default display language. equals, hashCode, compareTo and toString all use
 * that name, so a Country also equals a String or any object whose toString gives the same name.
 * Sorting is alphabetical against the other object's string form.
 */
package model.country;

import java.util.Locale;

/**
 * A representation of a country, identified by its locale and flag asset.
 */
public class Country implements Comparable<Object> {

    private final String flagAssetName;
    private final Locale locale;

    public Country(String flagAssetName, Locale locale) {
        this.flagAssetName = flagAssetName;
        this.locale = locale;
    }

    @Override
    public String toString() {
        return locale.getDisplayCountry();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (obj == this) {
                return true;
            } else if (obj instanceof String) {
                return ((String) obj).equals(locale.getDisplayCountry());
            } else if (obj instanceof Country) {
                return ((Country) obj).getLocale().getDisplayCountry().equals(locale.getDisplayCountry());
            } else {
                return obj.toString().equals(locale.getDisplayCountry());
            }
        }
    }

    @Override
    public int hashCode() {
        return locale.getDisplayCountry().hashCode();
    }

    @Override
    public int compareTo(Object obj) {
        // Calls toString on the argument, so a null argument throws NullPointerException rather
        // than ordering first.
        return locale.getDisplayCountry().compareTo(obj.toString());
    }

    public String getFlagAssetName() {
        return flagAssetName;
    }

    public Locale getLocale() {
        return locale;
    }

}
