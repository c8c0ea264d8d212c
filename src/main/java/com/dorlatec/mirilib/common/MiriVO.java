/*
 * Carries an entry between screens as one serializable object: WelcomeActivity reads it back from
 * the MIRIVO intent extra, and MiriGen writes the results of an unlock into dynamicNumber, cvv and
 * displayExpiry. Besides the stored values it holds status, size, position and page fields, and a
 * map of PageVO pages filled one at a time through the two-argument setMiriPageVOS. Apart from
 * that setter, every accessor is a plain field read or write.
 */
package com.dorlatec.mirilib.common;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One stored entry (card, ID or token) with the values of its current unlock.
 */
public class MiriVO implements Serializable {

    /**
     * Kept fixed so that an object serialized into an intent extra still reads back after
     * compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String passwordHash;
    private String encoderToken;
    private String issuerName;
    private String image1;
    private String image2;
    private String image3;
    private String icon1;
    private String icon2;
    /**
     * Holds the seed in encrypted form: MiriGen tries CryptoUtil.decrypt with the password, then
     * decryptMDES keyed by Common.generateSHA(password, true), and if both throw it shows an error
     * and makes no number.
     */
    private String sdrSeedData;
    private int maxAppFailures;
    /**
     * Spelled passwordMismatchCount here but passwordMisMatchCount in MiriDBObject.
     */
    private int passwordMismatchCount;
    private String statusCode;
    private String statusMessage;
    private String activationUrl;
    private String reActivationUrl;
    private String decoderUrl;
    private String encoderUrl;
    private String managementUrl;
    private String imagesUrl;
    private String xmlTemplate;
    /**
     * The value MiriDB uses to find, update and delete stored entries, and the value that links
     * journal entries to their entry.
     */
    private String activationCode;
    private String issuerURL;
    private String loginURL;
    private String userFullName;
    private String expiryString;
    /**
     * Set by MiriGen to three digits, each one an HMAC-SHA256 byte from index 20 to 22 taken
     * modulo 10.
     */
    private String cvv;
    /**
     * Set by MiriGen from its calendar's date in MM/yy form; this text is also part of the HMAC
     * input, so a different date changes the hash that the number and the CVV come from.
     */
    private String displayExpiry;
    private int remainingMonths;
    private String accountNumber;
    /**
     * getExpiryDate returns this same Date object, so changes made through it change this entry
     * too.
     */
    private Date expiryDate;
    private int durationMonths;
    private String appDisplayName;
    private String errorMessage;
    private int isNew;
    /**
     * Set by MiriGen as 16 digits in four hyphen-joined groups of four. The first six digits come
     * from Common.getExpiryString(seed), and if that string is shorter than six characters the
     * substring throws and MiriGen shows its error instead. The next nine digits are HMAC bytes 0
     * to 8 taken modulo 10, and the last is a Luhn check digit. That digit is computed from the
     * right, with every second digit doubled and 9 subtracted from any result above 9; for the
     * digits 7992739871 the sum is 67 and the check digit is 3.
     */
    private String dynamicNumber;
    private int width;
    private int height;
    private int position;
    private int numberOfPages;
    private int additionalPagesCount;
    /**
     * Serializing this object needs panelList and the map to be serializable implementations, such
     * as ArrayList and HashMap; the interface types do not ensure it.
     */
    private List<String> panelList;
    /**
     * Pages keyed by the name given to setMiriPageVOS; null until either setter runs.
     */
    private Map<String, PageVO> miriPageVOS;

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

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

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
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

    public int getPasswordMismatchCount() {
        return passwordMismatchCount;
    }

    public void setPasswordMismatchCount(int passwordMismatchCount) {
        this.passwordMismatchCount = passwordMismatchCount;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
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

    public String getDynamicNumber() {
        return dynamicNumber;
    }

    public void setDynamicNumber(String dynamicNumber) {
        this.dynamicNumber = dynamicNumber;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public int getAdditionalPagesCount() {
        return additionalPagesCount;
    }

    public void setAdditionalPagesCount(int additionalPagesCount) {
        this.additionalPagesCount = additionalPagesCount;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<String> getPanelList() {
        return panelList;
    }

    public void setPanelList(List<String> panelList) {
        this.panelList = panelList;
    }

    public Map<String, PageVO> getMiriPageVOS() {
        return miriPageVOS;
    }

    /**
     * Replaces the whole map; the object keeps the caller's map rather than a copy, so later
     * changes to either one show in both.
     */
    public void setMiriPageVOS(Map<String, PageVO> miriPageVOS) {
        this.miriPageVOS = miriPageVOS;
    }

    /**
     * Adds one page, creating a HashMap on first use; a second page under the same viewType
     * replaces the first, and a null key is accepted, as HashMap allows.
     */
    public void setMiriPageVOS(String viewType, PageVO pageVO) {
        if (miriPageVOS == null) {
            miriPageVOS = new HashMap<String, PageVO>();
        }
        miriPageVOS.put(viewType, pageVO);
    }
}
