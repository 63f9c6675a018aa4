package com.fusepowered;

/** Stand-in for the Fuse SDK's IAPOfferInfo: an in-app purchase offer the player accepted (nothing in the game reads it). */
public class IAPOfferInfo
{
}
