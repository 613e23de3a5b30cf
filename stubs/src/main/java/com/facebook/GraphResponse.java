// Stand-in for the Facebook SDK's GraphResponse: written from the app's calls, with only the members
// it uses.
package com.facebook;

/**
 * The response to a Graph request: its raw body, or an error.
 */
public class GraphResponse {
    private final String rawResponse;
    private final FacebookRequestError error;

    public GraphResponse(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
