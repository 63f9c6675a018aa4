package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: the login, share and invite screens answer
 * through the activity's onActivityResult, and this hands each answer to the handler registered
 * for its request code.
 */
public class CallbackManager
{
    /** What a screen's starter registers to receive that screen's answer. */
    public interface Handler
    {
        void onActivityResult( int resultCode, Intent data );
    }

    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

    public void register( int requestCode, Handler handler )
    {
        handlers.put( requestCode, handler );
    }

    /** Returns false when nothing is registered for the request code. */
    public boolean onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Handler handler = handlers.get( requestCode );
        if ( handler == null )
        {
            return false;
        }
        handler.onActivityResult( resultCode, data );
        return true;
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }
}
