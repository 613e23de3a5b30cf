/*
 * Holds a device contact's display name, phone numbers and email addresses, and decides when two
 * contacts, or a contact and a User, count as the same person. Two contacts match when their names
 * are equal and each pair of phone and email lists is either the same reference or the same size
 * with the same entries. A User matches when its email equals any contact email, ignoring case, or
 * when PhoneUtil matches its phone to any contact number.
 */
package model.contact;

import java.util.ArrayList;
import java.util.List;

import model.dumbstruck.User;

import util.PhoneUtil;

/**
 * A representation of a system contact.
 */
public class Contact {

    private String displayName;
    /**
     * Either list may be null, and equals lets a null list match only another null list.
     */
    private List<String> phoneNumbers, emailAddresses;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    @Override
    public int hashCode() {
        // Hashes the display name alone, which must match for two contacts to be equal; a null
        // name hashes to 0.
        return displayName == null ? 0 : displayName.hashCode();
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        } else {
            if (another instanceof Contact) {
                Contact anotherContact = (Contact) another;
                // A null name matches only another null name: the reference test lets two nulls
                // through without calling equals on null, and a non-null name against a null one
                // fails the equals call.
                if (anotherContact.getDisplayName() == null && this.displayName != null) {
                    return false;
                } else if (anotherContact.getDisplayName() != this.displayName &&
                        !anotherContact.getDisplayName().equals(this.displayName)) {
                    return false;
                } else if (anotherContact.getPhoneNumbers() != null && this.phoneNumbers != null ||
                        anotherContact.getPhoneNumbers() == this.phoneNumbers) {
                    // Reached only when both phone lists are non-null or are the same reference,
                    // including both null; the email lists face the same test, so a null list
                    // against a non-null one means not equal.
                    if (anotherContact.getEmailAddresses() != null && this.emailAddresses != null ||
                            anotherContact.getEmailAddresses() == this.emailAddresses) {
                        // Every element of each list must appear in the other list. Duplicates are
                        // not counted, so [a, a] equals [a, b] only when both contain a and b.
                        List<String> dis = new ArrayList<String>();
                        // The same reference needs no element check; otherwise the sizes must
                        // match, then the other list minus this one must be empty and the other
                        // must contain all of this one, so [1, 2] against [2, 1] passes and [1]
                        // against [1, 2] fails on size.
                        if (anotherContact.getPhoneNumbers() != this.phoneNumbers) {
                            if (anotherContact.getPhoneNumbers().size() == this.phoneNumbers.size()) {
                                dis.addAll(anotherContact.getPhoneNumbers());
                                dis.removeAll(this.phoneNumbers);
                                if (dis.size() > 0 || !anotherContact.getPhoneNumbers().containsAll(this.phoneNumbers)) {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                        dis = new ArrayList<String>();
                        // Email lists are compared exactly like the phone lists above.
                        if (anotherContact.getEmailAddresses() != this.emailAddresses) {
                            if (anotherContact.getEmailAddresses().size() == this.emailAddresses.size()) {
                                dis.addAll(anotherContact.getEmailAddresses());
                                dis.removeAll(this.emailAddresses);
                                if (dis.size() > 0 || !anotherContact.getEmailAddresses().containsAll(this.emailAddresses)) {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // A Contact can equal a User: the first email match, ignoring case, returns true,
                // and phone numbers are tried only after all emails miss.
                if (another instanceof User) {
                    User user = (User) another;
                    if (user.getEmailAddress() != null && this.emailAddresses != null) {
                        for (String emailAddress : this.emailAddresses) {
                            if (user.getEmailAddress().equalsIgnoreCase(emailAddress)) {
                                return true;
                            }
                        }
                    }
                    if (user.getPhone() != null && this.phoneNumbers != null) {
                        for (String phoneNumber : this.phoneNumbers) {
                            if (PhoneUtil.comparePhoneNumbers(user.getPhone(), phoneNumber)) {
                                return true;
                            }
                        }
                    }
                }
                // Object.equals is identity, which was already ruled out at the top, so any other
                // type or an unmatched User gives false.
                return super.equals(another);
            }
        }
        // Reached only after the names and both lists have passed.
        return true;
    }
}
