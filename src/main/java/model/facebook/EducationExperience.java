/*
 * One education entry built from Experience lists, Page references and a GraphUser list.
 */
package model.facebook;

import java.util.List;

public class EducationExperience {
    public List<Experience> classes;
    public List<Page> concentration;
    public Page degree;
    public Page school;
    public Page year;
    public String type;
    public List<GraphUser> with;
}
