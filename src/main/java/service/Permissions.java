/*
 * Checks and requests Android runtime permissions by app-level code, where each code stands for
 * one or more platform permission strings. A caller of getPermission first looks for the missing
 * permissions, asks the system for them through the current activity, then blocks on a completion
 * object until onRequestPermissionsResult settles it. Waiters are kept per code in static lists,
 * so every caller waiting on the same code gets the same answer. onRequestPermissionsResult must
 * be forwarded from the activity for any pending wait to finish before getResult gives up.
 */
package service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import application.Dumbstruck;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

import util.PermissionRequestUtil;

public class Permissions {

    /**
     * These codes key both SparseArrays and are packed into the system request code, so a new code
     * needs entries in both static blocks.
     */
    public static final int PERMISSION_READ_SMS = 1;
    public static final int PERMISSION_READ_CONTACTS = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_RECORD_VIDEO = 4;
    public static final int PERMISSION_READ_EXT_STORAGE = 5;
    public static final int PERMISSION_WRITE_EXT_STORAGE = 6;

    /**
     * Packed with the permission code into the request code; onRequestPermissionsResult ignores
     * any result whose unpacked requester is not this value.
     */
    protected static final int PERM_REQUESTER = 1;
    /**
     * A code missing from this map makes getPermissions return null, which every caller treats as
     * a failed check; PERMISSION_RECORD_VIDEO is the only code that needs two permissions.
     */
    protected static final SparseArray<String[]> codePermissions = new SparseArray<>();
    static {
        codePermissions.put(PERMISSION_READ_SMS, new String[] { Manifest.permission.READ_SMS });
        codePermissions.put(PERMISSION_READ_CONTACTS, new String[] { Manifest.permission.READ_CONTACTS });
        codePermissions.put(PERMISSION_CAMERA, new String[] { Manifest.permission.CAMERA });
        codePermissions.put(PERMISSION_RECORD_VIDEO, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO });
        codePermissions.put(PERMISSION_READ_EXT_STORAGE, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
        codePermissions.put(PERMISSION_WRITE_EXT_STORAGE, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
    }

    /**
     * Waiters are held weakly, so a completion nobody holds any more can be collected and is then
     * skipped; each list is guarded by synchronizing on the list itself.
     */
    protected static final SparseArray<ArrayList<WeakReference<TaskCompletionSource<Boolean>>>> completionLists = new SparseArray<>();
    static {
        completionLists.put(PERMISSION_READ_SMS, new ArrayList<>());
        completionLists.put(PERMISSION_READ_CONTACTS, new ArrayList<>());
        completionLists.put(PERMISSION_CAMERA, new ArrayList<>());
        completionLists.put(PERMISSION_RECORD_VIDEO, new ArrayList<>());
        completionLists.put(PERMISSION_READ_EXT_STORAGE, new ArrayList<>());
        completionLists.put(PERMISSION_WRITE_EXT_STORAGE, new ArrayList<>());
    }

    /**
     * Goes up once per system request and down once per matching result, so a result that never
     * arrives leaves it above zero.
     */
    private volatile int permissionRequestCtr = 0;

    public boolean isRequestingPermissions() {
        return permissionRequestCtr > 0;
    }

    /**
     * A null array (unknown code or no context) counts as not granted, the same as any missing
     * permission.
     */
    public boolean hasPermission(int permission) {
        String[] ungranted = getUnGrantedPermissions(permission);
        return ungranted != null && ungranted.length == 0;
    }

    /**
     * Below Android M the loop is skipped and an empty array comes back, so everything reads as
     * granted; for PERMISSION_RECORD_VIDEO with camera granted and audio denied the result is just
     * RECORD_AUDIO.
     */
    protected String[] getUnGrantedPermissions(int permission) {
        String[] ungranted = null;
        ArrayList<String> ungrantedList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getPermissions(permission);
            if (permissions == null) {
                Log.w(getClass().getSimpleName(), "No supported permission passed to permission check");
                return null;
            }
            Context context = Dumbstruck.Context();
            if (context == null) {
                Log.w(getClass().getSimpleName(), "No context for permission check");
                return null;
            }
            for (String p: permissions) {
                int res = ContextCompat.checkSelfPermission(context, p);
                if(res != PackageManager.PERMISSION_GRANTED) {
                    ungrantedList.add(p);
                }
            }
        }
        ungranted = ungrantedList.toArray(new String[0]);
        return ungranted;
    }

    /**
     * getPermission blocks its thread until the answer or the getResult fallback, so this hands it
     * to Async.wrap to get a Task instead.
     */
    public Task<Boolean> getPermissionAsync(int permission) {
        return Async.wrap(() -> getPermission(permission));
    }

    /**
     * Only the ungranted subset is requested from the system, which is why the result handler has
     * to recheck permissions absent from the returned arrays.
     */
    protected boolean getPermission(int permission) {
        final TaskCompletionSource<Boolean> permissionCompletion = new TaskCompletionSource<>();
        String[] ungranted = getUnGrantedPermissions(permission);
        if (ungranted == null) {
            permissionCompletion.setResult(false);
        } else if (ungranted.length == 0) {
            permissionCompletion.setResult(true);
        } else {
            final Activity activity = Dumbstruck.currentActivity;
            List<WeakReference<TaskCompletionSource<Boolean>>> completionList = getCompletionList(permission);
            if (completionList == null) {
                Log.w(getClass().getSimpleName(), "No supported permission passed to permission check");
                permissionCompletion.setResult(false);
            } else if (activity == null) {
                Log.w(getClass().getSimpleName(), "No activity for permission check");
                permissionCompletion.setResult(false);
            } else {
                // The waiter is registered before the request is sent, so a result that comes back
                // quickly still finds it in the list.
                synchronized (completionList) {
                    completionList.add(new WeakReference<>(permissionCompletion));
                }
                synchronized (this) { permissionRequestCtr++; }
                ActivityCompat.requestPermissions(activity, ungranted, PermissionRequestUtil.makePermissionRequestCode(PERM_REQUESTER, permission));
            }
        }
        // Called with 20000 and a fallback of false; a null result also reads as false, so denial
        // and no answer look the same to the caller.
        Boolean success = permissionCompletion.getResult(20000, false);
        return success != null && success;
    }

    protected String[] getPermissions(int permission) {
        return codePermissions.get(permission);
    }

    protected List<WeakReference<TaskCompletionSource<Boolean>>> getCompletionList(int permission) {
        return completionLists.get(permission);
    }

    /**
     * Finishes every waiter for the decoded code with one combined result, then empties that
     * code's list so the next request starts fresh.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int requester = PermissionRequestUtil.getRequester(requestCode);
        Log.d(getClass().getSimpleName(), "onRequestPermissionsResult   requester=" + requester + "   requestCode=" + requestCode);
        if (requester != PERM_REQUESTER) {
            return;
        }
        synchronized (this) { permissionRequestCtr--; }
        int code = PermissionRequestUtil.getCode(requestCode);
        Log.d(getClass().getSimpleName(), "onRequestPermissionsResult   code=" + code + "   requestCode=" + requestCode);
        String[] permissionChecks = getPermissions(code);
        List<WeakReference<TaskCompletionSource<Boolean>>> completionList = getCompletionList(code);
        if (permissionChecks == null || completionList == null) {
            return;
        }
        Activity activity = Dumbstruck.currentActivity;
        boolean success = true;
        // Each required permission must be granted; e.g. PERMISSION_RECORD_VIDEO with camera
        // already granted only requests RECORD_AUDIO, so CAMERA is missing from permissions and is
        // checked directly, while RECORD_AUDIO is read from grantResults.
        for (String permissionCheck: permissionChecks) {
            int permissionIdx = -1;
            for(int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(permissionCheck)) {
                    permissionIdx = i;
                    break;
                }
            }
            // Permissions missing from the result are checked directly
            if (permissionIdx < 0) {
                if (activity != null) {
                    success &= ContextCompat.checkSelfPermission(activity, permissionCheck) == PackageManager.PERMISSION_GRANTED;
                } else {
                    success = false;
                }
            } else {
                success &= (permissionIdx >= 0 && grantResults[permissionIdx] == PackageManager.PERMISSION_GRANTED);
            }
            if (!success) {
                break;
            }
        }
        // Holding the list lock here and in getPermission keeps a new waiter from being added
        // between setting results and clear().
        synchronized (completionList) {
            for (WeakReference<TaskCompletionSource<Boolean>> completionRef : completionList) {
                TaskCompletionSource<Boolean> completion = completionRef.get();
                if (completion != null) {
                    completion.setResult(success);
                }
            }
            completionList.clear();
        }
    }
}
