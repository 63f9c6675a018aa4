package com.fusepowered;

/** Stand-in for the Fuse SDK's VGOfferInfo: a virtual goods offer the player accepted (nothing in the game reads it). */
public class VGOfferInfo
{
}
