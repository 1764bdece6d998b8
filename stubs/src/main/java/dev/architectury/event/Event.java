// Stand-in for Architectury's Event; not Architectury's code.
package dev.architectury.event;

/**
 * Architectury's Event also has unregister.
 */
public interface Event<T> {
    /** The callback that runs every registered listener in order. */
    T invoker();

    void register(T listener);
}
