/*
 * One named item's price, quantity and revenue, set by chainable with-methods; unset values stay
 * 0.
 */
package com.mobileapptracker;

/** Stand-in for MobileAppTracker's MATEventItem: one item of an event, with price and quantity. */
public class MATEventItem
{
    private final String item;
    private double unitPrice;
    private int quantity;
    private double revenue;

    public MATEventItem( String item )
    {
        this.item = item;
    }

    public MATEventItem withUnitPrice( double unitPrice )
    {
        this.unitPrice = unitPrice;
        return this;
    }

    public MATEventItem withQuantity( int quantity )
    {
        this.quantity = quantity;
        return this;
    }

    public MATEventItem withRevenue( double revenue )
    {
        this.revenue = revenue;
        return this;
    }

    public String getItem() { return item; }
    public double getUnitPrice() { return unitPrice; }
    public int getQuantity() { return quantity; }
    public double getRevenue() { return revenue; }
}
