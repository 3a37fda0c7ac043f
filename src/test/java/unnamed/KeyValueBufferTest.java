/*
 * Checks that KeyValueBuffer keeps 25 pairs of each of its four value kinds in insertion order,
 * reading back its parallel arrays and per-kind counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyValueBufferTest {
    @Test
    public void keepsEveryPairInOrderPastItsFirstSize() {
        KeyValueBuffer buffer = new KeyValueBuffer();
        // Each round adds one pair of every kind under key i, so after the loop index i of every
        // array holds round i's values.
        for (int i = 0; i < 25; i++) {
            buffer.addInt(i, -i);
            buffer.addBoolean(i, i % 2 == 0);
            buffer.addString(i, "s" + i);
            buffer.addFloat(i, i / 2f);
        }
        assertEquals(25, buffer.intCount);
        for (int i = 0; i < 25; i++) {
            assertEquals(-i, buffer.intValues[i]);
            assertEquals(i % 2 == 0, buffer.boolValues[i]);
            assertEquals("s" + i, buffer.stringValues[i]);
            assertEquals(i / 2f, buffer.floatValues[i], 0f);
            // Only the float keys are read back; the key arrays of the other kinds are not
            // checked.
            assertEquals(i, buffer.floatKeys[i]);
        }
        assertEquals(25, buffer.boolCount);
        assertEquals(25, buffer.stringCount);
        assertEquals(25, buffer.floatCount);
    }
}
