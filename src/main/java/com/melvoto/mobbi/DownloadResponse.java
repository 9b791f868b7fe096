/*
 * Callbacks from ConnectionTask: preprocessing on the worker thread, then success, error or
 * cancellation on the UI thread.
 */
package com.melvoto.mobbi;

import com.melvoto.mobbi.containers.WebApiResult;

public interface DownloadResponse
{
    void preProcessJSON(WebApiResult results);
    void getJsonResponse(WebApiResult results);
    void onError(WebApiResult results);
    void onCancel();
}
