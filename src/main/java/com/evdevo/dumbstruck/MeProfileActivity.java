/*
 * Screen for the current user's own profile link action. It is drawn under a translucent status
 * bar with the core profile layout and has no navigation group.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.PageLinkable;

import page.Action;
import page.ProfilePage;

@PageLinkable(actions = Action.ME_PROFILE)
public class MeProfileActivity extends PageActivity<ProfilePage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);
        setContentPage(R.layout.page_profile_core);
    }
}
