/*
 * Holder for a list of identified objects and a list of categorized sublists, mapped to JSON as
 * "ids" and "idCategories"; both getters are left out of query strings.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import model.appserver.IdentifiedObject;
import model.appserver.QueryStringIgnore;

public class IdList<E extends IdentifiedObject>
{
    private ArrayList<E>                objects;
    /**
     * Each entry is an IdCategoryList, which is itself an IdList, so categories can nest; both
     * lists stay null until set.
     */
    private ArrayList<IdCategoryList<E>>categorizedObjects;

    @JsonProperty("ids")
    @QueryStringIgnore
    public ArrayList<E> getObjects()
    {
        return(objects);
    }

    @JsonProperty("ids")
    public void setObjects(ArrayList<E> objects)
    {
        this.objects = objects;
    }

    @JsonProperty("idCategories")
    @QueryStringIgnore
    public ArrayList<IdCategoryList<E>> getCategorizedObjects()
    {
        return(categorizedObjects);
    }

    @JsonProperty("idCategories")
    public void setCategorizedObjects(ArrayList<IdCategoryList<E>> objects)
    {
        this.categorizedObjects = objects;
    }
}
