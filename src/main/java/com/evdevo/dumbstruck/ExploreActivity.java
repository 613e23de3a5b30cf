/*
 * Screen hosting the explore page with its layout; it carries no navigation group or page-link
 * annotation.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import page.ExplorePage;

public class ExploreActivity extends PageActivity<ExplorePage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_explore);
    }
}
