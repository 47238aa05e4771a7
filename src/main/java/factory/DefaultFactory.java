package factory;

import basefactory.BaseFactory;

import random.RandomProvider;

import app.random.ThreadLocalRandomProvider;

public class DefaultFactory extends BaseFactory {
    @Override
    public RandomProvider createRandom() {
        // Each call builds a new provider instance rather than sharing one.
        return new ThreadLocalRandomProvider();
    }
}
