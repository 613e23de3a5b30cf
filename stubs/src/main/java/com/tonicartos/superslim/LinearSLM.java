// Stand-in for SuperSLiM's LinearSLM (the sectioned layout library is not served by any registry):
// written from the app's calls, with only the members it uses.
package com.tonicartos.superslim;

/**
 * The linear section layout: a section's header and items one below the other.
 */
public class LinearSLM {
    public static final int ID = 1;
}
