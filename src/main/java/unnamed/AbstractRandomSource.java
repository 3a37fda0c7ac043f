/*
 * BaseRandom subclass constructed with zero, whose getRandom returns the calling thread's
 * ThreadLocalRandom.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public abstract class AbstractRandomSource extends BaseRandom {
    public Random getRandom() {
        return ThreadLocalRandom.current();
    }

    public AbstractRandomSource() {
        super(0);
    }
}
