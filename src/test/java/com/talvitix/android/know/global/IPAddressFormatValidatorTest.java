/*
 * Checks IPAddressFormatValidator.isValidIP. Four dotted decimal parts each from 0 to 255 pass,
 * and a part above 255, three or five parts, letters or an empty string fail.
 */
package com.talvitix.android.know.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The address typed in BindActivity's manual mode: four dotted decimal parts, each 0-255. */
public class IPAddressFormatValidatorTest {

    @Test
    public void acceptsOnlyFourDecimalPartsFrom0To255() {
        IPAddressFormatValidator v = new IPAddressFormatValidator();
        assertTrue(v.isValidIP("192.168.1.10"));
        assertTrue(v.isValidIP("0.0.0.0"));
        assertTrue(v.isValidIP("255.255.255.255"));
        // 256 is one above the largest allowed part, so it is rejected even in the first position.
        assertFalse(v.isValidIP("256.1.1.1"));
        assertFalse(v.isValidIP("192.168.1.300"));
        assertFalse(v.isValidIP("192.168.1"));
        assertFalse(v.isValidIP("192.168.1.1.1"));
        assertFalse(v.isValidIP("192.168.a.1"));
        assertFalse(v.isValidIP("abc"));
        assertFalse(v.isValidIP(""));
    }
}
