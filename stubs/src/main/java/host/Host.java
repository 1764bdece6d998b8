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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        /** The server's player (a game-loader object), for tests that call the mod's API as another mod would. */
        Object player();
        @Override void close();
    }

    private static final String GAME = "host.game.Game";
    private final HostLoader loader;
    private final Session session;

    private Host(HostLoader loader, Session session) {
        this.loader = loader;
        this.session = session;
    }

    /** Starts a host on a config folder and a data-pack folder (holding data/<ns>/...), through a fresh host loader. */
    public static Host start(Path config, Path datapack) {
        return start(config, datapack, false);
    }

    /** As above; {@code remote}: the client counts as connected to a remote server, not single player. */
    public static synchronized Host start(Path config, Path datapack, boolean remote) {
        Map<String, String> configs = new LinkedHashMap<>();
        for (JsonObject mod : mods()) {
            JsonElement m = mod.get("mixins");
            if (m == null) continue;
            for (JsonElement e : m.getAsJsonArray()) {
                // An object entry's "environment" field is ignored, so every listed config is
                // added. Fabric Loader skips a config whose environment does not match the running
                // side.
                configs.put(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString(), mod.get("id").getAsString());
            }
        }
        MixinHost.boot(configs);
        HostLoader loader = new HostLoader(Host.class.getClassLoader());
        MixinHost.loader = loader;
        Session session = within(loader, () -> (Session) loader.loadClass(GAME)
                .getConstructor(Path.class, Path.class, boolean.class).newInstance(config, datapack, remote));
        within(loader, () -> { MixinHost.audit(); return null; });
        return new Host(loader, session);
    }

    /** Runs one console line (a command, or a host word) and returns what it printed. */
    public String run(String line) {
        return within(loader, () -> session.run(line));
    }

    public boolean running() { return session.running(); }

    /** The server's player as the game sees it (a class_3222), to pass to the mod's API by reflection. */
    public Object player() { return session.player(); }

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

    /** The stand-in mods (host/standin-mods.json), then every fabric.mod.json on the classpath. */
    public static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            ClassLoader cl = Host.class.getClassLoader();
            for (JsonElement e : read(cl.getResource("host/standin-mods.json")).getAsJsonArray("mods")) mods.add(e.getAsJsonObject());
            for (URL url : Collections.list(cl.getResources("fabric.mod.json"))) mods.add(read(url));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read the mod list", e);
        }
        return mods;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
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
