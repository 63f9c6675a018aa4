package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's GraphResponse: the Graph's answer body, or its error. */
public class GraphResponse
{
    private final JSONObject body;
    private final FacebookRequestError error;

    GraphResponse( JSONObject body, FacebookRequestError error )
    {
        this.body = body;
        this.error = error;
    }

    public JSONObject getJSONObject()
    {
        return body;
    }

    public FacebookRequestError getError()
    {
        return error;
    }

    @Override
    public String toString()
    {
        return "{Response: body " + body + ", error " + error + "}";
    }
}
