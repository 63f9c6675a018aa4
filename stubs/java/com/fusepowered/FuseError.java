package com.fusepowered;

/** Stand-in for the Fuse SDK's FuseError: why a session call failed. */
public enum FuseError
{
    INVALID_APP_ID
}
