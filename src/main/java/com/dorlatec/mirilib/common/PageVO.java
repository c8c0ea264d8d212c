/*
 * Describes a single page as plain serializable fields with no logic: its HTML, a Base64 image,
 * the attribute names of its icon and its image, and whether it is an additional page and at which
 * position.
 */
package com.dorlatec.mirilib.common;

import java.io.Serializable;

/**
 * One page of an entry's XML template, registered under its panel name.
 */
public class PageVO implements Serializable {

    /**
     * Kept fixed because PageVO objects are serialized inside MiriVO's page map.
     */
    private static final long serialVersionUID = 1L;

    private boolean additional;
    private int additionalPosition;
    private String iconAttributeName;
    private String imageAttributeName;
    /**
     * MiriVO.setMiriPageVOS names its key viewType, but a page put under a key that differs from
     * this field is still found only by that key.
     */
    private String viewType;
    private String innerHtml;
    /**
     * Kept as Base64 text rather than bytes, so the object serializes as plain strings.
     */
    private String base64Image;

    public boolean isAdditional() {
        return additional;
    }

    public void setAdditional(boolean additional) {
        this.additional = additional;
    }

    public int getAdditionalPosition() {
        return additionalPosition;
    }

    public void setAdditionalPosition(int additionalPosition) {
        this.additionalPosition = additionalPosition;
    }

    public String getIconAttributeName() {
        return iconAttributeName;
    }

    public void setIconAttributeName(String iconAttributeName) {
        this.iconAttributeName = iconAttributeName;
    }

    public String getImageAttributeName() {
        return imageAttributeName;
    }

    public void setImageAttributeName(String imageAttributeName) {
        this.imageAttributeName = imageAttributeName;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getInnerHtml() {
        return innerHtml;
    }

    public void setInnerHtml(String innerHtml) {
        this.innerHtml = innerHtml;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }
}
