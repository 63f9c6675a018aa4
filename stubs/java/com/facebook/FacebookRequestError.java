package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError: why the Graph refused a request. */
public class FacebookRequestError
{
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError( int errorCode, String errorType, String errorMessage )
    {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
        return "{FacebookRequestError: code " + errorCode + ", type " + errorType + ", message " + errorMessage + "}";
    }
}
