/*
 * Checks that gradientAngle is the angle in degrees of the line from the origin (4, 2) to the end
 * point. An end of (14, 2) lies straight along x and gives 0, and (14, 12), ten along each axis,
 * gives 45.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradientDrawOpTest {
    @Test
    public void stripFollowsTheLineFromItsOrigin() {
        GradientPoint end = new GradientPoint();
        end.x = 14f;
        end.y = 2f;
        assertEquals(0f, new GradientDrawOp(end, 4f, 2f).gradientAngle(), 0.001f);
        end.y = 12f;
        assertEquals(45f, new GradientDrawOp(end, 4f, 2f).gradientAngle(), 0.001f);
    }
}
