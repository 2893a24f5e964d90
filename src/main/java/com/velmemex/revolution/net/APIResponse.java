/*
 * Parses a server reply into either a response string or a list of error codes, accepting two
 * shapes: a parsed object with its payload under data, or raw text with it under result and error.
 * Callers check hasError before reading response, which stays null on failure.
 */
package com.velmemex.revolution.net;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse
{
    public ArrayList<String> errorList = new ArrayList<>();
    public String response;

    public APIResponse() { }
    public APIResponse(JSONObject jsonObject)
    {
        this();
        try
        {
            // A missing status key throws JSONException and is recorded as BAD_FORMAT_ERROR.
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("OK"))
            {
                if (jsonObject.optString("data") == null)
                    errorList.add("BAD_FORMAT_ERROR");

                response = jsonObject.optString("data");
            }
            else
            {
                try {
                    // On a non-OK status, data must be an object carrying msg; anything else
                    // counts as a format error.
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    errorList.add(dataObject.optString("msg"));
                }catch (Exception e){
                    errorList.add("BAD_FORMAT_ERROR");
                }

            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();

            errorList.add("BAD_FORMAT_ERROR");
        }
    }

    public APIResponse(String jsonString)
    {
        this();
        try
        {
            JSONObject obj = new JSONObject(jsonString);
            String status = obj.getString("status");
            if (status.equalsIgnoreCase("OK"))
            {
                response = obj.optString("result");
            }
            else
            {
                errorList.add(obj.optString("error"));
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();

            errorList.add("BAD_FORMAT_ERROR");
        }
    }

    public boolean hasError()
    {
        return !errorList.isEmpty();
    }

    public String getMainError()
    {
        // Falls back to the generic format code so callers get a message even when nothing was
        // recorded.
        if (errorList.isEmpty())
            return "BAD_FORMAT_ERROR";
        return errorList.get(0);
    }

    /**
     * Exact, case-sensitive match against each recorded code.
     */
    public boolean hasErrorOfType(String errorCode)
    {
        return errorList.contains(errorCode);
    }
}
