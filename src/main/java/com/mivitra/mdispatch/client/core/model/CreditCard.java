/*
 * Serializable card record with a masked number, holder, tokens, gateway and entry details such as
 * expiry, CVV and postal code. It also carries an action code naming the operation the card is
 * used for, and a type that separates personal cards from cash. Identity rests only on localToken,
 * so hash-based collections treat cards with the same local token as one card.
 */
package com.mivitra.mdispatch.client.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CreditCard implements Serializable {

    /**
     * Action codes stored in the action field; ACTION_ADD is 0, so a card whose action is never
     * set reads as an add.
     */
    public static final int ACTION_CANCEL = -1;
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DEFAULT = 3;

    /**
     * Values for the type field; a new card starts as PERSONAL.
     */
    public static final int PERSONAL = 0;
    public static final int CASH = 1;

    private String _id;
    private String cardMask;
    private String cardType;
    private String qrcodeImageUrl;
    private String cardHolder;
    private String localFleetId;
    private String crossToken;
    private String localToken;
    private String expiredDate;
    private String cvv;
    private String postalCode;
    private String privateKeys;
    private String gateway;

    private int action;
    private int type = PERSONAL;
    /**
     * Read and written through isDefault and setDefault.
     */
    private boolean isDefaultCard;

    public CreditCard() {

    }

    /**
     * Sets only the mask and the type. The id and all tokens stay null, so any two cards built
     * this way compare equal until a localToken is set.
     */
    public CreditCard(String cardMask, int type) {
        this.cardMask = cardMask;
        this.type = type;
    }

    public boolean isDefault() {
        return isDefaultCard;
    }

    public void setDefault(boolean aDefault) {
        isDefaultCard = aDefault;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    @Override
    public boolean equals(Object object) {
        // Equality depends only on localToken; hashCode matches it.
        return object instanceof CreditCard && TextUtils.equals(localToken, ((CreditCard)object).getLocalToken());
    }

    @Override
    public int hashCode() {
        // A null token gives 0, which matches equals, where TextUtils.equals treats two null
        // tokens as equal. For example, two cards that share a token value hash alike whatever
        // their mask or holder.
        return localToken == null ? 0 : localToken.hashCode();
    }

}
