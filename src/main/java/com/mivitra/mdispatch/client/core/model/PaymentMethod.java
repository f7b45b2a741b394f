/*
 * Describes one payment option: its type and gateway strings, whether it is active, and which
 * extra details it asks for, such as email, name, bank verification and zip code. The constants
 * are fixed string identifiers, and their casing varies from one to the next.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    public static final String CASH = "cash";
    /**
     * CARD's value is "credit", not "card", so code that compares against the literal word "card"
     * will not match it.
     */
    public static final String CARD = "credit";
    public static final String FLEET_CARD = "fleetCard";
    public static final String DIRECT_BILLING = "directBilling";
    public static final String PRE_PAID = "prepaid";
    public static final String MERCURY = "mercury";
    public static final String JETPAY = "jetpay";
    public static final String BRAIN_TREE = "Braintree";
    public static final String PAY_FORT = "Payfort";
    public static final String STRIPE = "Stripe";
    public static final String EXPRESSPAY = "Expresspay";
    public static final String PAYCORP = "PayCorp";
    public static final String B2B_TERMINAL = "B2BTerminal";

    private String type;
    private String gateway;
    private boolean isActive;
    /**
     * These three flags start false and stay false unless something sets them.
     */
    private boolean requireEmail = false;
    private boolean requireName = false;
    private boolean bankVerification = false;
    /**
     * Zip code settings arrive as a nested object rather than a plain flag, so a missing zip block
     * leaves this field null.
     */
    private Zip zipCode;

    public boolean isBankVerification() {
        return bankVerification;
    }

    public void setBankVerification(boolean bankVerification) {
        this.bankVerification = bankVerification;
    }

    public boolean isRequireEmail() {
        return requireEmail;
    }

    public void setRequireEmail(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }

    public boolean isRequireName() {
        return requireName;
    }

    public void setRequireName(boolean requireName) {
        this.requireName = requireName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Returns false when there is no zip block and otherwise returns the block's enable flag. A
     * null zipCode and a disabled one therefore look the same to callers.
     */
    public boolean isZipCodeShow() {
        if (zipCode == null) {
            return false;
        }
        return zipCode.isEnable();
    }

    /**
     * This private inner class is read only through isZipCodeShow.
     */
    private class Zip implements Serializable {
        private boolean enable;

        private boolean isEnable() {
            return enable;
        }
    }
}
