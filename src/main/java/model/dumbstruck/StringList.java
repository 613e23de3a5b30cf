/*
 * Wraps a list that is read and written as the JSON property strings. The getter is left out of
 * query strings.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import model.appserver.QueryStringIgnore;

public class StringList<E> {

    private ArrayList<E> objects;

    @JsonProperty("strings")
    @QueryStringIgnore
    public ArrayList<E> getObjects() {
        return objects;
    }

    @JsonProperty("strings")
    public void setObjects(ArrayList<E> objects) {
        this.objects = objects;
    }
}
