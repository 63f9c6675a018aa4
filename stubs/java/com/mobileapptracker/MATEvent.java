/*
 * Holds a named event's fields, set by chainable with-methods that return this object; unset
 * numbers stay 0, strings null, and given item lists are copied.
 */
package com.mobileapptracker;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MobileAppTracker's MATEvent: a named event and the fields set on it. */
public class MATEvent
{
    private final String name;
    private List< MATEventItem > eventItems = new ArrayList< MATEventItem >();
    private double revenue;
    private String currencyCode;
    private String advertiserRefId;
    private int level;

    public MATEvent( String name )
    {
        this.name = name;
    }

    public MATEvent withEventItems( List< MATEventItem > items )
    {
        eventItems = new ArrayList< MATEventItem >( items );
        return this;
    }

    public MATEvent withRevenue( double revenue )
    {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode( String currencyCode )
    {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withAdvertiserRefId( String advertiserRefId )
    {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    public MATEvent withLevel( int level )
    {
        this.level = level;
        return this;
    }

    public String getName() { return name; }
    public List< MATEventItem > getEventItems() { return eventItems; }
    public double getRevenue() { return revenue; }
    public String getCurrencyCode() { return currencyCode; }
    public String getAdvertiserRefId() { return advertiserRefId; }
    public int getLevel() { return level; }
}
