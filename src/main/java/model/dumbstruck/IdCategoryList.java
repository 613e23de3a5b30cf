/*
 * IdList that also carries a category name, such as the following or featured constants; the
 * category is left out of query strings, and its ids and nested categories come from IdList.
 */
package model.dumbstruck;

import model.appserver.IdentifiedObject;
import model.appserver.QueryStringIgnore;

public class IdCategoryList<T extends IdentifiedObject>
        extends IdList<T>
{
    public static final String  CATEGORY_FOLLOWING = "following";
    public static final String  CATEGORY_FEATURED = "featured";

    private String category;

    @QueryStringIgnore
    public String getCategory()
    {
        return(category);
    }

    public void setCategory(String category)
    {
        this.category = category;
    }
}
