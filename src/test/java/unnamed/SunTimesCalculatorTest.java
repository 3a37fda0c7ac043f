/*
 * Computes sun times at latitude 51.5 and longitude 0 for a noon instant, and checks that sunrise
 * comes before it and sunset after, with visible left false.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SunTimesCalculatorTest {
    @Test
    public void sunriseComesBeforeNoonAndSunsetAfter() {
        long noon = 1782043200000L; // 2026-06-21 12:00 UTC
        SunTimesCalculator sun = new SunTimesCalculator();
        sun.computeSunTimes(51.5, 0.0, noon);
        assertTrue(sun.sunrise < noon && noon < sun.sunset);
        assertFalse(sun.visible);
    }
}
