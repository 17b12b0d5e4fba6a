/*
 * Holds one plan's data in fifteen fields with no behaviour. Every field is a boxed type, so each
 * value can be null when it is absent, which is different from false, 0 or 0.0. One constructor
 * takes no arguments and the other takes every field in declaration order.
 */
package com.zenvatix.screenmeet.model;

/**
 * A plan as the server describes it. The id is the server's plan id.
 */
public class Plan {

    /**
     * The server's id as a Long; null when it is not set.
     */
    private Long id;
    private String sku;
    private String canonicalId;
    private String name;
    private String period;
    /**
     * Boxed, so an unknown price stays null rather than reading as 0.0.
     */
    private Double price;
    /**
     * Boolean flags can be null; unboxing a null into a boolean throws NullPointerException, so
     * check for null before using any of them in a condition.
     */
    private Boolean featureDialin;
    private Boolean featureAndroid;
    private Boolean featureDesktop;
    /**
     * Integer rather than int, so a missing limit is null and not 0.
     */
    private Integer featureViewerLimit;
    private String playstoreSKU;
    private Boolean active;
    /**
     * The field group is a Boolean like the other flags, with no behaviour of its own here.
     */
    private Boolean group;
    private Boolean trial;
    private Integer trialDurationDays;

    public Plan() {
    }

    /**
     * Many neighbouring parameters share a type (three Strings, three Booleans, then three more),
     * so swapped arguments still compile; keep calls in exactly this order.
     */
    public Plan(Long id, String sku, String canonicalId, String name, String period, Double price, Boolean featureDialin, Boolean featureAndroid, Boolean featureDesktop, Integer featureViewerLimit, String playstoreSKU, Boolean active, Boolean group, Boolean trial, Integer trialDurationDays) {
        this.id = id;
        this.sku = sku;
        this.canonicalId = canonicalId;
        this.name = name;
        this.period = period;
        this.price = price;
        this.featureDialin = featureDialin;
        this.featureAndroid = featureAndroid;
        this.featureDesktop = featureDesktop;
        this.featureViewerLimit = featureViewerLimit;
        this.playstoreSKU = playstoreSKU;
        this.active = active;
        this.group = group;
        this.trial = trial;
        this.trialDurationDays = trialDurationDays;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getCanonicalId() {
        return canonicalId;
    }

    public void setCanonicalId(String canonicalId) {
        this.canonicalId = canonicalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Boolean getFeatureDialin() {
        return featureDialin;
    }

    public void setFeatureDialin(Boolean featureDialin) {
        this.featureDialin = featureDialin;
    }

    public Boolean getFeatureAndroid() {
        return featureAndroid;
    }

    public void setFeatureAndroid(Boolean featureAndroid) {
        this.featureAndroid = featureAndroid;
    }

    public Boolean getFeatureDesktop() {
        return featureDesktop;
    }

    public void setFeatureDesktop(Boolean featureDesktop) {
        this.featureDesktop = featureDesktop;
    }

    public Integer getFeatureViewerLimit() {
        return featureViewerLimit;
    }

    public void setFeatureViewerLimit(Integer featureViewerLimit) {
        this.featureViewerLimit = featureViewerLimit;
    }

    public String getPlaystoreSKU() {
        return playstoreSKU;
    }

    public void setPlaystoreSKU(String playstoreSKU) {
        this.playstoreSKU = playstoreSKU;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getGroup() {
        return group;
    }

    public void setGroup(Boolean group) {
        this.group = group;
    }

    public Boolean getTrial() {
        return trial;
    }

    public void setTrial(Boolean trial) {
        this.trial = trial;
    }

    /**
     * May be null, which differs from a trial length of 0.
     */
    public Integer getTrialDurationDays() {
        return trialDurationDays;
    }

    public void setTrialDurationDays(Integer trialDurationDays) {
        this.trialDurationDays = trialDurationDays;
    }

}
