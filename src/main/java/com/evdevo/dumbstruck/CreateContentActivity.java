/*
 * Full-screen screen for the acquire content, post content, message content and photo link
 * actions. It hosts the create-content page in navigation group 16.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;
import android.view.WindowManager;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import page.Action;
import page.CreateContentPage;

@NavigationGroup(16)
@PageLinkable(actions = {Action.ACQUIRE_CONTENT, Action.ACQUIRE_POST_CONTENT, Action.ACQUIRE_MESSAGE_CONTENT, Action.ACQUIRE_PHOTO})
public class CreateContentActivity extends PageActivity<CreateContentPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN is passed as both value and mask, which hides the status bar before the
        // page content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentPage(R.layout.page_create_content);
    }
}
