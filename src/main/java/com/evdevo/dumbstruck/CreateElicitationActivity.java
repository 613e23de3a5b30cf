/*
 * Screen for the create-elicitation, create-message and create-post link actions. It shares
 * navigation group 16 with content creation and hosts a search-typed page with its own layout.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.SearchPage;

@NavigationGroup(16)
@PageLinkable(actions = { Action.CREATE_ELICITATION, Action.CREATE_MESSAGE, Action.CREATE_POST })
public class CreateElicitationActivity extends PageActivity<SearchPage> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_create_elicitation);
    }
}
