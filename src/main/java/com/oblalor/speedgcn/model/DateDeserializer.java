/*
 * Turns JSON date strings into Date using a pattern of month abbreviation, day, year and 12-hour
 * time with an AM/PM marker. The text is read in the zone saved under PREF_TimeZone, or in a fixed
 * GMT-0600 zone when that preference is missing, blank or the text "null". A string that does not
 * match the pattern is logged, and null is returned instead of an exception.
 */
package com.oblalor.speedgcn.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement element, Type arg1,
                            JsonDeserializationContext arg2) throws JsonParseException {
        String date = element.getAsString();
        Date resultdate = null;

        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
        if(SaveData.getStringData("PREF_TimeZone") == null || SaveData.getStringData("PREF_TimeZone").equals("null") || SaveData.getStringData("PREF_TimeZone").trim().length() == 0 || "http://www.appserver.example/".equals("http://mobiletest.example:9000/"))
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-0600"));
        else
            formatter.setTimeZone(TimeZone.getTimeZone(SaveData.getStringData("PREF_TimeZone")));

        try{
            resultdate = formatter.parse(date.trim());
        }catch (ParseException e) {
            System.out.println("Failed to parse Date due to = " + e);
        }

        return resultdate;
    }
}
