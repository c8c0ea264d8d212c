package com.dorlatec.mirilib.common;

import android.app.Activity;
import android.content.Intent;

import com.dorlatec.mirilib.util.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the one-time values of an unlock: from the entry's decrypted seed and the time of the
 * call, a 16-digit number (the issuer BIN first, a Luhn check digit last), a 3-digit CVV, and
 * the MM/yy expiry of the given date. Then opens nextClass for the entry.
 */
public class MiriGen {

    private Activity activity;
    private String password;
    private MiriVO miriVO;
    private boolean isSingle;
    private Calendar calendar;
    private boolean isFlagsNeedsToClear;
    private Class nextClass;
    private int position;
    private String paymentType;

    /**
     * @param isSingle            a single payment; otherwise recurring until the calendar's date
     * @param isFlagsNeedsToClear opens nextClass in a new task and finishes the activity, as
     *                            MiriBasicActivity.loadIntent does
     */
    public MiriGen(Activity activity, String password, MiriVO miriVO, boolean isSingle, Calendar calendar,
                   boolean isFlagsNeedsToClear, Class nextClass, int position) {
        this.activity = activity;
        this.password = password;
        this.miriVO = miriVO;
        this.isSingle = isSingle;
        this.calendar = calendar;
        this.isFlagsNeedsToClear = isFlagsNeedsToClear;
        this.nextClass = nextClass;
        this.position = position;
    }

    /**
     * Overrides the MiriCard type the next screen gets, e.g. CARD_N for NFC.
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void executeMiri() {
        String seed;
        try {
            try {
                seed = CryptoUtil.decrypt(password, miriVO.getSdrSeedData());
            } catch (Exception e) {
                seed = CryptoUtil.decryptMDES(Common.generateSHA(password, true), miriVO.getSdrSeedData());
            }
            generate(seed, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            Common.showDialog("Not able to create a new number.", activity);
            return;
        }

        Intent intent = new Intent(activity, nextClass);
        intent.putExtra("miriposition", position);
        intent.putExtra("PRIMARY_TYPE", getPrimaryType());
        intent.putExtra("SELECTED_DATE", Common.convertDateToStr(calendar.getTime(), "MM/dd/yyyy"));
        if (isFlagsNeedsToClear) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (isFlagsNeedsToClear) {
            activity.finish();
        }
    }

    /**
     * Sets dynamicNumber, cvv and displayExpiry from the plain seed and the time; the same seed,
     * time and date give the same values.
     */
    void generate(String seed, long time) throws Exception {
        String bin = Common.getExpiryString(seed).substring(0, 6);
        String displayExpiry = Common.convertDateToStr(calendar.getTime(), "MM/yy");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal((time + "|" + displayExpiry).getBytes(StandardCharsets.UTF_8));

        StringBuilder digits = new StringBuilder(bin);
        for (int i = 0; digits.length() < 15; i++) {
            digits.append((hash[i] & 0xFF) % 10);
        }
        digits.append(luhnDigit(digits));
        StringBuilder cvv = new StringBuilder();
        for (int i = 20; i < 23; i++) {
            cvv.append((hash[i] & 0xFF) % 10);
        }

        miriVO.setDynamicNumber(digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-"
                + digits.substring(8, 12) + "-" + digits.substring(12, 16));
        miriVO.setCvv(cvv.toString());
        miriVO.setDisplayExpiry(displayExpiry);
    }

    /**
     * The digit that makes the Luhn sum of the 15 given digits and itself a multiple of 10.
     */
    private static int luhnDigit(CharSequence digits) {
        int sum = 0;
        for (int i = digits.length() - 1, doubled = 1; i >= 0; i--, doubled ^= 1) {
            int d = digits.charAt(i) - '0';
            if (doubled == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return (10 - sum % 10) % 10;
    }

    private String getPrimaryType() {
        switch (Common.PRODUCT) {
            case MiriCard:
                if (paymentType != null) {
                    return paymentType;
                }
                return isSingle ? "CARD_S" : "CARD_R";
            case MiriToken:
                return "TOKEN";
            case MiriTokenID:
                return isSingle ? "TOKENID_S" : "TOKENID_R";
            default:
                return "ID";
        }
    }
}
