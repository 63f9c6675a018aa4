/*
 * Wraps the Facebook SDK for a game whose logic lives in native code: Java methods here start
 * logins, shares and Graph API requests, and results come back through the static native callbacks
 * at the end. initWithReadPermissions must run first. It creates the shared CallbackManager and
 * registers one login callback, and most other methods do nothing while that manager is null.
 * Activity results have to be forwarded through onActivityResult so the login, invite and share
 * callbacks fire. Graph requests are built on the UI thread and run asynchronously, while profile
 * pictures are downloaded on a separate thread and handed to the GL thread as raw pixel bytes.
 */
package com.alvora;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.net.URL;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class JavaFacebookManager
{
    /**
     * Created once by initWithReadPermissions. Most methods treat it being non-null as the
     * readiness test, and every login and dialog callback is registered against it.
     */
    private static CallbackManager callbackManager;
    private static String TAG = "CWay java";
    /**
     * Permission names gathered by addReadPermission and addPublishPermission. Each list is passed
     * whole at login time, so names must be added before a login starts, and adding a name twice
     * keeps both entries.
     */
    private static ArrayList<String> readPermissions = new ArrayList<String>();
    private static ArrayList<String> publishPermissions = new ArrayList<String>();
    private static boolean permisionsRequestCalled = false;
    private static boolean scoreUploadPermisionsRequestCalled = false;
    private static int scoreToUpload = 0;
    /**
     * Set when a read-permission login has been started as the first step of
     * loginWithPublishPermissions. The login success handler clears it and starts the publish
     * step.
     */
    public static boolean loginPublishPermissions = false;
    /**
     * True from the start of a login until its final success, cancel or error. haveAccesToken
     * reports no token while it is set.
     */
    public static boolean loginProgress = false;

    /*
     * Life cycle
     */
    public static void onCreate( Bundle savedInstanceState )
    {

    }

    public static void onSaveInstanceState( Bundle outState )
    {

    }

    public static void onPause()
    {

    }

    public static void onResume()
    {

    }

    public static void onStop()
    {

    }

    public static void onDestroy()
    {

    }

    /**
     * The callback manager is how the SDK delivers outcomes to the callbacks registered in this
     * class. Before initialization the result is dropped.
     */
    public static void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        if ( callbackManager != null )
        {
            callbackManager.onActivityResult( requestCode, resultCode, data );
        }
    }
    /*
     * end Life cycle
     */

    public static void addReadPermission( String perm )
    {
        readPermissions.add( perm );
    }

    public static void initWithReadPermissions()
    {
        // The null check makes repeat calls no-ops, so the SDK is initialized and the login
        // callback registered only once.
        if ( callbackManager == null )
        {
        	Log.i( TAG, "FB initWithReadPermissions" );
            FacebookSdk.sdkInitialize( MainActivity.getActivity() );
            callbackManager = CallbackManager.Factory.create();
            // This single callback serves both login steps. Example with read and publish
            // permissions: the read login succeeds while loginPublishPermissions is true, so the
            // flag is cleared and the publish login is posted. When that login succeeds the flag
            // is false, so loggedIn runs and loginProgress is cleared.
            LoginManager.getInstance().registerCallback( callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess( LoginResult loginResult )
                        {
                            if ( loginPublishPermissions )
                            {
                    			Log.i( TAG, "FB now publish permissions" );
                                loginPublishPermissions = false;
                                // The publish login is posted to the main looper to start 300 ms
                                // later, rather than being started inside this callback.
                                Handler handler = new Handler( Looper.getMainLooper() );
                                handler.postDelayed( new Runnable() {
                                    public void run()
                                    {
                            			Log.i( TAG, "FB logInWithPublishPermissions" );
                                        LoginManager.getInstance().logInWithPublishPermissions( MainActivity.getActivity(), publishPermissions );
                                    }
                                }, 300 );
                            } else {
                    			Log.i( TAG, "FB onSuccess login" );
                                loggedIn();
                                loginProgress = false;
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                			Log.i( TAG, "FB onCancel login" );
                            // Cancel and error both report a logout to native code and end the
                            // login in progress, whichever of the two steps was active.
                            loggedOut();
        					loginProgress = false;
                        }

                        @Override
                        public void onError( FacebookException exception )
                        {
                			Log.i( TAG, "FB onError login" );
                            loggedOut();
        					loginProgress = false;
                        }
                    } );
        }
    }

    /**
     * When read permissions exist, this starts a two-step login: read first, then publish from the
     * login callback. With no read permissions it asks for publish permissions directly, and
     * success then goes straight to loggedIn.
     */
    public static void loginWithPublishPermissions()
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB loginWithPublishPermissions" );
            loginProgress = true;

            // login with read permissions first, publish permissions are requested after it succeeds
            if ( !readPermissions.isEmpty() )
            {
                Log.i( TAG, "FB readPermissions first" );
                LoginManager.getInstance().logInWithReadPermissions( MainActivity.getActivity(), readPermissions );
                // The flag is set just after starting the login. The outcome only arrives later
                // through onActivityResult, and that is when the success handler reads it.
                loginPublishPermissions = true;
            } else {
                Log.i( TAG, "FB no readPermissions" );
                LoginManager.getInstance().logInWithPublishPermissions( MainActivity.getActivity(), publishPermissions );
            }
        }
    }

    /**
     * A plain read-permission login. loginPublishPermissions is not set here, so success ends in
     * loggedIn.
     */
    public static void login()
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB login" );
            loginProgress = true;
            LoginManager.getInstance().logInWithReadPermissions( MainActivity.getActivity(), readPermissions );
        }
    }

    public static void logout()
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB logout" );
            LoginManager.getInstance().logOut();
            // Native code is told about the logout right away, without waiting for any SDK
            // callback.
            loggedOut();
        }
    }

    /**
     * Example: after initialization, with a current token and no login running, this returns true.
     * During a login it returns false even if an older token exists.
     */
    public static boolean haveAccesToken()
    {
        boolean ret = true;

        if ( callbackManager == null || loginProgress )
        {
            ret = false;
        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if ( accessToken == null )
            {
                ret = false;
            }
        }

        return ret;
    }

    public static void showInviteFriendsDialog( String fbAppLinkURL, String previewImageURL )
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB showInviteFriendsDialog" );

            // The app link and preview image URLs go to the SDK as given. Success and cancel are
            // ignored, and only dialog errors are logged.
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl( fbAppLinkURL )
                    .setPreviewImageUrl( previewImageURL )
                    .build();
            AppInviteDialog requestDialog = new AppInviteDialog( MainActivity.getActivity() );
            requestDialog.registerCallback( callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess( AppInviteDialog.Result result )
                {

                }

                @Override
                public void onCancel()
                {

                }

                @Override
                public void onError( FacebookException error )
                {
                    Log.w( TAG, "FB showInviteFriendsDialog error " + error.toString() );
                }
            } );
            requestDialog.show( content );
        }
    }

    /**
     * Checks whether the package com.facebook.katana is installed, because getApplicationInfo
     * throws NameNotFoundException when it is not. Unlike most methods here, it does not need
     * initialization.
     */
    public static boolean canPostPhotos()
    {
        PackageManager pm = MainActivity.getActivity().getPackageManager();
        try
        {
            pm.getApplicationInfo( "com.facebook.katana", 0 );
            return true;
        } catch ( PackageManager.NameNotFoundException e )
        {
            return false;
        }
    }

    /**
     * bytesRGBA holds raw pixels, four bytes per pixel, row by row. For sizeX 2 and sizeY 3 it
     * needs at least 24 bytes.
     */
    public static void showSharePictureDialog( byte[] bytesRGBA, int sizeX, int sizeY )
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB showSharePictureDialog" );

            Bitmap bitmap = Bitmap.createBitmap( sizeX, sizeY, Bitmap.Config.ARGB_8888 );
            // copyPixelsFromBuffer copies the bytes without conversion and throws if the buffer
            // holds fewer than width times height times four bytes.
            bitmap.copyPixelsFromBuffer( java.nio.ByteBuffer.wrap( bytesRGBA ) );

            Log.i( TAG, "FB showSharePictureDialog bitmap " +  bitmap.getWidth() + "x" + bitmap.getHeight() );

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap( bitmap )
                    .setUserGenerated( true )
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto( photo )
                    .build();

            ShareDialog addDialog = new ShareDialog( MainActivity.getActivity() );
            addDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>()
                    {
                        // The share result is only logged. Native code gets no callback for
                        // success, cancel or error.
                        public void onSuccess( Sharer.Result result )
                        {
                            Log.w( TAG, "FB success" );
                        }
                        public void onCancel()
                        {

                        }
                        public void onError( FacebookException error )
                        {
                            Log.w( TAG, "FB showSharePictureDialog error " + error.toString() );
                        }
                    });
            // AUTOMATIC mode lets the SDK choose how to present the share. Its result comes back
            // through onActivityResult.
            addDialog.show( content, ShareDialog.Mode.AUTOMATIC );
        }
    }

    /**
     * Unlike the other requests, this one does not check the callback manager. The token is
     * checked inside the runnable, so it reflects the state when the UI thread runs it. With no
     * token, nothing is sent and no callback fires.
     */
    public static void requestMeInfo()
    {
        // this must be called from Main thread
        MainActivity.getActivity().runOnUiThread( new Runnable() {@Override public void run() {
            if ( AccessToken.getCurrentAccessToken() != null )
            {
                GraphRequest request = GraphRequest.newMeRequest( AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted( JSONObject user, GraphResponse response )
                            {
                                Log.i( TAG, "FB requestMeInfo " + response.toString() );
                                if ( user != null )
                                {
                                    // Fields the response lacks come back from optString as empty
                                    // strings rather than null. A null user object means native
                                    // code hears nothing.
                                    meInfoRecievedCallback( user.optString( "id" ), user.optString( "name" ), user.optString( "first_name" ),  user.optString( "last_name" ), user.optString( "birthday" ) );
                                }
                            } } );
                request.executeAsync();
            }
        }});
    }

    /**
     * Reports each friend through friendInfoRecievedCallback and then finishes with
     * friendsRequestCompleteCallback. With no current token, no request is made and neither
     * callback fires.
     */
    public static void requestFriendsInfo()
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB requestFriendsInfo" );

            // this must be called from Main thread
            MainActivity.getActivity().runOnUiThread( new Runnable() {@Override public void run() {
                if ( AccessToken.getCurrentAccessToken() != null )
                {
                    GraphRequest request = GraphRequest.newMyFriendsRequest( AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback()
                            {
                                @Override
                                public void onCompleted( JSONArray objects, GraphResponse response )
                                {
                                    try
                                    {
                                        if ( objects != null )
                                        {
                                            // If a later entry fails to parse, the friends already
                                            // reported stay reported, and the catch below signals
                                            // failure.
                                            for ( int i = 0; i < objects.length(); i++ )
                                            {
                                                JSONObject user = objects.getJSONObject( i );
                                                friendInfoRecievedCallback(user.optString( "id" ), user.optString( "name" ), user.optString( "first_name" ), user.optString( "last_name" ), user.optString( "birthday" ));
                                            }
                                            friendsRequestCompleteCallback( true );
                                        } else {
                                            friendsRequestCompleteCallback( false );
                                        }
                                    } catch ( Exception e )
                                    {
                                        e.printStackTrace();
                                        friendsRequestCompleteCallback( false );
                                    }
                                } } );

                    request.executeAsync();
                }
            }});
        }
    }

    /**
     * Reads getApplicationId from the current token and passes that id to requestUserScore as the
     * user id.
     */
    public static void requestScoresForMeAndFriends()
    {
        if ( callbackManager != null )
        {
            if ( AccessToken.getCurrentAccessToken() != null )
            {
                Log.i( TAG, "FB requestScoresForMeAndFriends" );

                requestUserScore( AccessToken.getCurrentAccessToken().getApplicationId() );
            }
        }
    }

    /**
     * Example: userId 123 gives the path /123/scores. The GET asks for the score, user and
     * application fields, sends each entry to scoreInfoRecievedCallback, then reports the outcome
     * through scoreInfoRequestCompleteCallback.
     */
    public static void requestUserScore( final String userId )
    {
        if ( callbackManager != null )
        {
            final String graphPath = "/" + userId + "/scores";
            Log.i( TAG, "FB requestUserScore " + graphPath );

            // this must be called from Main thread
            MainActivity.getActivity().runOnUiThread( new Runnable() {@Override public void run() {
                if ( AccessToken.getCurrentAccessToken() != null )
                {
                    Bundle params = new Bundle();
                    params.putString("fields", "score,user,application");

                    GraphRequest r = new GraphRequest( AccessToken.getCurrentAccessToken(), graphPath, params, HttpMethod.GET, new GraphRequest.Callback() {

                        public void onCompleted( GraphResponse response )
                        {
                            try
                            {
                                Log.i( TAG, "FB requestUserScore " + response.toString() );

                                FacebookRequestError error = response.getError();
                                JSONObject graphObject = response.getJSONObject();

                                // A Graph error, or a response without a JSON body, counts as
                                // failure and produces no per-score callbacks.
                                if ( error == null && graphObject != null )
                                {
                                    JSONArray data = graphObject.getJSONArray( "data" );
                                    for (int i = 0; i < data.length(); i++)
                                    {
                                        JSONObject scoreData = data.getJSONObject( i );
                                        // optInt yields 0 when the score is missing or not
                                        // numeric.
                                        int score = scoreData.optInt( "score" );
                                        // getJSONObject throws when "user" is absent. That jumps
                                        // to the outer catch, so the loop stops and completion
                                        // fires with false.
                                        JSONObject userInfo = scoreData.getJSONObject( "user" );

                                        if ( userInfo != null )
                                        {
                                            // An exception while reporting one score is logged,
                                            // and the loop moves on to the next entry.
                                            try
                                            {
                                                String id = userInfo.optString( "id" );
                                                String name = userInfo.optString( "name" );

                                                scoreInfoRecievedCallback( id, name, score );
                                            } catch ( Exception e )
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    scoreInfoRequestCompleteCallback( true );
                                } else {
                                    scoreInfoRequestCompleteCallback( false );
                                }
                            } catch ( Exception e )
                            {
                                e.printStackTrace();
                                scoreInfoRequestCompleteCallback( false );
                            }
                        }} );

                    r.executeAsync();
                }
            }});
        }
    }

    /**
     * Posts the score to /me/scores. For 1500 the score parameter is the string 1500. Success
     * means only that the response carries no error. With no current token, nothing is sent and
     * scoreUploadCompleteCallback is not called.
     */
    public static void publishScore( final int score )
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB publishScore" );

            // this must be called from Main thread
            MainActivity.getActivity().runOnUiThread( new Runnable() {@Override public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                if ( accessToken != null )
                {
                    Bundle params = new Bundle();
                    params.putString( "score", "" + score );

                    GraphRequest r = new GraphRequest( AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.POST, new GraphRequest.Callback() {
                        public void onCompleted( GraphResponse response )
                        {
                            Log.i( TAG, "FB publishScore " + response.toString() );

                            FacebookRequestError error = response.getError();
                            if ( error == null )
                            {
                                scoreUploadCompleteCallback( true );
                            } else {
                                scoreUploadCompleteCallback( false );
                            }
                        } });

                    r.executeAsync();
                }
            }});
        }
    }

    /**
     * Downloads the picture for userId, fits it to w by h and hands the pixels to native code on
     * the GL thread. On a failed decode or any exception, the problem is only logged and
     * pictureRecievedCallback is not called.
     */
    public static void requestUserPicture( String userId, int w, int h )
    {
        if ( callbackManager != null )
        {
            Log.i( TAG, "FB requestUserPicture" );

            // The download blocks, so it runs on its own thread, not the main one.
            final String _userId = userId;
            final int _w = w;
            final int _h = h;

            new Thread( new Runnable() {@Override public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if ( accessToken != null )
                {
                    try
                    {
                        // Example: userId 42, w 64 and h 32 put height=32 and width=64 into the
                        // query, together with type=normal.
                        String link = "https://graph.facebook.com/" + _userId + "/picture?height=" + _h + "&type=normal&width=" + _w;

                        Log.i( TAG, "FB path " + link );

                        // setThreadPolicy applies only to the calling thread. The relaxed policy
                        // therefore covers this worker thread alone, letting StrictMode accept the
                        // network access here.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy( policy );

                        URL url;
                        url = new URL( link );

                        HttpGet httpRequest = new HttpGet( url.toString() );
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpResponse response = httpclient.execute( httpRequest );

                        HttpEntity entity = response.getEntity();
                        // Buffering reads the whole response body into memory, and the bitmap is
                        // then decoded from that copy.
                        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity( entity );

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        Bitmap pict = BitmapFactory.decodeStream( bufHttpEntity.getContent(), null, options );
                        httpclient.getConnectionManager().shutdown();

                        if ( pict != null )
                        {
                            int width = pict.getWidth();
                            int height = pict.getHeight();
                            Log.i( TAG, "FB requestUserPicture recieved image " + width + "x" + height );

                            // The image is rescaled when the server returns a different size. For
                            // example, 100x100 for a 64x64 request becomes 64x64, so the byte
                            // array always matches w and h.
                            if ( width != _w || height != _h )
                            {
                                pict = Bitmap.createScaledBitmap( pict, _w, _h, true );
                            }

                            // Four bytes per ARGB_8888 pixel, so 64x64 needs 16384 bytes.
                            byte[] pixels = new byte[ pict.getWidth() * pict.getHeight() * 4 ];
                            java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap( pixels );

                            buf.order(ByteOrder.nativeOrder() );
                            pict.copyPixelsToBuffer( buf );

                            // queueEvent runs the callback on the GL rendering thread, so native
                            // code receives the pixels on the thread that draws.
                            MainActivity.getActivity().glView.queueEvent(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            pictureRecievedCallback( _userId, _w, _h, pixels );
                                        }
                                    } );
                        } else {
                            Log.w( TAG, "FB requestUserPicture failed" );
                        }
                    } catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }}).start();
        }
    }

    /**
     * Scans the current token's granted permissions for an exact, case-sensitive match, logging
     * each entry it sees. Returns false when uninitialized, when there is no token, or when no
     * entry matches.
     */
    public static boolean isPermissionGranted( String permission )
    {
        boolean ret = false;

        if ( callbackManager != null )
        {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if ( accessToken != null )
            {
                Set<String> permissionList = accessToken.getPermissions();

                Object[] objectPermissions = permissionList.toArray();

                for ( int i = 0; i < permissionList.size(); i++ )
                {
                    String perm = (String) objectPermissions[ i ];

                    Log.w( TAG, "FB permisions " + perm );

                    // Returns at the first match, so later permissions are neither checked nor
                    // logged.
                    if ( perm.equals( permission ) )
                    {
                        // granted
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    public static void addPublishPermission( String perm )
    {
        publishPermissions.add( perm );
    }






    /*
     * JNI section
     */
    public static native void pictureRecievedCallback( String userId, int width, int height, byte[] pixels );

    /**
     * Native methods, implemented outside Java through JNI, receive every result from this class.
     * Each runs on whichever thread delivered the result; for pictures that is the GL thread.
     */
    public static native void friendInfoRecievedCallback( String userId, String name, String first_name, String last_name, String bithday );

    public static native void friendsRequestCompleteCallback( boolean success );

    public static native void meInfoRecievedCallback( String userId, String name, String first_name, String last_name, String bithday );

    public static native void scoreInfoRecievedCallback( String userId, String name, int score );

    public static native void scoreInfoRequestCompleteCallback( boolean success );

    public static native void scoreUploadCompleteCallback( boolean success );

    public static native void permisionsRequestCallback( boolean granted );

    /**
     * loggedIn and loggedOut report the end of the login flow, a cancelled or failed login, and a
     * logout.
     */
    public static native void loggedIn();

    public static native void loggedOut();
}
