/*
 * Search screen in navigation group 128, hosting the search page with its layout and no page-link
 * actions.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;

import page.SearchPage;

@NavigationGroup(128)
public class SearchActivity extends PageActivity<SearchPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_search);
    }

}
