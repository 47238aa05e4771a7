/*
 * Supplies each caller with the current thread's ThreadLocalRandom instead of one shared Random
 * instance.
 */
package app.random;

import random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public Random createRandom() {
        return ThreadLocalRandom.current();
    }
}
