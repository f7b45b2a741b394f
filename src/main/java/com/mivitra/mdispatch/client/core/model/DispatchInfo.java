/*
 * Serializable fleet dispatch settings. They cover labels for booking now or later, flags for the
 * queue list, car type info, driver assignment, 24-hour time and forced credit card use, plus the
 * dispatch mode, booking horizon, commission, payment clearance houses and currencies. Nested
 * inner classes hold the partner type, the queuing area with its location, the about-page content
 * and the Google key. Only some fields have setters, so the rest are set by whatever builds the
 * object.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;
import java.util.List;

public class DispatchInfo implements Serializable {
    private AboutSetting about;
    private boolean queueList;
    private boolean carTypeInfo;
    private PartnerType partnerType;
    private QueuingArea queuingArea;
    private String bookNowLabel;
    private String bookLaterLabel;
    /**
     * Commission type and value are read-only and exposed separately; the value is kept as a
     * String.
     */
    private String commissionType;
    private String value;
    /**
     * Kept as raw ints; the code that reads them decides what each value means.
     */
    private int googleAddress;
    private int dispatchMode;
    /**
     * A long with no unit given here, so callers must use the same unit as whatever fills it.
     */
    private long maximumBookAhead;
    private boolean assignDriver;
    private boolean format24Hour;
    private boolean forceCreditCardMDispatcher;
    private boolean multiGateway;
    /**
     * Held as a nested object instead of a String and read only through getGoogleKey.
     */
    private GoogleKey googleKey;
    private List<PaymentMethod> paymentClearanceHouses;
    private List<Currency> currencies;

    public AboutSetting getAbout() {
        return about;
    }

    public String getBookLaterLabel() {
        return bookLaterLabel;
    }

    public void setBookLaterLabel(String bookLaterLabel) {
        this.bookLaterLabel = bookLaterLabel;
    }

    public String getBookNowLabel() {
        return bookNowLabel;
    }

    public void setBookNowLabel(String bookNowLabel) {
        this.bookNowLabel = bookNowLabel;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public void setGoogleAddress(int googleAddress) {
        this.googleAddress = googleAddress;
    }

    public String getCommissionType() {
        return commissionType;
    }

    public String getValue() {
        return value;
    }

    public boolean isAssignDriver() {
        return assignDriver;
    }

    public void setAssignDriver(boolean assignDriver) {
        this.assignDriver = assignDriver;
    }

    public boolean isQueueList() {
        return queueList;
    }

    public void setQueueList(boolean queueList) {
        this.queueList = queueList;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public void setFormat24Hour(boolean format24Hour) {
        this.format24Hour = format24Hour;
    }

    public boolean isForceCreditCardMDispatcher() {
        return forceCreditCardMDispatcher;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public void setPaymentClearanceHouses(List<PaymentMethod> paymentClearanceHouses) {
        this.paymentClearanceHouses = paymentClearanceHouses;
    }

    public PartnerType getPartnerType() {
        return partnerType;
    }

    public QueuingArea getQueuingArea() {
        return queuingArea;
    }

    public int getDispatchMode() {
        return dispatchMode;
    }

    public void setDispatchMode(int dispatchMode) {
        this.dispatchMode = dispatchMode;
    }

    public long getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public void setMaximumBookAhead(long maximumBookAhead) {
        this.maximumBookAhead = maximumBookAhead;
    }

    public boolean isCarTypeInfo() {
        return carTypeInfo;
    }

    public void setCarTypeInfo(boolean carTypeInfo) {
        this.carTypeInfo = carTypeInfo;
    }

    public boolean isMultiGateway() {
        return multiGateway;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    public String getGoogleKey() {
        // Returns null when the key object is absent, so callers must handle null even though the
        // key itself is a plain string.
        return googleKey != null ? googleKey.key : null;
    }

    /**
     * Each non-static inner class here keeps a reference to the enclosing DispatchInfo, and
     * serializing an instance of one also serializes that outer object.
     */
    public class Currency implements Serializable {
        private String iso;
        private String symbol;

        public String getIso() {
            return iso;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Read-only partner type with an id, name, sort name and active flag.
     */
    public class PartnerType implements Serializable {
        private String partnerTypeId;
        private String name;
        private String nameSort;
        private boolean isActive;

        public String getPartnerTypeId() {
            return partnerTypeId;
        }

        public String getName() {
            return name;
        }

        public String getNameSort() {
            return nameSort;
        }

        public boolean isActive() {
            return isActive;
        }
    }

    /**
     * Read-only queuing area, identified by id and placed by a Location.
     */
    public class QueuingArea implements Serializable {
        private String queuingAreaId;
        private String name;
        private String nameSort;
        private boolean isActive;
        private Location location;

        public String getQueuingAreaId() {
            return queuingAreaId;
        }

        public String getName() {
            return name;
        }

        public String getNameSort() {
            return nameSort;
        }

        public boolean isActive() {
            return isActive;
        }

        public Location getLocation() {
            return location;
        }
    }

    /**
     * Address parts plus a coordinate array and a geoFormat string. getCoordinates returns the
     * stored array itself, so a caller that changes its elements changes this Location.
     */
    public class Location implements Serializable {
        private String address;
        private String city;
        private String zipCode;
        private String geoFormat;
        private double[] coordinates;

        public double[] getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(double[] coordinates) {
            this.coordinates = coordinates;
        }

        public String getGeoFormat() {
            return geoFormat;
        }

        public void setGeoFormat(String geoFormat) {
            this.geoFormat = geoFormat;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getZipCode() {
            return zipCode;
        }
    }

    /**
     * Wraps the about-page settings. mDispatcherApp is public and also has a getter and a setter,
     * so code can change it either way.
     */
    public class AboutSetting implements Serializable {

        public MDispatcherApp mDispatcherApp;

        public MDispatcherApp getmDispatcherApp() {
            return mDispatcherApp;
        }

        public void setmDispatcherApp(MDispatcherApp mDispatcherApp) {
            this.mDispatcherApp = mDispatcherApp;
        }

        /**
         * Holds a URL and the isDefaultContent flag, each with a getter and a setter.
         */
        public class MDispatcherApp implements Serializable {
            private boolean isDefaultContent;
            private String url;

            public boolean isDefaultContent() {
                return isDefaultContent;
            }

            public void setDefaultContent(boolean defaultContent) {
                isDefaultContent = defaultContent;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }


    }

    /**
     * Private, so its key leaves DispatchInfo only through getGoogleKey.
     */
    private class GoogleKey implements Serializable {
        private String key;
    }
}
