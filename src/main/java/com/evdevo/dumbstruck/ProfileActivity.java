/*
 * Profile screen for the profile link action and the user-following and user-joined interactions,
 * in navigation group 1. It is drawn under a translucent status bar with the standard profile
 * layout.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import model.dumbstruck.Interaction;

import page.Action;
import page.ProfilePage;

@NavigationGroup(1)
@PageLinkable(actions = {Action.PROFILE}, interactions = {Interaction.Type.USER_FOLLOWING, Interaction.Type.USER_JOINED})
public class ProfileActivity extends PageActivity<ProfilePage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);
        setContentPage(R.layout.page_profile);
    }
}
