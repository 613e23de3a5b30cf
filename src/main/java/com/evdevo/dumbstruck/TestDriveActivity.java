/*
 * Home-page screen for the anonymous view and react link actions, entered through the splash
 * transition, in navigation group 32. It uses its own test-drive layout and has in-app
 * notifications disabled.
 */
package com.evdevo.dumbstruck;

import activity.SplashTransitionPageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.HomePage;

@NavigationGroup(32)
@PageLinkable(actions = {Action.VIEW_ELICITATION_ANONYMOUS, Action.REACT_ANONYMOUS})
public class TestDriveActivity extends SplashTransitionPageActivity<HomePage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsInAppNotificationsEnabled(false);
        setContentPage(R.layout.page_test_drive);
    }
}
