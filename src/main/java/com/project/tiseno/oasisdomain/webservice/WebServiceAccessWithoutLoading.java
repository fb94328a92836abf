package com.project.tiseno.oasisdomain.webservice;

import android.content.Context;

import org.json.JSONObject;

/**
 * WebServiceAccess without its progress dialog, for requests whose caller shows its own.
 */
public class WebServiceAccessWithoutLoading extends WebServiceAccess {

    public WebServiceAccessWithoutLoading(Context ctx, AsyncTaskCompleteListener<JSONObject> listener) {
        super(ctx, listener);
        showDialog = false;
    }
}
