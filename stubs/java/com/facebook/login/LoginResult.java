package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook SDK's LoginResult: what a successful login gives its callback. */
public class LoginResult
{
    private final AccessToken accessToken;

    public LoginResult( AccessToken accessToken )
    {
        this.accessToken = accessToken;
    }
}
