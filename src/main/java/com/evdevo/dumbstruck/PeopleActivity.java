/*
 * Screen for the people link action, in navigation group 4, hosting a search-typed page with the
 * people layout.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.SearchPage;

@NavigationGroup(4)
@PageLinkable(actions = Action.PEOPLE)
public class PeopleActivity extends PageActivity<SearchPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_people);
    }
}
