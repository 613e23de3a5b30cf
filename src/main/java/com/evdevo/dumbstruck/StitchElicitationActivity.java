/*
 * Full-screen screen for the stitch-elicitation link action, in navigation group 256. It hosts the
 * stitch-elicitation page with in-app notifications disabled.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;
import android.view.WindowManager;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.StitchElicitationPage;

@NavigationGroup(256)
@PageLinkable(actions = Action.STITCH_ELICITATION)
public class StitchElicitationActivity extends PageActivity<StitchElicitationPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN is passed as both value and mask, which hides the status bar before the
        // page content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setIsInAppNotificationsEnabled(false);
        setContentPage(R.layout.page_stitch_elicitation);
    }
}
