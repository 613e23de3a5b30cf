/*
 * Messages screen in navigation group 8, shared with conversations. It handles the messages link
 * action and received or reacted message interactions, and hosts a search-typed page with its
 * layout.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import annotation.NavigationGroup;
import annotation.PageLinkable;

import model.dumbstruck.Interaction;

import page.Action;
import page.SearchPage;

@NavigationGroup(8)
@PageLinkable(actions = { Action.MESSAGES }, interactions = {Interaction.Type.RECEIVED_MESSAGE, Interaction.Type.REACTED_MESSAGE})
public class MessagesActivity extends PageActivity<SearchPage> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_messages);
    }
}
