/*
 * Holds one subscription record as plain fields with getters and setters, and is the entity that
 * SubscriptionDao writes to and reads from the SUBSCRIPTION table. Every field is a wrapper type,
 * so each can be null, which the DAO stores as SQL NULL.
 */
package com.zenvatix.screenmeet.model;

/**
 * The user's subscription as the server describes it. expiresOn keeps the server's text form.
 */
public class Subscription {

    /**
     * Row key. It is null until the object is inserted, when SubscriptionDao.updateKeyAfterInsert
     * sets it to the SQLite row id.
     */
    private Long id;
    private Integer planId;
    private String paymentProcessor;
    private String processorCustomerId;
    private String processorSubscriptionId;
    private String processorSubscriptionStatus;
    private Boolean cancelAtPeriodEnd;
    /**
     * Three-state: null when unset; otherwise the DAO stores true as 1 and false as 0.
     */
    private Boolean isValid;
    private String invalidReason;
    private String promoCode;
    /**
     * Held as text exactly as set; nothing here parses or checks it, so any ordering on it is by
     * string.
     */
    private String expiresOn;

    /**
     * Leaves every field null, including id, so an insert lets SQLite choose the key.
     */
    public Subscription() {
    }

    /**
     * Parameter order must match the order in which SubscriptionDao.readEntity reads cursor
     * columns, from _id through EXPIRES_ON, because that method passes them positionally.
     */
    public Subscription(Long id, Integer planId, String paymentProcessor, String processorCustomerId, String processorSubscriptionId, String processorSubscriptionStatus, Boolean cancelAtPeriodEnd, Boolean isValid, String invalidReason, String promoCode, String expiresOn) {
        this.id = id;
        this.planId = planId;
        this.paymentProcessor = paymentProcessor;
        this.processorCustomerId = processorCustomerId;
        this.processorSubscriptionId = processorSubscriptionId;
        this.processorSubscriptionStatus = processorSubscriptionStatus;
        this.cancelAtPeriodEnd = cancelAtPeriodEnd;
        this.isValid = isValid;
        this.invalidReason = invalidReason;
        this.promoCode = promoCode;
        this.expiresOn = expiresOn;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public String getPaymentProcessor() {
        return paymentProcessor;
    }

    public void setPaymentProcessor(String paymentProcessor) {
        this.paymentProcessor = paymentProcessor;
    }

    public String getProcessorCustomerId() {
        return processorCustomerId;
    }

    public void setProcessorCustomerId(String processorCustomerId) {
        this.processorCustomerId = processorCustomerId;
    }

    public String getProcessorSubscriptionId() {
        return processorSubscriptionId;
    }

    public void setProcessorSubscriptionId(String processorSubscriptionId) {
        this.processorSubscriptionId = processorSubscriptionId;
    }

    public String getProcessorSubscriptionStatus() {
        return processorSubscriptionStatus;
    }

    public void setProcessorSubscriptionStatus(String processorSubscriptionStatus) {
        this.processorSubscriptionStatus = processorSubscriptionStatus;
    }

    public Boolean getCancelAtPeriodEnd() {
        return cancelAtPeriodEnd;
    }

    public void setCancelAtPeriodEnd(Boolean cancelAtPeriodEnd) {
        this.cancelAtPeriodEnd = cancelAtPeriodEnd;
    }

    public Boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public String getInvalidReason() {
        return invalidReason;
    }

    public void setInvalidReason(String invalidReason) {
        this.invalidReason = invalidReason;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

}
