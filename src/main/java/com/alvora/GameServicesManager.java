/*
 * Static wrapper around a single GoogleApiClient with the Games API, used for leaderboards,
 * achievements and user sign-in. init must run before any other call, because it builds the client
 * and the listener instance; onStart and onStop then connect and disconnect the client along with
 * the activity. A failed connection starts the sign-in resolution only when connect() was called,
 * and the result of that resolution must be passed to onActivityResult, which reconnects or shows
 * an error dialog. The static flags carry this state from the failure callback to the activity
 * result.
 */
package com.alvora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

public class GameServicesManager implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Single listener object registered with the client, created in init.
     */
    private static GameServicesManager instance;
    private static String TAG = "CWay java";
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Distinct request codes let onActivityResult tell the sign-in result apart; only RC_SIGN_IN
     * is acted on.
     */
    private static int REQUEST_ACHIEVEMENTS = 98223;
    private static int REQUEST_LEADERBOARD = 98222;
    private static int RC_SIGN_IN = 9001;

    /**
     * True while a resolution activity is open, so further failures are ignored until its result
     * clears the flag.
     */
    private static boolean mResolvingConnectionFailure = false;
    private static boolean mAutoStartSignInFlow = false;
    /**
     * Set by connect() and cleared by disconnect(), by a handled failure or by the sign-in result;
     * it decides whether a connection failure opens the resolution UI.
     */
    private static boolean mSignInClicked = false;

    public static void init(){
        instance = new GameServicesManager();
        mGoogleApiClient  = new GoogleApiClient.Builder(MainActivity.getActivity())
                .addConnectionCallbacks(instance)
                .addOnConnectionFailedListener(instance)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        // add other APIs and scopes here as needed
                .build();
    }

    public static void onStart(){
        // Connects without setting mSignInClicked, so a failure here stays silent and shows no
        // sign-in screen.
        mGoogleApiClient.connect();
    }

    public static void onStop(){
        mGoogleApiClient.disconnect();
    }

    /**
     * Any exception is printed and swallowed so the caller continues; the submit is attempted
     * whether or not the client is connected.
     */
    public static void submitScore(long score, String leaderbordId){
        try {
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderbordId,score);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitAchievement(String achievementId){
        try {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setSteps sends an absolute step count, not an increment.
     */
    public static void submitIncrementalAchievement(String achievementId, int completedSteps){
        try {
            Games.Achievements.setSteps(mGoogleApiClient, achievementId, completedSteps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAchievements(){
        MainActivity.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
    }

    /**
     * A null id opens the list of all leaderboards, otherwise only the named one. Results return
     * under REQUEST_LEADERBOARD, which onActivityResult does not handle.
     */
    public static void showLeaderboard(String leaderbordId){
        if(leaderbordId == null){
            MainActivity.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
        } else{
            MainActivity.getActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,leaderbordId), REQUEST_LEADERBOARD);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // While a resolution is in progress, further failures are ignored until onActivityResult
        // clears the flag.
        if (mResolvingConnectionFailure) {
            return;
        }

        Log.w(TAG, "[GameServicesManager] onConnectionFailed!");
        // Both trigger flags are cleared before resolving, so one sign-in request leads to at most
        // one resolution; if nothing was launched, the in-progress flag is reset so a later
        // connect() can try again.
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            if (!resolveConnectionFailure(MainActivity.getActivity(), mGoogleApiClient, connectionResult,
                    RC_SIGN_IN)) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    public static boolean isConnected()
    {
        try
        {
            return mGoogleApiClient.isConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks the attempt as user-started, so a failure to connect makes onConnectionFailed open the
     * sign-in resolution.
     */
    public static void connect()
    {
        try
        {
            mSignInClicked = true;
            mGoogleApiClient.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Signs out of Games while the client is still connected, then disconnects; clearing
     * mSignInClicked keeps later failures from opening the sign-in UI.
     */
    public static void disconnect()
    {
        try
        {
            mSignInClicked = false;
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The client reconnects immediately after any suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * Returns true only for RC_SIGN_IN so the caller can route other request codes elsewhere. Both
     * flags are reset whatever the outcome: RESULT_OK retries the connection, and any other code
     * shows an error dialog.
     */
    public static boolean onActivityResult(int requestCode, int responseCode,
                         Intent intent) {
        boolean retVal = false;

        Log.i(TAG, "[GameServicesManager] onActivityResult requestCode " + requestCode + " resultCode " + responseCode);

        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;

            if (responseCode == Activity.RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in failed.
                showActivityResultError(MainActivity.getActivity(),
                        requestCode, responseCode);
            }

            retVal = true;
        }

        return retVal;
    }


    /**
     * Known Games result codes get a fixed message. Any other code falls back to the Play services
     * error dialog for the device's current availability status, which may be null, hence the
     * check below.
     */
    private static void showActivityResultError(final Activity activity, final int requestCode,
                                                final int actResp) {
        if (activity == null) {
            Log.e(TAG, "[GameServicesManager] *** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog = null;

        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = makeSimpleDialog(activity, "The application is incorrectly configured. Check that the package name and " +
                        "signing certificate match the client ID created in Developer Console." +
                        " Also, if the application is not yet published, check that the account you " +
                        "are trying to sign in with is listed as a tester account. See logs for more information.");

                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = makeSimpleDialog(activity, "Failed to sign in. Please check your network connection and try again.");
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:

                errorDialog = makeSimpleDialog(activity, "License check failed.");
                break;
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, null);
                break;
        }

        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Resolve a connection failure from
     * {@link GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(ConnectionResult)}
     *
     * @param activity       the Activity trying to resolve the connection failure.
     * @param client         the GoogleApiClient instance of the Activity
     * @param result         the result from the original call to connect()
     * @param requestCode    the request code to attach to the Activity responsible for
     *                       resolving the failure.
     */
    public static boolean resolveConnectionFailure(Activity activity,
                                             GoogleApiClient client, ConnectionResult result,
                                             int requestCode) {
        // Returns true only when a resolution activity was started; its result arrives in
        // onActivityResult under requestCode.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect();
                return false;
            }
        } else {
            // Not resolvable... so show an error message.
            int errorCode = result.getErrorCode();
            // getErrorDialog can return null, so the dialog is shown only when one exists.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                    activity, requestCode);
            if (dialog != null) {
                dialog.show();
            }
            return false;
        }
    }

    /**
     * Shows an alert dialog with the given text and ok button.
     *
     * @param activity The activity creating this dialog.
     * @param message  The message the alert dialog will display.
     * @return The alert dialog.
     */
    public static Dialog makeSimpleDialog(Activity activity, String message) {
        // The neutral "Ok" button has no listener, so pressing it only dismisses the dialog.
        return (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton("Ok", null).create();
    }


    /**
     * Builds an alert dialog that tells the user the sign-in failed.
     *
     * @param activity The activity creating this dialog.
     * @return The alert dialog.
     */
    public static Dialog makeSimpleDialog(Activity activity) {
        return (new AlertDialog.Builder(activity)).setMessage("Failed to sign in. Please check your network connection and try again.")
                .setNeutralButton("Ok", null).create();
    }
}
