/*
 * Logs in with no real account: the login screen always accepts, and the token's user and
 * application come from LocalGraph.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LocalGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login starts the login screen
 * (FacebookActivity) for a result. When its answer comes back through the CallbackManager,
 * RESULT_OK makes a current AccessToken for LocalGraph's application and login user, holding the
 * permissions granted so far plus those asked for; a cancel or an error leaves the token as it was.
 */
public class LoginManager
{
    static final int REQUEST_CODE = 7101;
    private static LoginManager instance;
    private Collection<String> asked = new ArrayList<String>();

    private LoginManager()
    {
    }

    public static synchronized LoginManager getInstance()
    {
        if ( !FacebookSdk.isInitialized() )
        {
            throw new FacebookException( "The SDK has not been initialized, call FacebookSdk.sdkInitialize first" );
        }
        if ( instance == null )
        {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback( CallbackManager callbackManager, final FacebookCallback<LoginResult> callback )
    {
        callbackManager.register( REQUEST_CODE, new CallbackManager.Handler() {
            public void onActivityResult( int resultCode, Intent data )
            {
                if ( resultCode == Activity.RESULT_OK && ( data == null || !data.hasExtra( FacebookActivity.EXTRA_ERROR ) ) )
                {
                    Set<String> granted = new LinkedHashSet<String>();
                    AccessToken current = AccessToken.getCurrentAccessToken();
                    if ( current != null )
                    {
                        granted.addAll( current.getPermissions() );
                    }
                    granted.addAll( asked );
                    AccessToken token = new AccessToken( LocalGraph.applicationId(), LocalGraph.loginUserId(), granted );
                    AccessToken.setCurrentAccessToken( token );
                    callback.onSuccess( new LoginResult( token ) );
                } else
                {
                    FacebookActivity.answer( resultCode, data, callback, null );
                }
            }
        } );
    }

    public void logInWithReadPermissions( Activity activity, Collection<String> permissions )
    {
        // Unlike the SDK, which throws a FacebookException when publish permissions are passed to
        // a read login, both login methods here accept any permissions and take the same path, and
        // every permission asked for counts as granted.
        logIn( activity, permissions );
    }

    public void logInWithPublishPermissions( Activity activity, Collection<String> permissions )
    {
        logIn( activity, permissions );
    }

    private void logIn( Activity activity, Collection<String> permissions )
    {
        asked = new ArrayList<String>( permissions );
        Intent intent = new Intent( activity, FacebookActivity.class )
                .putExtra( FacebookActivity.EXTRA_ACTION, "login" )
                .putStringArrayListExtra( FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>( permissions ) );
        activity.startActivityForResult( intent, REQUEST_CODE );
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken( null );
    }
}
