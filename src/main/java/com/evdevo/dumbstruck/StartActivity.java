/*
 * Start screen, entered through the splash transition, hosting the start page; it is the
 * destination when no user is logged in.
 */
package com.evdevo.dumbstruck;

import activity.SplashTransitionPageActivity;

import android.os.Bundle;

import page.StartPage;

public class StartActivity extends SplashTransitionPageActivity<StartPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_start);
    }
}
