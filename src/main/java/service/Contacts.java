/*
 * Reads the device address book into Contact objects merged by display name, caches that list, and
 * uses it to maintain two observable lists of users: those the app server matched and those it did
 * not. getAllContacts returns or rebuilds the cached list under contactsLock, while a counter
 * reports how many callers are in flight. getContactsChanges rebuilds the list and diffs it
 * against the previous snapshot. matchContacts runs one at a time; it asks for opt-in and
 * permission, sends users for newly added contacts to the server, then rewrites both public lists
 * from the result. The Async variants wrap the same work in a Task through Async.wrap.
 */
package service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import list.DumbstruckList;

import model.appserver.AuthOption;
import model.appserver.ListPayloadResponse;
import model.contact.Contact;
import model.contact.ContactsChanges;
import model.dumbstruck.User;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

import util.PhoneUtil;

public class Contacts
{
    /**
     * Server-matched users; the list is cleared and refilled at the end of each matching run that
     * gets past permission, and it is sorted whenever the server answered successfully.
     */
    public final DumbstruckList<User> matchedContacts;
    /**
     * Users built from allUnmatchedContacts, leaving out any whose username contains "@", sorted
     * before being written.
     */
    public final DumbstruckList<User> unmatchedContacts;

    /**
     * Cached merge result. It stays null until the first getAllContacts call, and each rebuild
     * assigns a new list, so callers holding an earlier list keep that snapshot.
     */
    private ArrayList<Contact> allContacts;
    /**
     * Contacts added by each getContactsChanges diff and not yet matched; contacts reported as
     * removed are subtracted from it.
     */
    private ArrayList<Contact> allUnmatchedContacts;
    /**
     * Set by tryStartMatching and cleared at the end of the matching task, both under the instance
     * monitor, so only one matching run proceeds at a time.
     */
    private boolean isMatchingContacts;
    /**
     * Serializes rebuilds of allContacts. It is separate from the instance monitor, so the request
     * counter can still change while a rebuild holds this lock.
     */
    private Object contactsLock;
    /**
     * Number of callers currently inside getAllContacts, including those waiting for contactsLock;
     * guarded by the instance monitor.
     */
    private int contactsRequestCount;

    private final Context context;
    private final ArrayList<WeakReference<TaskCompletionSource<Boolean>>> readContactsCompletions;
    private final ArrayList<WeakReference<TaskCompletionSource<Boolean>>> readSmsPermCompletions;

    /**
     * Both lists start empty and allContacts stays null, so the first read queries the contacts
     * provider.
     */
    public Contacts(Context context)
    {
        this.matchedContacts = new DumbstruckList<>(User.class, 20);
        this.unmatchedContacts = new DumbstruckList<>(User.class, 20);
        this.allUnmatchedContacts = new ArrayList<>();
        this.contactsLock = new Object();
        this.contactsRequestCount = 0;
        this.context = context;

        this.readContactsCompletions = new ArrayList<WeakReference<TaskCompletionSource<Boolean>>>();
        this.readSmsPermCompletions = new ArrayList<WeakReference<TaskCompletionSource<Boolean>>>();
    }

    /**
     * Wraps getAllContacts in a Task through Async.wrap; the same refresh and caching rules apply.
     */
    public Task<ArrayList<Contact>> getAllContactsAsync(boolean refresh)
    {
        return Async.wrap(() -> getAllContacts(refresh));
    }

    /**
     * Returns the cached merged contacts, or rebuilds them from the phone and email tables when
     * refresh is true or nothing is cached yet. Contacts are keyed by display name in a TreeMap,
     * so two address book entries with the same name collapse into one and the result comes out
     * ordered by name. The shared cached list is returned, not a copy.
     */
    public ArrayList<Contact> getAllContacts(boolean refresh)
    {
        // Counted before taking contactsLock, so isContactsRequested is already true while this
        // caller waits behind another rebuild.
        synchronized (this) { this.contactsRequestCount++; }

        synchronized (this.contactsLock)
        {
            if (refresh || allContacts == null)
            {
                Map<String, Contact> contactsMap = new TreeMap<>();
                String[] phoneProjection = new String[] {
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                };

                String[] emailProjection = new String[] {
                        ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.DATA
                };

                // Both cursors are opened before either is read; each one is closed in its own
                // finally block after its loop.
                Cursor pCur = this.context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, null);

                Cursor eCur = this.context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProjection, null, null, null);

                try {
                    if (pCur != null && pCur.getCount() > 0) {
                        int cId = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                        int cDisplayName = pCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int cType = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        int cNumber = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        while (pCur.moveToNext()) {
                            // Rows with an SQL NULL id, name or number are skipped before
                            // getString; rows with an empty id or name are skipped next.
                            if (pCur.getType(cId) != Cursor.FIELD_TYPE_NULL && pCur.getType(cDisplayName) != Cursor.FIELD_TYPE_NULL
                                    && pCur.getType(cNumber) != Cursor.FIELD_TYPE_NULL) {
                                String id = pCur.getString(cId);
                                String displayName = pCur.getString(cDisplayName);

                                if (id.length() != 0 && displayName.length() != 0) {

                                    // Reuses the entry for this name, so every number of that
                                    // person lands in one Contact.
                                    Contact contact = contactsMap.get(displayName);

                                    if (contact == null) {
                                        contact = new Contact();

                                        contact.setDisplayName(displayName);
                                        contact.setPhoneNumbers(new ArrayList<>());
                                        contact.setEmailAddresses(new ArrayList<>());

                                        contactsMap.put(displayName, contact);
                                    }

                                    int type = pCur.getInt(cType);
                                    String number = pCur.getString(cNumber);
                                    String formattedNumber = PhoneUtil.formatPhoneNumber(number);

                                    // A number is kept only if formatting returned non-null text
                                    // longer than seven characters that is not already listed.
                                    // Mobile numbers go to the front: a home number added first
                                    // and a mobile second give [mobile, home], and a later mobile
                                    // would go ahead of both.
                                    if (formattedNumber != null && formattedNumber.length() > 7 && !contact.getPhoneNumbers().contains(formattedNumber)) {
                                        switch (type) {
                                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                                contact.getPhoneNumbers().add(0, formattedNumber);
                                                break;
                                            default:
                                                contact.getPhoneNumbers().add(formattedNumber);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "Error iterating phone cursor.", e);
                } finally {
                    if (pCur != null) pCur.close();
                }

                try {
                    // The email pass merges into the same map, so a name seen only in the email
                    // table still gets its own Contact with an empty phone list.
                    if (eCur != null && eCur.getCount() > 0) {
                        while (eCur.moveToNext()) {
                            String id = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
                            String displayName = eCur.getString(eCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // Only Java null is checked here, unlike the SQL NULL and empty-string
                            // checks of the phone pass.
                            if (id != null && displayName != null) {

                                Contact contact = contactsMap.get(displayName);

                                if (contact == null) {
                                    contact = new Contact();

                                    contact.setDisplayName(displayName);
                                    contact.setPhoneNumbers(new ArrayList<>());
                                    contact.setEmailAddresses(new ArrayList<>());

                                    contactsMap.put(displayName, contact);
                                }

                                String address = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                                // An address repeated for one name is added once.
                                if (!contact.getEmailAddresses().contains(address)) {
                                    contact.getEmailAddresses().add(address);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "Error iterating phone cursor.", e);
                } finally {
                    if (eCur != null) eCur.close();
                }

                // A contact created in the phone pass whose numbers were all filtered out has no
                // data. Such names are gathered first and removed afterwards, because removing
                // entries while iterating values() would throw ConcurrentModificationException.
                ArrayList<String> noDataNames = new ArrayList<>();

                for (Contact c : contactsMap.values()) {
                    if (c.getEmailAddresses().size() == 0 && c.getPhoneNumbers().size() == 0) {
                        noDataNames.add(c.getDisplayName());
                    }
                }

                for (String name : noDataNames) {
                    contactsMap.remove(name);
                }

                // A fresh list on every rebuild, in name order taken from the TreeMap.
                this.allContacts = new ArrayList<>(contactsMap.values());
            }
        }

        // Decremented after the lock is released, on the normal return path.
        synchronized (this) { this.contactsRequestCount--; }

        return this.allContacts;
    }

    /**
     * True while at least one getAllContacts call is running or waiting for the lock.
     */
    public boolean isContactsRequested()
    {
        synchronized (this) { return this.contactsRequestCount > 0; }
    }

    public Task<ContactsChanges> getContactsChangesAsync()
    {
        return Async.wrap(() -> getContactsChanges());
    }

    /**
     * Rebuilds the contacts and reports which entries appeared or disappeared since the last
     * cached list, comparing them with Contact equality through removeAll. For old [A, B] and new
     * [B, C] the result is added [C] and removed [A]. When nothing was cached yet, every new
     * contact counts as added and none as removed.
     */
    public ContactsChanges getContactsChanges()
    {
        ArrayList<Contact> contactsRemoved = new ArrayList<>();
        ArrayList<Contact> contactsAdded = new ArrayList<>();

        // Holding contactsLock across the snapshot and the rebuild keeps another rebuild from
        // replacing allContacts in between. The same thread reenters the nested lock in
        // getAllContacts, because Java monitors are reentrant.
        synchronized (this.contactsLock)
        {
            final ArrayList<Contact> oldContacts = this.allContacts;
            final ArrayList<Contact> newContacts = getAllContacts(true);

            contactsAdded.addAll(newContacts);

            if (oldContacts != null) {
                contactsAdded.removeAll(oldContacts);

                contactsRemoved.addAll(oldContacts);
                contactsRemoved.removeAll(newContacts);
            }

            this.allContacts = newContacts;
        }

        return new ContactsChanges(contactsAdded, contactsRemoved);
    }

    /**
     * Returns a Task that completes with null. A call made while another run is in progress does
     * nothing.
     */
    public Task<Void> matchContacts()
    {
        return Async.wrap(() -> {
            if (tryStartMatching()) {
                this.isMatchingContacts = true;

                // A stored true skips the prompt; false or unset shows the yes/no alert on every
                // run and stores the answer.
                boolean userOptedIn = Dumbstruck.Preferences().getBoolean("KeyMatchContactsAllowed", false);

                if (!userOptedIn) {
                    userOptedIn = Async.await(Dumbstruck.Alert().showYesNoAlert(R.string.alert_contacts_match_title, R.string.alert_contacts_match_message));
                    Dumbstruck.Preferences().edit().putBoolean("KeyMatchContactsAllowed", userOptedIn).apply();
                }

                if (userOptedIn) {
                    // Even after opt-in, the run continues only if permission request 2 resolves
                    // to true.
                    userOptedIn = Async.await(Dumbstruck.Permissions().getPermissionAsync(2));
                }

                if (userOptedIn) {
                    try {
                        final ContactsChanges changes = Dumbstruck.Contacts().getContactsChanges();
                        final ArrayList<User> users = new ArrayList<>();

                        // Each added contact expands into users through User.forContactMatch and
                        // is also recorded as unmatched.
                        if (changes.contactsAdded != null) {
                            for (Contact c : changes.contactsAdded) {
                                users.addAll(User.forContactMatch(c));
                            }
                            this.allUnmatchedContacts.addAll(changes.contactsAdded);
                        }

                        ListPayloadResponse<User> matchResponse = null;

                        // The server is called only when there are users to send; otherwise
                        // matchResponse stays null and only removals are applied.
                        if (users.size() > 0) {
                            matchResponse = Async.await(Dumbstruck.AppServer().match(users, User.class, AuthOption.PREFERRED));
                        }

                        // Starts from the current matched list, so earlier matches survive a run
                        // that adds or removes only a few contacts.
                        final ArrayList<User> matchedUsers = new ArrayList<User>(this.matchedContacts);

                        if (changes.contactsRemoved != null) {
                            matchedUsers.removeAll(changes.contactsRemoved);
                            this.allUnmatchedContacts.removeAll(changes.contactsRemoved);
                        }

                        // A non-negative code counts as success, and only then are server users
                        // merged and the list sorted. On failure the previous matches, minus
                        // removals, are still written back.
                        if (matchResponse != null && matchResponse.getCode() >= 0) {
                            // Add only users that weren't already added.
                            for (User user : matchResponse.getPayload()) {
                                if (!matchedUsers.contains(user)) {
                                    matchedUsers.add(user);
                                }
                            }

                            this.allUnmatchedContacts.removeAll(matchedUsers);

                            Collections.sort(matchedUsers);
                        }

                        // Both public lists are cleared and refilled rather than reassigned, so
                        // holders of these DumbstruckList references see the new contents.
                        this.matchedContacts.clear();
                        this.matchedContacts.addAll(matchedUsers);

                        final ArrayList<User> unmatchedUsers = new ArrayList<>();
                        // Contacts whose derived username contains "@" are left out of the
                        // unmatched list.
                        for (User user : User.fromContacts(this.allUnmatchedContacts)) {
                            if (!user.getUsername().contains("@")) {
                                unmatchedUsers.add(user);
                            }
                        }

                        Collections.sort(unmatchedUsers);

                        this.unmatchedContacts.clear();
                        this.unmatchedContacts.addAll(unmatchedUsers);
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Error while matching contacts.", e);
                    }
                }

                // Cleared under the same monitor that tryStartMatching uses, so a later call can
                // start a new run.
                synchronized (this) { this.isMatchingContacts = false; }
            }

            return null;
        });
    }

    public boolean isMatchingContacts()
    {
        return this.isMatchingContacts;
    }

    /**
     * Check-and-set on the instance monitor: the first caller gets true, and any later caller gets
     * false until the flag is cleared.
     */
    private synchronized boolean tryStartMatching()
    {
        if (this.isMatchingContacts) return false;
        this.isMatchingContacts = true;
        return true;
    }

    /**
     * Resolves to TelephonyManager's line-1 number once permission request 1 resolves to true. It
     * resolves to null when the request is refused or the lookup throws.
     */
    public Task<String> getUserPhoneNumber()
    {
        return Async.wrap(() -> {
            boolean userOptedIn = Async.await(Dumbstruck.Permissions().getPermissionAsync(1));

            if (userOptedIn) {
                try {
                    TelephonyManager tMgr = (TelephonyManager)Dumbstruck.current.getSystemService(Context.TELEPHONY_SERVICE);
                    return tMgr.getLine1Number();
                } catch (Throwable e) {
                    Log.e(getClass().getSimpleName(), "Could not acquire the user's phone number.", e);
                }
            }

            return null;
        });
    }
}
