/*
 * Screen hosting a search-typed page with the notifications layout; it has no navigation group or
 * link annotation.
 */
package com.evdevo.dumbstruck;

import activity.PageActivity;

import android.os.Bundle;

import page.SearchPage;

public class NotificationsActivity extends PageActivity<SearchPage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPage(R.layout.page_notifications);
    }
}
