// Stand-in for Spell Engine's event holder; not that mod's code.
package net.spell_engine.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners of one event, called in registration order. */
public final class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public void register(T handler) { handlers.add(handler); }

    public List<T> handlers() { return handlers; }
}
