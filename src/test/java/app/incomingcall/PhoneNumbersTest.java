/*
 * Runs under Robolectric so the Android classes PhoneNumbers may use are available.
 */
package app.incomingcall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersTest {

    @Test
    public void aNumberIsDialableWhenItHasTenDigitsOrIsASpecialLine() {
        assertTrue(PhoneNumbers.isValidNumber("(212) 555-0142"));
        assertTrue(PhoneNumbers.isValidNumber("911"));
        // Seven digits are not enough, and the empty string is rejected as well.
        assertFalse(PhoneNumbers.isValidNumber("555-0142"));
        assertFalse(PhoneNumbers.isValidNumber(""));
    }
}
