/*
 * Checks that MiriGen output follows seed, time and date. Equal inputs give equal number and CVV,
 * and changing the time by one or the date by one month changes the number.
 */
package com.dorlatec.mirilib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The same seed, time and date give the same values; another time gives another number. */
@RunWith(RobolectricTestRunner.class)
public class MiriGenTest {

    /**
     * Runs MiriGen with only the seed, time and date varying, and returns the value object it
     * filled.
     */
    private static MiriVO generate(String seed, long time, Calendar date) throws Exception {
        MiriVO vo = new MiriVO();
        new MiriGen(null, null, vo, false, date, false, null, 1).generate(seed, time);
        return vo;
    }

    @Test
    public void numbersFollowSeedTimeAndDate() throws Exception {
        // "yyyyyy" reads as the BIN 111111 through Common.getExpiryString.
        String seed = "yyyyyy" + "ABCDEFGHIJ";
        Calendar date = Calendar.getInstance();
        date.set(2031, Calendar.MARCH, 31);
        MiriVO first = generate(seed, 1000L, date);
        MiriVO same = generate(seed, 1000L, date);
        assertEquals(first.getDynamicNumber(), same.getDynamicNumber());
        assertEquals(first.getCvv(), same.getCvv());
        // For 31 March 2031 the display expiry is 03/31, and the number starts with the BIN, split
        // as 1111-11.
        assertEquals("03/31", first.getDisplayExpiry());
        assertEquals("1111-11", first.getDynamicNumber().substring(0, 7));

        assertNotEquals(first.getDynamicNumber(), generate(seed, 1001L, date).getDynamicNumber());
        date.add(Calendar.MONTH, 1);
        assertNotEquals(first.getDynamicNumber(), generate(seed, 1000L, date).getDynamicNumber());
    }
}
