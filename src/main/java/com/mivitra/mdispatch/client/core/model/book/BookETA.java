/*
 * Carries the fare breakdown of an estimate in private fields with no accessors. Book's serializer
 * converts it with Gson into the "fare" object nested inside request.estimate.
 */
package com.mivitra.mdispatch.client.core.model.book;

import java.io.Serializable;

public class BookETA implements Serializable{
    private double basicFare;
    private double minFare;
    private double bookingFee;
    private double airportFee;
    private double meetDriverFee;
    private double techFee;
    private double otherFees;
    private double rushHourFee;
    private double promoAmount;
    private double etaFare;
    private double tax;
    private double tip;
    private boolean min;
    private boolean normalFare;
    private String route;

}
