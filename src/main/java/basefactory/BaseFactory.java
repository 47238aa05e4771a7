/*
 * Abstract factory whose only job is to let a subclass choose the RandomProvider.
 */
package basefactory;

import random.RandomProvider;

/**
 * Base of the platform factory (Kotlin's PlatformImplementations): subclasses supply the random
 * provider.
 */
public abstract class BaseFactory {
    public abstract RandomProvider createRandom();
}
