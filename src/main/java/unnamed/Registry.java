/*
 * Holds a static lock object and a static map from string keys to lists of Callback2.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class Registry {
    public static final Object lock = new Object();
    public static final HashMap<String, ArrayList<Callback2>> pending = new HashMap<>();
}
