/*
 * Screen for the anonymous tag-view link action, in navigation group 64. It hosts the tag page
 * with its own layout and has in-app notifications switched off.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.TagPage;

@NavigationGroup(64)
@PageLinkable(actions = Action.VIEW_TAG_ANONYMOUS)
public class AnonymousTagActivity extends PageActivity<TagPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsInAppNotificationsEnabled(false);
        setContentPage(R.layout.page_tag_anonymous);
    }
}
