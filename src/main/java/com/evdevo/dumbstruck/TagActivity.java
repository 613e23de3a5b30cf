/*
 * Screen for the view-tag link action, sharing navigation group 64 with the anonymous tag screen
 * and hosting the tag page with its layout.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.TagPage;

@NavigationGroup(64)
@PageLinkable(actions = Action.VIEW_TAG)
public class TagActivity extends PageActivity<TagPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_tag);
    }
}
