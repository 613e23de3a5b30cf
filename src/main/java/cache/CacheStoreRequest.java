/*
 * Identifies a cached item by store name and remote path. Equality and hashing use both fields, so
 * equal requests built separately act as the same key in the manager's callback maps and waiting
 * lists.
 */
package cache;

import android.text.TextUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CacheStoreRequest {
    private String cacheStoreName;
    private String remotePath;

    public CacheStoreRequest() {
    }

    public CacheStoreRequest(String cacheStoreName, String remotePath) {
        this.cacheStoreName = cacheStoreName;
        this.remotePath = remotePath;
    }

    /**
     * True only when both fields are non-null and non-empty; the no-argument constructor leaves
     * both null, so such a request stays invalid until both setters run.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(cacheStoreName) || TextUtils.isEmpty(remotePath));
    }

    /**
     * Two separate objects with the same store name and path are equal, which lets a repeated
     * request find the callbacks and queue place of an earlier one.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof CacheStoreRequest) {
            CacheStoreRequest otherRequest = (CacheStoreRequest) other;
            result = new EqualsBuilder()
                    .append(cacheStoreName, otherRequest.getCacheStoreName())
                    .append(remotePath, otherRequest.getRemotePath())
                    .isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(cacheStoreName)
                .append(remotePath)
                .toHashCode();
    }

    public String getCacheStoreName() {
        return cacheStoreName;
    }

    /**
     * Changing either field after the request has been used as a map key changes its hash, so the
     * existing map entry can no longer be found.
     */
    public void setCacheStoreName(String cacheStoreName) {
        this.cacheStoreName = cacheStoreName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
