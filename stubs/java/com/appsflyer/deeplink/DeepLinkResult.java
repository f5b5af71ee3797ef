// Stand-in for the AppsFlyer SDK's DeepLinkResult (not served).
package com.appsflyer.deeplink;

public class DeepLinkResult {

    public enum Status { FOUND, NOT_FOUND, ERROR }

    public enum Error { TIMEOUT, NETWORK, HTTP_STATUS_CODE, UNEXPECTED, DEVELOPER_ERROR }

    private final DeepLink deepLink;
    private final Status status;
    private final Error error;

    public DeepLinkResult(DeepLink deepLink, Status status, Error error) {
        this.deepLink = deepLink;
        this.status = status;
        this.error = error;
    }

    public Status getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
