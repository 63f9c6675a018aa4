package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException: a failed login, dialog or SDK use. */
public class FacebookException extends RuntimeException
{
    public FacebookException( String message )
    {
        super( message );
    }
}
