/*
 * Home screen, entered through the splash transition, that SplashActivity uses as the root for
 * logged-in users. It is the link target for viewing elicitations, reacting, and liked or reacted
 * interactions.
 */
package com.evdevo.dumbstruck;

import activity.SplashTransitionPageActivity;

import android.os.Bundle;

import annotation.PageLinkable;

import model.dumbstruck.Interaction;

import page.Action;
import page.HomePage;

@PageLinkable(actions = {Action.VIEW_ELICITATION, Action.REACT}, interactions = {Interaction.Type.LIKED_POST, Interaction.Type.LIKED_REACTION, Interaction.Type.REACTED_POST})
public class HomeActivity extends SplashTransitionPageActivity<HomePage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_home);
    }
}
