/*
 * Callbacks that FuseSDK posts to the main thread; the FuseSDK here calls only sessionLoginError,
 * sessionStartReceived, gameConfigurationReceived and the ad availability, failure, reward and
 * close ones.
 */
package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the Fuse SDK's FuseSDKListener: the calls a session makes back to the game.
 */
public interface FuseSDKListener
{
    void sessionStartReceived();
    void sessionLoginError( FuseError error );
    void gameConfigurationReceived();
    void timeUpdated( Date newTime );

    void adAvailabilityResponse( boolean available, int zoneID );
    void adDidShow( int networkID, int mediaType );
    void adWillClose();
    void adFailedToDisplay();
    void rewardedAdCompleteWithObject( RewardedInfo rewardInfo );
    void IAPOfferAcceptedWithObject( IAPOfferInfo offer );
    void virtualGoodsOfferAcceptedWithObject( VGOfferInfo vgOffer );
    void purchaseVerification( int result, String receiptID, String transactionID );

    void notificationAction( String rawPayload );
    void notificationWillClose();
    void didRecieveGCMRegistrationToken( String token );

    void accountLoginComplete( int providerID, String fullName );
    void accountLoginError( String message, FuseError error );
    void friendsListUpdated( ArrayList< Player > friends );
    void friendsListError( FuseError error );
    void friendAdded( String username, FuseError error );
    void friendRemoved( String username, FuseError error );
    void friendAccepted( String username, FuseError error );
    void friendRejected( String username, FuseError error );
    void friendsMigrated( String username, FuseError error );
}
