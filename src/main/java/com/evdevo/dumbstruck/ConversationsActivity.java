/*
 * Screen hosting a search-typed page with the conversations layout, in navigation group 8, with no
 * page-link actions.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;

import page.SearchPage;

@NavigationGroup(8)
public class ConversationsActivity extends PageActivity<SearchPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_conversations);
    }
}
