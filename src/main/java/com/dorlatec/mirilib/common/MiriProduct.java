package com.dorlatec.mirilib.common;

/**
 * The products the library serves. Common indexes PRODUCT_NAME and PRODUCT_CODE by ordinal, so
 * the order is fixed.
 */
public enum MiriProduct {
    MiriID, MiriCard, MiriToken, MiriTokenID
}
