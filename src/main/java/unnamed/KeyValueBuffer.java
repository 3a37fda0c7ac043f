/*
 * Keeps append-only key/value lists for ints, booleans, strings and floats. Each list is a pair of
 * parallel arrays with its own count. Each pair starts with ten slots and both arrays double
 * together when full, so the eleventh addInt grows them to twenty. Entries stay in the order they
 * were added. Duplicate keys are kept as separate entries, and no method here looks up or removes
 * an entry.
 */
package unnamed;

import java.util.Arrays;

public final class KeyValueBuffer {
    public String[] stringValues = new String[10];
    public int[] intKeys = new int[10], intValues = new int[10], stringKeys = new int[10];
    public int boolCount;
    public int[] boolKeys = new int[10];
    public int floatCount;
    public int[] floatKeys = new int[10];
    public int intCount, stringCount;
    public boolean[] boolValues = new boolean[10];
    public float[] floatValues = new float[10];

    public final void addInt(int key, int value) {
        // Both arrays are grown at the same point so that they stay the same length.
        if (intCount >= intKeys.length) {
            intKeys = Arrays.copyOf(intKeys, intKeys.length * 2);
            intValues = Arrays.copyOf(intValues, intValues.length * 2);
        }
        intKeys[intCount] = key;
        intValues[intCount++] = value;
    }
    public final void addBoolean(int key, boolean value) {
        if (boolCount >= boolKeys.length) {
            boolKeys = Arrays.copyOf(boolKeys, boolKeys.length * 2);
            boolValues = Arrays.copyOf(boolValues, boolValues.length * 2);
        }
        boolKeys[boolCount] = key;
        boolValues[boolCount++] = value;
    }
    public final void addString(int key, String value) {
        if (stringCount >= stringKeys.length) {
            stringKeys = Arrays.copyOf(stringKeys, stringKeys.length * 2);
            stringValues = Arrays.copyOf(stringValues, stringValues.length * 2);
        }
        stringKeys[stringCount] = key;
        stringValues[stringCount++] = value;
    }
    public final void addFloat(int key, float value) {
        if (floatCount >= floatKeys.length) {
            floatKeys = Arrays.copyOf(floatKeys, floatKeys.length * 2);
            floatValues = Arrays.copyOf(floatValues, floatValues.length * 2);
        }
        floatKeys[floatCount] = key;
        floatValues[floatCount++] = value;
    }
}
