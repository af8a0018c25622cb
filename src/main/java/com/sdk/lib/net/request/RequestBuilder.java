/*
 * Concrete, otherwise empty subclass of BaseRequest with a static factory, so a request can start
 * as RequestBuilder.create(manager) and be set up through chained setters.
 */
package com.sdk.lib.net.request;

import com.sdk.lib.ui.request.RequestManager;

public class RequestBuilder<T> extends BaseRequest{

    public RequestBuilder(RequestManager context) {
        super(context);
    }
    public static RequestBuilder create(RequestManager context) {
        return new RequestBuilder<>(context);
    }

}
