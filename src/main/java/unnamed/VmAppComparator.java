/*
 * Orders ServerConfig entries for a device profile. Keys listed in the profile's tags come first,
 * in tag order. The rest follow, sorted by digest ignoring case and then by key.
 */
package unnamed;

import java.util.Comparator;

public final class VmAppComparator implements Comparator {
    public final DeviceProfile vm;

    public VmAppComparator(DeviceProfile vm, byte kind) {
        this.vm = vm;
    }

    @Override
    public final int compare(Object first, Object second) {
        ServerConfig a = (ServerConfig) first;
        ServerConfig b = (ServerConfig) second;
        int pinA = vm.tags.indexOf(a.key);
        int pinB = vm.tags.indexOf(b.key);
        // When exactly one key is pinned, it sorts first. With tags [b, a], a config keyed a
        // (index 1) sorts after one keyed b (index 0), and both precede any unlisted key.
        if ((pinA >= 0) != (pinB >= 0)) {
            return pinA >= 0 ? -1 : 1;
        }
        if (pinA >= 0) {
            return Integer.compare(pinA, pinB);
        }
        // The key comparison breaks ties between equal digests, so configs with different keys do
        // not compare as equal.
        int byTitle = a.digest.compareToIgnoreCase(b.digest);
        return byTitle != 0 ? byTitle : a.key.compareTo(b.key);
    }
}
