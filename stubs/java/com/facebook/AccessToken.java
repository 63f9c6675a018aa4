package com.facebook;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token a login leaves behind, naming the
 * application, the user and the permissions granted. One token is current at a time.
 */
public class AccessToken
{
    private static volatile AccessToken current;

    final String applicationId;
    final String userId;
    private final Set<String> permissions;

    public AccessToken( String applicationId, String userId, Set<String> permissions )
    {
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet( new LinkedHashSet<String>( permissions ) );
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    public static void setCurrentAccessToken( AccessToken token )
    {
        current = token;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public Set<String> getPermissions()
    {
        return permissions;
    }
}
