/*
 * Base callback for a network reply that maps to one class. onReady parses the JSON text with Gson
 * into clazz, reads Date fields through DateDeserializer, and passes the result to onSuccess. Any
 * exception thrown while parsing, or inside onSuccess, is logged and passed to onFailure.
 * onInternetFailure does nothing unless a subclass overrides it.
 */
package com.oblalor.speedgcn.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public abstract class DataHandler <T>{

    private static Gson gson = new Gson();

    public abstract void onSuccess(T data);

    public void onInternetFailure(Throwable throwable) {}

    public abstract void onFailure(Throwable throwable);

    private Class<T> clazz;

    public DataHandler(Class<T> clazz) {
        this.clazz = clazz;
    }
    public void onReady( String json) {
        try {

            System.out.println("json = " + json);
            MyApplication.printLog("json = " + json);
            MyApplication.printLog("json class= "+clazz.getSimpleName());

            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
            gson = gsonb.create();

            // Gson returns null for null or empty input, and that null reaches onSuccess without
            // an error.
            final T data = gson.fromJson(json, clazz);
            onSuccess(data);
        } catch (Exception ex) {
            System.out.println("json error = " + ex.getMessage());
            MyApplication.printLog("json error = " + ex.getMessage());
            ex.printStackTrace();
            onFailure(ex);
        }
    }

}
