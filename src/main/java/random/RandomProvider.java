/*
 * Subclasses decide which java.util.Random callers draw their values from.
 */
package random;

import java.util.Random;

/**
 * A random source backed by a java.util.Random (Kotlin's AbstractPlatformRandom); subclasses
 * supply the generator.
 */
public abstract class RandomProvider {
    public abstract Random createRandom();
}
