package com.fusepowered.util;

/** Stand-in for the Fuse SDK's util.Player: a friend in a friends list (nothing in the game reads it). */
public class Player
{
}
