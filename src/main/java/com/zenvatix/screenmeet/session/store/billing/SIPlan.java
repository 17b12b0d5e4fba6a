/*
 * Holds one subscription plan: the server plan's fields, copied from Plan by one constructor, plus
 * purchase details and a store price filled in later from the billing inventory. SIPlan is
 * Parcelable, so writeToParcel and the private Parcel constructor must write and read the same
 * fields in the same order. Only the plan fields and the local price cross the parcel; on the read
 * side, purchase details and the consumable flag start from defaults. Helper methods classify
 * purchaseState and reformat the store price text for display.
 */
package com.zenvatix.screenmeet.session.store.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvatix.screenmeet.model.Plan;

public class SIPlan implements Parcelable{

    // Purchase Details
    String itemType;
    /**
     * Both constructors set -1 when no purchase has been merged; the is... checks below map 0, 1,
     * 2 and -1 to states.
     */
    int purchaseState;
    long purchaseTime;
    String signature;
    String purchaseToken;
    String orderId;
    /**
     * Not written to the parcel, so a plan read back from a Parcel has false here.
     */
    private boolean consumable;


    private Long id;
    private String sku;
    private String canonicalId;
    private String name;
    private String period;
    private Double price;
    /**
     * Store price text from the SKU details, set by SIInventoryHelper; getLocalPrice may rewrite
     * it in place.
     */
    String localPrice;
    private Boolean featureDialin;
    private Boolean featureAndroid;
    private Boolean featureDesktop;
    private Integer featureViewerLimit;
    private String playstoreSKU;
    private Boolean active;
    private Boolean group;
    private Boolean trial;
    private Integer trialDurationDays;

    public boolean isConsumable() {
        return consumable;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    /**
     *
     * @return
     * The id
     */
    public Long getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The sku
     */
    public String getSku() {
        return sku;
    }

    /**
     *
     * @param sku
     * The sku
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     *
     * @return
     * The canonicalId
     */
    public String getCanonicalId() {
        return canonicalId;
    }

    /**
     *
     * @param canonicalId
     * The canonicalId
     */
    public void setCanonicalId(String canonicalId) {
        this.canonicalId = canonicalId;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The period
     */
    public String getPeriod() {
        return period;
    }

    /**
     *
     * @param period
     * The period
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     *
     * @return
     * The price
     */
    public Double getPrice() {
        return price;
    }

    /**
     *
     * @param price
     * The price
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     *
     * @return
     * The featureDialin
     */
    public Boolean getFeatureDialin() {
        return featureDialin;
    }

    /**
     *
     * @param featureDialin
     * The featureDialin
     */
    public void setFeatureDialin(Boolean featureDialin) {
        this.featureDialin = featureDialin;
    }

    /**
     *
     * @return
     * The featureAndroid
     */
    public Boolean getFeatureAndroid() {
        return featureAndroid;
    }

    /**
     *
     * @param featureAndroid
     * The featureAndroid
     */
    public void setFeatureAndroid(Boolean featureAndroid) {
        this.featureAndroid = featureAndroid;
    }

    /**
     *
     * @return
     * The featureDesktop
     */
    public Boolean getFeatureDesktop() {
        return featureDesktop;
    }

    /**
     *
     * @param featureDesktop
     * The featureDesktop
     */
    public void setFeatureDesktop(Boolean featureDesktop) {
        this.featureDesktop = featureDesktop;
    }

    /**
     *
     * @return
     * The featureViewerLimit
     */
    public Integer getFeatureViewerLimit() {
        return featureViewerLimit;
    }

    /**
     *
     * @param featureViewerLimit
     * The featureViewerLimit
     */
    public void setFeatureViewerLimit(Integer featureViewerLimit) {
        this.featureViewerLimit = featureViewerLimit;
    }

    /**
     *
     * @return
     * The playstoreSKU
     */
    public String getPlaystoreSKU() {
        return playstoreSKU;
    }

    /**
     *
     * @param playstoreSKU
     * The playstoreSKU
     */
    public void setPlaystoreSKU(String playstoreSKU) {
        this.playstoreSKU = playstoreSKU;
    }

    /**
     *
     * @return
     * The active
     */
    public Boolean getActive() {
        return active;
    }

    /**
     *
     * @param active
     * The active
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     *
     * @return
     * The group
     */
    public Boolean getGroup() {
        return group;
    }

    /**
     *
     * @param group
     * The group
     */
    public void setGroup(Boolean group) {
        this.group = group;
    }

    /**
     *
     * @return
     * The trial
     */
    public Boolean getTrial() {
        return trial;
    }

    /**
     *
     * @param trial
     * The trial
     */
    public void setTrial(Boolean trial) {
        this.trial = trial;
    }

    /**
     *
     * @return
     * The trialDurationDays
     */
    public Integer getTrialDurationDays() {
        return trialDurationDays;
    }

    /**
     *
     * @param trialDurationDays
     * The trialDurationDays
     */
    public void setTrialDurationDays(Integer trialDurationDays) {
        this.trialDurationDays = trialDurationDays;
    }

    /**
     * Purchase details start at type "subs", state -1 and time 0, while signature, token and order
     * id stay null until a purchase is merged. localPrice is not taken from Plan.
     */
    public SIPlan(Plan plan){

        itemType = "subs";
        purchaseState = -1;
        purchaseTime = 0;

        this.setSku(plan.getSku());
        this.setCanonicalId(plan.getCanonicalId());
        this.setName(plan.getName());
        this.setPeriod(plan.getPeriod());
        this.setPrice(plan.getPrice());
        this.setFeatureDialin(plan.getFeatureDialin());
        this.setFeatureAndroid(plan.getFeatureAndroid());
        this.setFeatureDesktop(plan.getFeatureDesktop());
        this.setFeatureViewerLimit(plan.getFeatureViewerLimit());
        this.setId(plan.getId());
        this.setPlaystoreSKU(plan.getPlaystoreSKU());
        this.setActive(plan.getActive());
        this.setGroup(plan.getGroup());
        this.setTrial(plan.getTrial());
        this.setTrialDurationDays(plan.getTrialDurationDays());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back, so any added field
     * must take the same position in both. Booleans are written as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.getSku());
        out.writeString(this.getCanonicalId());
        out.writeString(this.getName());
        out.writeString(this.getPeriod());
        out.writeDouble(this.getPrice());
        out.writeByte((byte) (this.getFeatureDialin() ? 1 : 0));
        out.writeByte((byte)(this.getFeatureAndroid() ? 1 : 0));
        out.writeByte((byte)(this.getFeatureDesktop() ? 1 : 0));
        out.writeInt(this.getFeatureViewerLimit());
        out.writeLong(this.getId());
        out.writeString(this.getPlaystoreSKU());
        out.writeByte((byte)(this.getActive() ? 1 : 0));
        out.writeByte((byte)(this.getGroup() ? 1 : 0));
        out.writeByte((byte)(this.getTrial() ? 1 : 0));
        // A null trial length is written as 0, so it reads back as 0, not null.
        out.writeInt((this.getTrialDurationDays() != null) ? this.getTrialDurationDays() : 0);
        // Written through getLocalPrice, so the parcel carries the trimmed text, for example "$9"
        // for "$9.00", and the field itself is trimmed as well.
        out.writeString(this.getLocalPrice());
    }

    /**
     * Required by Parcelable to rebuild single plans and plan arrays from a Parcel.
     */
    public static final Parcelable.Creator<SIPlan> CREATOR
            = new Parcelable.Creator<SIPlan>() {
        public SIPlan createFromParcel(Parcel in) {
            return new SIPlan(in);
        }

        public SIPlan[] newArray(int size) {
            return new SIPlan[size];
        }
    };

    /**
     * Reads in exactly the writeToParcel order; purchase details get the same defaults as in the
     * Plan constructor, since they are not in the parcel.
     */
    private SIPlan(Parcel in) {

        itemType = "subs";
        purchaseState = -1;
        purchaseTime = 0;

        this.setSku(in.readString());
        this.setCanonicalId(in.readString());
        this.setName(in.readString());
        this.setPeriod(in.readString());
        this.setPrice(in.readDouble());
        // Any nonzero byte reads as true.
        this.setFeatureDialin(in.readByte() != 0);
        this.setFeatureAndroid(in.readByte() != 0);
        this.setFeatureDesktop(in.readByte() != 0);
        this.setFeatureViewerLimit(in.readInt());
        this.setId(in.readLong());
        this.setPlaystoreSKU(in.readString());
        this.setActive(in.readByte() != 0);
        this.setGroup(in.readByte() != 0);
        this.setTrial(in.readByte() != 0);
        this.setTrialDurationDays(in.readInt());
        this.setLocalPrice(in.readString());
    }

    // Purchase Details

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    /**
     * These checks look only at purchaseState: 0 owned, 1 cancelled, 2 refunded, -1 not purchased.
     * A plan with no merged purchase keeps -1 and so reads as ready to be bought.
     */
    public boolean isAlreadyOwned(){
        return (this.purchaseState == 0 && true);
    }
    public boolean isCancelled(){
        return (this.purchaseState == 1 && true);
    }
    public boolean isReadyToBeBought(){
        return (this.purchaseState == -1 && true);
    }

    public boolean isRefunded(){
         return (this.purchaseState == 2 && true);
    }


    /**
     * Drops a ",00" or ".00" that follows a digit when only non-digits or spaces come after it,
     * and stores the shortened text back in the field. Example: "$9.00" matches the dot pattern,
     * lastIndexOf gives 2, and "$9" + "" yields "$9"; "4,00 €" becomes "4 €"; "$9.99" matches
     * neither pattern and stays unchanged.
     */
    public String getLocalPrice() {

        if(this.localPrice != null){
            String pattern_flag1 = ".*\\d,00(\\D|\\s|\\z)*";
            String pattern_flag2 = ".*\\d\\.00(\\D|\\s|\\z)*";
            //if string matches pattern
            int index = -1;
            // The pattern allows no digit after the matched separator, so lastIndexOf finds that
            // same occurrence, and skipping 3 characters removes just the separator and its two
            // zeros.
            if(this.localPrice.matches(pattern_flag1)){
                index = this.localPrice.lastIndexOf(",00");
                this.localPrice = this.localPrice.substring(0, index) + this.localPrice.substring(index + 3);
            }else if(this.localPrice.matches(pattern_flag2)){
                index = this.localPrice.lastIndexOf(".00");
                this.localPrice = this.localPrice.substring(0, index) + this.localPrice.substring(index + 3);
            }
        }
        return this.localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    /**
     * Reads the field directly, so the text is trimmed only if getLocalPrice ran before; null,
     * empty or unrecognised text gives "N/A".
     */
    public String getCurrency() {
        if(this.localPrice == null){
            return "N/A";
        }

        if(this.localPrice.length() == 0){
            return "N/A";
        }

        String currency = "N/A";

        // Text ending in a digit is taken to begin with the symbol, so only its first character is
        // returned: "$9.99" gives "$".
        if(this.localPrice.matches("^.+?\\d$")) {
            return this.localPrice.substring(0, 1);
        }

        try {
            // Otherwise the last whitespace-separated token is used when there are at least two:
            // "9,99 €" gives "€", while "9,99€" is a single token and falls through to "N/A".
            String[] splitted = this.localPrice.split("\\s+");
            if(splitted != null) {
                if(splitted.length > 1){
                    return splitted[splitted.length-1];
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return currency;
    }
}
