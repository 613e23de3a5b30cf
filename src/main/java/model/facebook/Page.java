/*
 * Declares no members, so every Page reference carries no data.
 */
package model.facebook;

public class Page {

}
