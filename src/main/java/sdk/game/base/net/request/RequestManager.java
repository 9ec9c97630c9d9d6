/*
 * Lazily creates one shared RequestManager and hands out a fresh RequestBuilder on each call,
 * preset to one of the DomainManager base URLs.
 */
package sdk.game.base.net.request;

import app.domain.DomainManager;

public class RequestManager {
    public static RequestManager instance;

    /**
     * Double-checked creation: the class lock is taken only while instance is still null, and the
     * null check is repeated inside the lock.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses passportUrl, the same base URL as newPassportBuilder.
     */
    public RequestBuilder newRequestBuilder() {
        return new RequestBuilder(DomainManager.passportUrl);
    }

    public RequestBuilder newPassportBuilder() {
        return new RequestBuilder(DomainManager.passportUrl);
    }

    public RequestBuilder newSdkPassportBuilder() {
        return new RequestBuilder(DomainManager.sdkPassportUrl);
    }

    public RequestBuilder newTokenBuilder() {
        return new RequestBuilder(DomainManager.tokenUrl);
    }

    public RequestBuilder newPayBuilder() {
        return new RequestBuilder(DomainManager.payApiUrl);
    }
}
