/*
 * Carries one payment journal entry as plain serializable String fields with no logic; MiriDB
 * stores, finds, updates and deletes these entries by binValue and lists them by activationcode.
 */
package com.dorlatec.mirilib.common;

import java.io.Serializable;

/**
 * One payment journal entry. binValue is the encrypted card number and identifies the entry.
 */
public class MiriJournalVO implements Serializable {

    /**
     * Kept fixed so that serialized journal entries keep reading back after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String paymentType;
    private String datev;
    /**
     * The key of MiriDB's journal lookups; the three-argument updateRecordByBinValue takes a new
     * value for it as well.
     */
    private String binValue;
    /**
     * Amount, date and time are kept as text, so no format or range is checked here.
     */
    private String amount;
    private String timev;
    private String merchant;
    private String desc;
    /**
     * Links the journal entry to its MiriVO; MiriDB lists and deletes journal entries by this
     * value.
     */
    private String activationcode;
    private String dateselected;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDatev() {
        return datev;
    }

    public void setDatev(String datev) {
        this.datev = datev;
    }

    public String getBinValue() {
        return binValue;
    }

    public void setBinValue(String binValue) {
        this.binValue = binValue;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimev() {
        return timev;
    }

    public void setTimev(String timev) {
        this.timev = timev;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getActivationcode() {
        return activationcode;
    }

    public void setActivationcode(String activationcode) {
        this.activationcode = activationcode;
    }

    public String getDateselected() {
        return dateselected;
    }

    public void setDateselected(String dateselected) {
        this.dateselected = dateselected;
    }
}
