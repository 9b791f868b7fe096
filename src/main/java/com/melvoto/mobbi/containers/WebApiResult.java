/*
 * Carries one web API call's outcome as public fields: the JSON root, the posted text, a success
 * flag with status, any exception, and two untyped slots for preprocessed data. A new instance
 * starts as failed and empty.
 */
package com.melvoto.mobbi.containers;

import org.json.JSONObject;

/**
 *
 * This class holds the results from the web API.
 */

public class WebApiResult {
    public JSONObject   root;
    public String       origPost;
    public boolean      success;
    public String       status;
    public Exception    exception;
    public Object       preProcessObject;
    public Object       preProcessObject2;

    public WebApiResult() {
        success = false;
        status = null;
        exception = null;
        preProcessObject = null;
        preProcessObject2 = null;
    }
}
