/*
 * Settings screen in navigation group 2, hosting a search-typed page with the settings layout and
 * no link actions.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;

import page.SearchPage;

@NavigationGroup(2)
public class SettingsActivity extends PageActivity<SearchPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_settings);
    }
}
