/*
 * Base class whose callbacks all do nothing, so subclasses override only the ones they need; only
 * the JSONObject variant may throw JSONException.
 */
package com.oblalor.speedgcn.model.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocketAction {

    public void onCallBack() {

    }

    public void onSuccess() {

    }

    public void onSuccess(JSONObject json) throws JSONException {

    }

    public void onSuccess(JSONArray jsonArray) {


    }

    public void onReady() {


    }

}
