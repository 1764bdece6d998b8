// Stand-in host (plays Fabric Loader's mod list and entrypoints; not its code): fabric.mod.json entrypoints of the mod and the stand-in mods.
package host.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ModMenuApi;
import host.Host;
import host.Log;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

final class Mods {
    private final List<JsonObject> mods = Host.mods();

    /** Fills the loader's mod list, so Platform.isModLoaded answers. */
    void register(FabricLoaderImpl loader) {
        for (JsonObject mod : mods) {
            String id = mod.get("id").getAsString();
            loader.addMod(id, mod.has("name") ? mod.get("name").getAsString() : id);
        }
    }

    /** The objects one entrypoint key names, in mod order: a class (instantiated) or Class::staticMethod. */
    <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points == null || !points.has(key)) continue;
            for (JsonElement e : points.getAsJsonArray(key)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                try {
                    out.add(create(name, type));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create " + key + " entrypoint " + name, ex);
                }
            }
        }
        return out;
    }

    private static <T> T create(String name, Class<T> type) throws ReflectiveOperationException {
        ClassLoader loader = Mods.class.getClassLoader();
        int split = name.indexOf("::");
        if (split < 0) return type.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
        // A Class::name entrypoint here can only be a public static method without parameters, and
        // the proxy calls it with no arguments whatever the interface method is given; Fabric's
        // default language adapter also accepts a static field and passes the interface method's
        // arguments on.
        Method target = Class.forName(name.substring(0, split), true, loader).getMethod(name.substring(split + 2));
        return type.cast(Proxy.newProxyInstance(loader, new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> name;
                };
            }
            return target.invoke(null);
        }));
    }

    void initMain() {
        for (ModInitializer m : entrypoints("main", ModInitializer.class)) {
            Log.info("main entrypoint " + describe(m));
            m.onInitialize();
        }
    }

    void initClient() {
        for (ClientModInitializer m : entrypoints("client", ClientModInitializer.class)) {
            Log.info("client entrypoint " + describe(m));
            m.onInitializeClient();
        }
    }

    private static String describe(Object entrypoint) {
        return Proxy.isProxyClass(entrypoint.getClass()) ? entrypoint.toString() : entrypoint.getClass().getName();
    }

    List<ModMenuApi> modMenu() {
        return entrypoints("modmenu", ModMenuApi.class);
    }
}
