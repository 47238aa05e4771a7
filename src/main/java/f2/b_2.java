package f2;

import q1.g_2;

import t1.t_2;

/**
 * Transcodes a resource of type Z into one of type R.
 */
public interface b_2<Z, R> {

    t_2<R> d(t_2<Z> resource, g_2 options);
}
