// Stand-in for Architectury's EventFactory; not Architectury's code.
package dev.architectury.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    /** The invoker is built once over the live, ordered listener list. */
    public static <T> Event<T> of(Function<List<T>, T> function) {
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = function.apply(Collections.unmodifiableList(listeners));
        return new Event<>() {
            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(T listener) {
                if (listener == null) throw new NullPointerException("listener");
                listeners.add(listener);
            }
        };
    }
}
