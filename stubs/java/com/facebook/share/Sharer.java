package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer: names the result a share dialog reports. */
public interface Sharer
{
    final class Result
    {
    }
}
