/*
 * Holds the whole graph in static maps that every caller shares; each public method locks the
 * class, and reset empties everything and clears the current token so that a run can start from
 * nothing.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Facebook's servers (not part of the SDK): an in-memory social graph that a run
 * fills with users, friendships and scores, and the user whom the login screen signs in. It
 * answers GraphRequest: "me", "me/friends", POST "me/scores" (stores the score for the token's
 * application), GET "<application id>/scores" (the token user's and friends' scores, highest
 * first) and GET "<user id>/scores" (that user's score in the token's application, if any). A
 * missing or unknown token, or any other path, answers with a FacebookRequestError.
 */
public final class LocalGraph
{
    private static String applicationId = "100000001";
    private static String loginUserId;
    private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private static final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();

    private LocalGraph()
    {
    }

    /** Empties the graph, names the application and drops the current access token. */
    public static synchronized void reset( String appId )
    {
        applicationId = appId;
        loginUserId = null;
        users.clear();
        friends.clear();
        scores.clear();
        AccessToken.setCurrentAccessToken( null );
    }

    public static synchronized String applicationId()
    {
        return applicationId;
    }

    public static synchronized void addUser( String id, String name, String firstName, String lastName, String birthday )
    {
        try
        {
            users.put( id, new JSONObject().put( "id", id ).put( "name", name ).put( "first_name", firstName )
                    .put( "last_name", lastName ).put( "birthday", birthday ) );
        } catch ( JSONException e )
        {
            throw new IllegalArgumentException( e );
        }
    }

    public static synchronized void addFriends( String userId, String otherUserId )
    {
        friendsOf( userId ).add( otherUserId );
        friendsOf( otherUserId ).add( userId );
    }

    /** The user whom the next successful login signs in. */
    public static synchronized void logInAs( String userId )
    {
        loginUserId = userId;
    }

    public static synchronized String loginUserId()
    {
        return loginUserId;
    }

    public static synchronized void putScore( String appId, String userId, int score )
    {
        scoresOf( appId ).put( userId, score );
    }

    /** The user's score in the application, or null when none is stored. */
    public static synchronized Integer score( String appId, String userId )
    {
        Map<String, Integer> appScores = scores.get( appId );
        return appScores == null ? null : appScores.get( userId );
    }

    static synchronized GraphResponse answer( AccessToken token, String graphPath, Bundle parameters, HttpMethod method )
    {
        // Only the token's user is checked here: the token's permissions are never consulted, so a
        // known user gets an answer to any request, whatever was granted at login.
        if ( token == null || !users.containsKey( token.userId ) )
        {
            return new GraphResponse( null, new FacebookRequestError( 190, "OAuthException", "An active access token must be used" ) );
        }
        String path = graphPath.startsWith( "/" ) ? graphPath.substring( 1 ) : graphPath;
        String me = token.userId;
        try
        {
            if ( method == HttpMethod.GET && path.equals( "me" ) )
            {
                return new GraphResponse( new JSONObject( users.get( me ).toString() ), null );
            }
            if ( method == HttpMethod.GET && path.equals( "me/friends" ) )
            {
                JSONArray data = new JSONArray();
                for ( String id : friendsOf( me ) )
                {
                    data.put( new JSONObject( users.get( id ).toString() ) );
                }
                return new GraphResponse( new JSONObject().put( "data", data ), null );
            }
            if ( method == HttpMethod.POST && path.equals( "me/scores" ) )
            {
                // The posted score replaces any stored one, whether higher or lower.
                scoresOf( token.applicationId ).put( me, Integer.parseInt( parameters.getString( "score" ) ) );
                return new GraphResponse( new JSONObject().put( "success", true ), null );
            }
            String id = path.endsWith( "/scores" ) ? path.substring( 0, path.length() - 7 ) : null;
            if ( method == HttpMethod.GET && id != null && ( id.equals( applicationId ) || scores.containsKey( id ) ) )
            {
                return new GraphResponse( appScores( id, me ), null );
            }
            if ( method == HttpMethod.GET && id != null && users.containsKey( id ) )
            {
                JSONArray data = new JSONArray();
                Integer score = score( token.applicationId, id );
                if ( score != null )
                {
                    data.put( scoreEntry( token.applicationId, id, score ) );
                }
                return new GraphResponse( new JSONObject().put( "data", data ), null );
            }
        } catch ( JSONException e )
        {
            throw new IllegalStateException( e );
        }
        return new GraphResponse( null, new FacebookRequestError( 2500, "OAuthException", "Unknown path components: /" + path ) );
    }

    private static JSONObject appScores( String appId, String me ) throws JSONException
    {
        final Map<String, Integer> appScores = scoresOf( appId );
        List<String> players = new ArrayList<String>();
        for ( String id : users.keySet() )
        {
            if ( appScores.containsKey( id ) && ( id.equals( me ) || friendsOf( me ).contains( id ) ) )
            {
                players.add( id );
            }
        }
        Collections.sort( players, new Comparator<String>() {
            public int compare( String a, String b )
            {
                return appScores.get( b ).compareTo( appScores.get( a ) );
            }
        } );
        JSONArray data = new JSONArray();
        for ( String id : players )
        {
            data.put( scoreEntry( appId, id, appScores.get( id ) ) );
        }
        return new JSONObject().put( "data", data );
    }

    private static JSONObject scoreEntry( String appId, String userId, int score ) throws JSONException
    {
        JSONObject user = new JSONObject().put( "id", userId ).put( "name", users.get( userId ).getString( "name" ) );
        return new JSONObject().put( "score", score ).put( "user", user ).put( "application", new JSONObject().put( "id", appId ) );
    }

    private static Set<String> friendsOf( String userId )
    {
        Set<String> set = friends.get( userId );
        if ( set == null )
        {
            set = new LinkedHashSet<String>();
            friends.put( userId, set );
        }
        return set;
    }

    private static Map<String, Integer> scoresOf( String appId )
    {
        Map<String, Integer> map = scores.get( appId );
        if ( map == null )
        {
            map = new HashMap<String, Integer>();
            scores.put( appId, map );
        }
        return map;
    }
}
