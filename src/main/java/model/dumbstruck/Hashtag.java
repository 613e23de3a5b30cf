/*
 * Hashtag value with reference counts and dates, plus one process-wide current hashtag held in
 * static state. setHashtagValue strips one leading "#" and toString adds it back, while equality
 * and hashing use only the value. navigateTo opens the hashtag's page unless the value is empty or
 * the hashtag is already the current one. When no user is logged in it uses the anonymous request
 * instead.
 */
package model.dumbstruck;

import android.text.TextUtils;
import android.util.Log;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;
import java.util.Date;

import model.appserver.QueryStringIgnore;
import model.appserver.QueryStringParam;

import navigation.NavigationRequest;

@PageLinkParameter(name = Hashtag.LINK_PARAMETER,
        valueField = "hashtagValue")
public class Hashtag
        implements Navigable, Serializable
{
    public static final String  LINK_PARAMETER = "htag";

    protected static Hashtag    currentHashtag = null;
    /**
     * Monitor held by the two methods that write currentHashtag; an empty array serves only as a
     * plain lock object.
     */
    protected static final Object[]
                                currentHashtagLock = new Object[0];

    private         String      value;
    private         int         refCount;
    private         int         refCountDay;
    private         int         refCountWeek;
    private         Date        lastRefDate;
    private         Date        entryDate;

    public Hashtag()
    {
    }

    @JsonCreator
    public Hashtag(String value)
    {
        setHashtagValue(value);
    }

    public static Hashtag getCurrentHashtag()
    {
        return(currentHashtag);
    }

    public static void setCurrentHashtag(Hashtag hashtag)
    {
        synchronized ( currentHashtagLock )
        {
            currentHashtag = hashtag;
        }
    }

    public static void unsetCurrentHashtag(Hashtag hashtag)
    {
        synchronized ( currentHashtagLock )
        {
            // Clears the current hashtag only when it equals the given one, so a caller holding an
            // older hashtag cannot clear a newer one set in between; a null argument leaves it
            // unchanged.
            if (currentHashtag != null
                    &&  currentHashtag.equals(hashtag))
                currentHashtag = null;
        }
    }

    @QueryStringParam(key = "hashtag")
    public String getHashtagValue()
    {
        return(value);
    }

    public void setHashtagValue(String value)
    {
        // Strips a single leading '#': "#cats" becomes "cats", "#" becomes the empty string, and
        // "##x" keeps "#x"; null is stored as null.
        if (value != null
                &&  value.startsWith("#"))
        {
            if (value.length() > 1)
                value = value.substring(1);
            else
                value = "";
        }

        this.value = value;
    }

    @QueryStringIgnore
    public int getRefCount()
    {
        return(refCount);
    }

    /**
     * This setter and the ones after it return this, so calls can be chained.
     */
    public Hashtag setRefCount(int refCount)
    {
        this.refCount = refCount;
        return(this);
    }

    @QueryStringIgnore
    public int getRefCountDay()
    {
        return(refCountDay);
    }

    public Hashtag setRefCountDay(int refCountDay)
    {
        this.refCountDay = refCountDay;
        return(this);
    }

    @QueryStringIgnore
    public int getRefCountWeek()
    {
        return(refCountWeek);
    }

    public Hashtag setRefCountWeek(int refCountWeek)
    {
        this.refCountWeek = refCountWeek;
        return(this);
    }

    @QueryStringIgnore
    public Date getLastRefDate()
    {
        return(lastRefDate);
    }

    public Hashtag setLastRefDate(Date lastRefDate)
    {
        this.lastRefDate = lastRefDate;
        return(this);
    }

    @QueryStringIgnore
    public Date getEntryDate()
    {
        return(entryDate);
    }

    public Hashtag setEntryDate(Date entryDate)
    {
        this.entryDate = entryDate;
        return(this);
    }

    @Override
    public boolean equals(Object other)
    {
        boolean is_Equal = (other == this);

        if (!is_Equal
                &&  other instanceof Hashtag)
        {
            Hashtag otherHashtag = (Hashtag)other;

            // The same reference counts as equal, including both values being null. A null value
            // never equals a non-null one, which matches hashCode returning 0 for null.
            if (value == otherHashtag.value)
                is_Equal = true;
            else
                if (value != null)
                    is_Equal = value.equals(otherHashtag.value);
        }

        return(is_Equal);
    }

    @Override
    public int hashCode()
    {
        return (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        // A null value prints as "#null".
        return("#" + value);
    }

    @Override
    public void navigateTo()
    {
        // A null or empty value does nothing, and an equal current hashtag only logs a warning.
        // Otherwise the request type depends on login state, and both variants add this hashtag as
        // a link parameter before go().
        if (TextUtils.isEmpty(value))
        ;
        else
            if (equals(currentHashtag))
                Log.w(getClass().getSimpleName(), "Hashtag is already shown!");
            else
                if (Dumbstruck.isLoggedIn())
                    Dumbstruck.Navigation()
                            .navigate().setNavigationRequest(NavigationRequest.TAG_STACKED)
                                       .addLinkParam(this)
                                       .go();
                else
                    Dumbstruck.Navigation()
                            .navigate()
                                       .setNavigationRequest(NavigationRequest.TAG_STACKED_ANONYMOUS)
                                       .addLinkParam(this)
                                       .go();
    }
}
