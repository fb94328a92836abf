package com.project.tiseno.oasisdomain.webservice;

import android.content.Context;

import org.json.JSONObject;

/**
 * WebServiceAccess with short timeouts, for the quick checks that callers retry themselves.
 */
public class WebServiceAccessReducedTimeout extends WebServiceAccess {

    public WebServiceAccessReducedTimeout(Context ctx, AsyncTaskCompleteListener<JSONObject> listener) {
        super(ctx, listener);
        connectTimeout = 5000;
        readTimeout = 10000;
    }
}
