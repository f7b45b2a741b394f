/*
 * Serializable price quote for a car type: passenger and luggage limits, plus a fare that lists
 * fee values for each currency. Only getters are declared, so the fields are set by whatever
 * builds the object.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;
import java.util.List;

public class CarPriceResponse implements Serializable {
    /**
     * Boxed types, so each limit is null when it was not set.
     */
    private Integer maxPassengers;
    private Integer maxLuggages;
    private Fare fare;

    public Integer getMaxPassengers() {
        return maxPassengers;
    }

    public Integer getMaxLuggages() {
        return maxLuggages;
    }

    public Fare getFare() {
        return fare;
    }

    /**
     * A non-static inner class, so each Fare holds a reference to its enclosing CarPriceResponse,
     * and serializing a Fare serializes that outer object too.
     */
    public class Fare implements Serializable {
        private List<FeesByCurrencies> feesByCurrencies;

        public List<FeesByCurrencies> getFeesByCurrencies() {
            return feesByCurrencies;
        }
    }

    /**
     * One set of fees tied to a currency ISO code; every amount is a boxed Double and may be null
     * when absent.
     */
    public class FeesByCurrencies implements Serializable {
        String currencyISO;
        Double minReservation;
        Double minNow;
        Double feePerMinute;
        Double feeAfterSecondDistance;
        Double feeSecondDistance;
        Double feeFirstDistance;
        Double startingReservation;
        Double startingNow;

        public Double getMinReservation() {
            return minReservation;
        }

        public Double getMinNow() {
            return minNow;
        }

        public Double getFeePerMinute() {
            return feePerMinute;
        }

        public Double getFeeAfterSecondDistance() {
            return feeAfterSecondDistance;
        }

        public Double getFeeSecondDistance() {
            return feeSecondDistance;
        }

        public Double getFeeFirstDistance() {
            return feeFirstDistance;
        }

        public Double getStartingReservation() {
            return startingReservation;
        }

        public Double getStartingNow() {
            return startingNow;
        }

        public String getCurrencyISO() {
            return currencyISO;
        }
    }
}
