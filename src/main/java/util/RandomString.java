package util;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Makes random alphanumeric strings of a fixed length, such as unique file name prefixes.
 */
public class RandomString {

    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        return RandomStringUtils.insecure().nextAlphanumeric(length);
    }
}
