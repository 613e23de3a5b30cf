/*
 * Carries the contacts added and removed in one change; the one-argument constructor leaves
 * contactsRemoved null, so readers must check it before iterating.
 */
package model.contact;

import java.util.ArrayList;

public class ContactsChanges {

    public final ArrayList<Contact> contactsAdded, contactsRemoved;

    public ContactsChanges(ArrayList<Contact> contactsAdded) {
        this.contactsAdded = contactsAdded;
        this.contactsRemoved = null;
    }

    public ContactsChanges(ArrayList<Contact> contactsAdded, ArrayList<Contact> contactsRemoved) {
        this.contactsAdded = contactsAdded;
        this.contactsRemoved = contactsRemoved;
    }

}
