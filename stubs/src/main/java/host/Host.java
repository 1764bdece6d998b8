// Stand-in host (plays Fabric Loader and the game; not their code): starts one host and drives it line by line.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One started host: a fresh class loader (game, stand-ins and mod, through Mixin), the mod's
 * entrypoints called, a server with one world and player, a client. Tests use it as
 * {@code try (Host host = Host.start(config, datapack)) { String out = host.run("/combatstyles list"); }}.
 */
public final class Host implements AutoCloseable {
    /** The game side, loaded through the host loader. */
    public interface Session extends AutoCloseable {
        String run(String line);
        boolean running();
        @Override void close();
    }

    public static final String GAME = "host.game.Game";
    private final HostLoader loader;
    private final Session session;

    private Host(HostLoader loader, Session session) {
        this.loader = loader;
        this.session = session;
    }

    public static Host start(Path config, Path datapack) {
        return start(config, datapack, GAME);
    }

    /** Starts the given game class (a {@link Session} with a (Path, Path) constructor) through a fresh host loader. */
    public static synchronized Host start(Path config, Path datapack, String gameClass) {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonElement m = mod.get("mixins");
            if (m != null) for (JsonElement e : m.getAsJsonArray()) configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        MixinHost.boot(configs);
        HostLoader loader = new HostLoader(Host.class.getClassLoader());
        MixinHost.loader = loader;
        return new Host(loader, within(loader, () -> (Session) loader.loadClass(gameClass)
                .getConstructor(Path.class, Path.class).newInstance(config, datapack)));
    }

    /** Runs one console line (a command, or a host word) and returns what it printed. */
    public String run(String line) {
        return within(loader, () -> session.run(line));
    }

    public boolean running() { return session.running(); }

    /** The loader of the game, stand-in and mod classes (as transformed by Mixin). */
    public ClassLoader loader() { return loader; }

    /** Loads a class as the game sees it. */
    public Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    @Override
    public void close() {
        within(loader, () -> { session.close(); return null; });
    }

    /** Every fabric.mod.json on the classpath. */
    public static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        return mods;
    }

    private interface Work<T> { T run() throws Exception; }

    private static <T> T within(ClassLoader loader, Work<T> work) {
        Thread t = Thread.currentThread();
        ClassLoader before = t.getContextClassLoader();
        t.setContextClassLoader(loader);
        try {
            return work.run();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error er) throw er;
            throw new IllegalStateException(c);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            t.setContextClassLoader(before);
        }
    }
}
