/*
 * Named entry with an id, a description, an authoring GraphUser and companion users.
 */
package model.facebook;

import java.util.List;

public class Experience {
    public String id;
    public GraphUser from;
    public String description;
    public List<GraphUser> with;
    public String name;
}
