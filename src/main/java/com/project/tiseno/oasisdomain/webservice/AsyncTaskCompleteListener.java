package com.project.tiseno.oasisdomain.webservice;

/**
 * Receives the outcome of a web service call on the UI thread, once per call. url is the action
 * name the call was started with (for example "get_workbook"), not a full URL; result is null when
 * the call failed.
 */
public interface AsyncTaskCompleteListener<T> {
    void onTaskComplete(String url, T result);
}
