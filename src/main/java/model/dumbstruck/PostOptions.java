package model.dumbstruck;

/**
 * Describes how to share this <code>Elicitation</code> to the user's social feeds and
 * whether to copy it to their device's clipboard.
 */
public class PostOptions {

    /**
     * Fixed at construction; instances come only from Builder and cannot change afterwards.
     */
    private final boolean postToTwitter;
    private final boolean postToFacebook;
    private final boolean copyToClipboard;

    private PostOptions(boolean postToTwitter, boolean postToFacebook, boolean copyToClipboard) {
        this.postToTwitter = postToTwitter;
        this.postToFacebook = postToFacebook;
        this.copyToClipboard = copyToClipboard;
    }

    /**
     * @return whether the <code>Elicitation</code> should be posted to a user's Twitter account.
     */
    public boolean isPostToTwitter() {
        return postToTwitter;
    }

    /**
     * @return whether the <code>Elicitation</code> should be posted to the user's Facebook account.
     */
    public boolean isPostToFacebook() {
        return postToFacebook;
    }

    /**
     * @return whether the <code>Elicitation</code> should be copied to the clipboard.
     */
    public boolean isCopyToClipboard() {
        return copyToClipboard;
    }

    /**
     * Builder class for constructing <code>PostOptions</code>
     */
    public static class Builder {
        private boolean postToTwitter;
        private boolean postToFacebook;
        private boolean copyToClipboard;

        /**
         * Returns a fresh builder each call, with nothing shared between callers.
         */
        public static Builder get() {
            return new Builder();
        }

        public PostOptions build() {
            return new PostOptions(postToTwitter, postToFacebook, copyToClipboard);
        }

        public Builder setPostToTwitter(boolean postToTwitter) {
            this.postToTwitter = postToTwitter;
            return this;
        }

        public Builder setPostToFacebook(boolean postToFacebook) {
            this.postToFacebook = postToFacebook;
            return this;
        }

        public Builder setCopyToClipboard(boolean copyToClipboard) {
            this.copyToClipboard = copyToClipboard;
            return this;
        }

        /**
         * These no-arg methods can only switch an option on; use the matching setter with false to
         * switch it off.
         */
        public Builder postToTwitter() {
            postToTwitter = true;
            return this;
        }

        public Builder postToFacebook() {
            postToFacebook = true;
            return this;
        }

        public Builder copyToClipboard() {
            copyToClipboard = true;
            return this;
        }
    }
}
