/*
 * Contract for objects keyed by a numeric id with a loaded flag.
 */
package model.appserver;

public interface IdentifiedObject {

    public void setId(long id);

    public long getId();

    public void setLoaded(boolean loaded);

    public boolean isLoaded();
}
