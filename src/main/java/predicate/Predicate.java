package predicate;

public interface Predicate<T> {
    /**
     * Returns true when item satisfies this predicate's condition.
     */
    boolean matches(T item);
}
