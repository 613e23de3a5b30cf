/*
 * Holds only a String id, used by GraphUser's context field.
 */
package model.facebook;

public class GraphUserContext {
    public String id;
}
