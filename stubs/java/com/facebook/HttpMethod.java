package com.facebook;

/** Stand-in for the Facebook SDK's HttpMethod: the Graph request methods the game uses. */
public enum HttpMethod
{
    GET, POST
}
