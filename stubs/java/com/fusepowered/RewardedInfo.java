package com.fusepowered;

/** Stand-in for the Fuse SDK's RewardedInfo: what a rewarded ad gave (nothing in the game reads it). */
public class RewardedInfo
{
}
