/*
 * Checks PhoneNumbers.isSamePhone: a bare 11-digit number matches the same number with +86, and a
 * different last digit makes them differ.
 */
package com.zenrimex.cyvabex.tax.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersTest {

    /** Staff numbers match with or without the +86 prefix. */
    @Test
    public void samePhoneIgnoresTheCountryPrefix() {
        assertTrue(PhoneNumbers.isSamePhone("13800000000", "+8613800000000"));
        assertFalse(PhoneNumbers.isSamePhone("13800000000", "+8613800000001"));
    }
}
