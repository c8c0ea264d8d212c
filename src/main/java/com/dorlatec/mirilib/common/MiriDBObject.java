/*
 * Holds an entry's stored values as plain serializable fields with no logic: each getter returns
 * its field as is and each setter replaces it. Because the stored text is Java serialization of
 * this class, its field names, its types and its serialVersionUID form the stored format. It
 * differs from MiriVO in having no dynamicNumber, size, position, page or status fields.
 */
package com.dorlatec.mirilib.common;

import java.io.Serializable;
import java.util.Date;

/**
 * The stored form of an entry: MiriDBHandler keeps it serialized, Base64 encoded, in the image3 column.
 * Common.getDbObject and Common.getMiriVOObject copy it from and to a MiriVO.
 */
public class MiriDBObject implements Serializable {

    /**
     * Kept fixed so that entries serialized earlier still deserialize after compatible changes
     * such as added fields; changing it makes every stored entry fail to read with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String, an int or a Date, all serializable; a field of a non-serializable
     * type would make writing the object throw NotSerializableException.
     */
    private String encoderToken;
    private String issuerName;
    /**
     * The image and icon fields are named backgroundImage, iconOne and iconTwo here, while MiriVO
     * has image1 to image3, icon1 and icon2, so copying between the two classes must pair them by
     * hand.
     */
    private String backgroundImage;
    private String iconOne;
    private String iconTwo;
    /**
     * Has the same name as the MiriVO field that MiriGen decrypts with the user's password before
     * making a number.
     */
    private String sdrSeedData;
    private int maxAppFailures;
    /**
     * Spelled passwordMisMatchCount, unlike MiriVO's passwordMismatchCount, so the getter and
     * setter names of the two classes differ too.
     */
    private int passwordMisMatchCount;
    private String activationUrl;
    private String reActivationUrl;
    private String decoderUrl;
    private String encoderUrl;
    private String managementUrl;
    private String imagesUrl;
    private String xmlTemplate;
    /**
     * The value MiriDB looks up, updates and deletes entries by.
     */
    private String activationCode;
    private String issuerURL;
    private String loginURL;
    private String userFullName;
    private String expiryString;
    /**
     * MiriGen fills the MiriVO fields of the same names with a three-digit CVV and an expiry in
     * MM/yy form.
     */
    private String cvv;
    private String displayExpiry;
    /**
     * An int field missing from an older serialized form reads back as 0, and a missing String or
     * Date reads back as null.
     */
    private int remainingMonths;
    private String accountNumber;
    /**
     * getExpiryDate returns this same Date object, so changing it through the getter changes the
     * stored value as well.
     */
    private Date expiryDate;
    private int durationMonths;
    private String appDisplayName;
    private String errorMessage;
    private int isNew;

    public String getEncoderToken() {
        return encoderToken;
    }

    public void setEncoderToken(String encoderToken) {
        this.encoderToken = encoderToken;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getIconOne() {
        return iconOne;
    }

    public void setIconOne(String iconOne) {
        this.iconOne = iconOne;
    }

    public String getIconTwo() {
        return iconTwo;
    }

    public void setIconTwo(String iconTwo) {
        this.iconTwo = iconTwo;
    }

    public String getSdrSeedData() {
        return sdrSeedData;
    }

    public void setSdrSeedData(String sdrSeedData) {
        this.sdrSeedData = sdrSeedData;
    }

    public int getMaxAppFailures() {
        return maxAppFailures;
    }

    public void setMaxAppFailures(int maxAppFailures) {
        this.maxAppFailures = maxAppFailures;
    }

    public int getPasswordMisMatchCount() {
        return passwordMisMatchCount;
    }

    public void setPasswordMisMatchCount(int passwordMisMatchCount) {
        this.passwordMisMatchCount = passwordMisMatchCount;
    }

    public String getActivationUrl() {
        return activationUrl;
    }

    public void setActivationUrl(String activationUrl) {
        this.activationUrl = activationUrl;
    }

    public String getReActivationUrl() {
        return reActivationUrl;
    }

    public void setReActivationUrl(String reActivationUrl) {
        this.reActivationUrl = reActivationUrl;
    }

    public String getDecoderUrl() {
        return decoderUrl;
    }

    public void setDecoderUrl(String decoderUrl) {
        this.decoderUrl = decoderUrl;
    }

    public String getEncoderUrl() {
        return encoderUrl;
    }

    public void setEncoderUrl(String encoderUrl) {
        this.encoderUrl = encoderUrl;
    }

    public String getManagementUrl() {
        return managementUrl;
    }

    public void setManagementUrl(String managementUrl) {
        this.managementUrl = managementUrl;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(String imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public String getXmlTemplate() {
        return xmlTemplate;
    }

    public void setXmlTemplate(String xmlTemplate) {
        this.xmlTemplate = xmlTemplate;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getIssuerURL() {
        return issuerURL;
    }

    public void setIssuerURL(String issuerURL) {
        this.issuerURL = issuerURL;
    }

    public String getLoginURL() {
        return loginURL;
    }

    public void setLoginURL(String loginURL) {
        this.loginURL = loginURL;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getExpiryString() {
        return expiryString;
    }

    public void setExpiryString(String expiryString) {
        this.expiryString = expiryString;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getDisplayExpiry() {
        return displayExpiry;
    }

    public void setDisplayExpiry(String displayExpiry) {
        this.displayExpiry = displayExpiry;
    }

    public int getRemainingMonths() {
        return remainingMonths;
    }

    public void setRemainingMonths(int remainingMonths) {
        this.remainingMonths = remainingMonths;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getDurationMonths() {
        return durationMonths;
    }

    public void setDurationMonths(int durationMonths) {
        this.durationMonths = durationMonths;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public void setAppDisplayName(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
