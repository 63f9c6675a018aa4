/*
 * Graph requests never leave the process here: LocalGraph answers each one, with no network call
 * and no background thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: a request to the Graph, here answered by the
 * in-memory LocalGraph. executeAsync answers on the main thread, as the SDK's callbacks arrive.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted( GraphResponse response );
    }

    public interface GraphJSONObjectCallback
    {
        void onCompleted( JSONObject object, GraphResponse response );
    }

    public interface GraphJSONArrayCallback
    {
        void onCompleted( JSONArray objects, GraphResponse response );
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest( AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback )
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest( AccessToken accessToken, final GraphJSONObjectCallback callback )
    {
        return new GraphRequest( accessToken, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted( GraphResponse response )
            {
                callback.onCompleted( response.getJSONObject(), response );
            }
        } );
    }

    public static GraphRequest newMyFriendsRequest( AccessToken accessToken, final GraphJSONArrayCallback callback )
    {
        return new GraphRequest( accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted( GraphResponse response )
            {
                JSONObject body = response.getJSONObject();
                callback.onCompleted( body == null ? null : body.optJSONArray( "data" ), response );
            }
        } );
    }

    public void executeAsync()
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable() {
            public void run()
            {
                // The answer is built on the main thread when the posted runnable runs, so it
                // reflects LocalGraph as it stands then, not as it stood when executeAsync was
                // called.
                GraphResponse response = LocalGraph.answer( accessToken, graphPath, parameters, httpMethod );
                if ( callback != null )
                {
                    callback.onCompleted( response );
                }
            }
        } );
    }
}
