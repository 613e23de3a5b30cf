/*
 * Packs a requester number into bits 4 to 7 and a code into bits 0 to 3 of one request code, and
 * splits it back.
 */
package util;

public class PermissionRequestUtil {
    public static final int REQUESTER_SHIFT = 4;
    public static final int CODE_MASK = 0xF;
    public static final int REQUESTER_MASK = 0xF0;

    public static final int makePermissionRequestCode(int requester, int code) {
        // Inputs are not masked, so each must be 0 to 15 to round-trip; requester 2 and code 5
        // give 0x25.
        return requester << REQUESTER_SHIFT | code;
    }

    public static final int getRequester(int requestCode) {
        return (requestCode & REQUESTER_MASK) >> REQUESTER_SHIFT;
    }

    public static final int getCode(int requestCode) {
        return requestCode & CODE_MASK;
    }
}
