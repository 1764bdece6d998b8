// Stand-in host (plays Fabric Loader's entrypoints; not its code): reads fabric.mod.json and calls the mod's entrypoints.
package host.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ModMenuApi;
import host.Host;
import host.Log;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

final class Mods {
    /** The stand-in mods (and platform) present in this host, as the loader would list them. */
    static final String[] PRESENT = {
        "minecraft", "java", "fabricloader", "fabric-api", "architectury", "bettercombat", "playeranimator",
        "spell_engine", "spell_power", "puffish_skills", "trinkets", "starterkit", "modmenu"
    };

    private final List<JsonObject> mods = Host.mods();

    /** Fills the loader's mod list: the stand-ins and every mod with a fabric.mod.json. */
    void register(FabricLoaderImpl loader) {
        for (String id : PRESENT) loader.addMod(id);
        for (JsonObject mod : mods) {
            String id = mod.get("id").getAsString();
            loader.addMod(id, mod.has("name") ? mod.get("name").getAsString() : id);
        }
    }

    /** Instances of the classes one entrypoint names, in file order. */
    <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points == null || !points.has(key)) continue;
            for (JsonElement e : points.getAsJsonArray(key)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                try {
                    out.add(type.cast(Class.forName(name, true, Mods.class.getClassLoader()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create " + key + " entrypoint " + name, ex);
                }
            }
        }
        return out;
    }

    void initMain() {
        for (ModInitializer m : entrypoints("main", ModInitializer.class)) {
            Log.info("main entrypoint " + m.getClass().getName());
            m.onInitialize();
        }
    }

    void initClient() {
        for (ClientModInitializer m : entrypoints("client", ClientModInitializer.class)) {
            Log.info("client entrypoint " + m.getClass().getName());
            m.onInitializeClient();
        }
    }

    List<ModMenuApi> modMenu() {
        return entrypoints("modmenu", ModMenuApi.class);
    }
}
