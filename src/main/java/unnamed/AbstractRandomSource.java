package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public abstract class AbstractRandomSource extends BaseRandom {
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }

    public AbstractRandomSource() {
        super(0);
    }
}
