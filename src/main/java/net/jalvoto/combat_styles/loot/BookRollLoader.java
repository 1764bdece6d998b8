/*
 * Loads each style book JSON under style_books, parses it with BookRoll.CODEC and hands all valid
 * books, keyed by id string, to BookRolls.DEFINITIONS in one batch. Before parsing, a file in this
 * mod's own namespace that several sources provide is compared with the copy bundled on the
 * classpath, and a differing copy is parsed in place of the supplied value. Books that fail to
 * parse are logged and counted, not stored.
 */
package net.jalvoto.combat_styles.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.class_7654;
import net.jalvoto.combat_styles.CombatStyles;

public class BookRollLoader extends class_4309 {
    public static final String DIRECTORY = "style_books";
    private static final class_7654 FILES=
        class_7654.method_45114(DIRECTORY);
    private static final String BUNDLED_ROOT="/data/";
    private static final String PATH_SEPARATOR="/";

    public BookRollLoader() {
        super(CombatStyles.GSON, DIRECTORY);
    }

    /**
     * Builds the whole map first and hands it over in a single call. A file that fails to parse is
     * skipped, and the rest still load.
     */
    protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        Map<String, BookRoll> parsed = new LinkedHashMap<>();
        int rejected = 0;
        for (Map.Entry<class_2960, JsonElement> entry : object.entrySet()) {
            // Falls back to the supplied JSON whenever no differing stacked copy is found.
            var payload=overriddenDefault(entry.getKey(),resourceManager).orElse(entry.getValue());
            BookRoll def = BookRoll.CODEC.parse(JsonOps.INSTANCE, payload)
                .resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid style book {}: {}", entry.getKey(), error)).orElse(null);
            if (def == null) { rejected++; continue; }
            // Only a warning: such a book is still stored.
            if (def.pool().isEmpty() && def.categories().isEmpty())
                CombatStyles.LOGGER.warn("Style book {} has no pool and no categories", entry.getKey());
            // Keyed by the full id string, namespace and path.
            parsed.put(entry.getKey().toString(), def);
        }
        BookRolls.DEFINITIONS.acceptData(parsed);
        if (rejected > 0) CombatStyles.LOGGER.warn("Rejected {} invalid style book definitions", rejected);
        CombatStyles.LOGGER.info("Loaded {} style book definitions", parsed.size());
    }

    @Override protected void method_18788(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        apply(object, resourceManager, profiler);
    }

    @Override protected Map<class_2960, JsonElement> method_18789(class_3300 resourceManager, class_3695 profiler) {
        return super.method_20731(resourceManager, profiler);
    }

    /**
     * For a file of this mod stacked over its bundled default, returns the topmost copy that
     * differs from the bundled one; empty when there is none or the default can't be read.
     */
    private static Optional<JsonElement> overriddenDefault(
        class_2960 file,class_3300 resources) {
        // Files from other namespaces never get the override check.
        if(!"combat_styles".equals(file.method_12836()))return Optional.empty();
        class_2960 resource=FILES.method_45112(file);
        List<class_3298> stack=resources.method_14489(resource);
        // With a single copy, nothing is stacked over the default.
        if(stack.size()<2)return Optional.empty();
        JsonElement bundled=bundled(resource);
        if(bundled==null)return Optional.empty();
        // Walks from the end of the stack toward its start. With three copies where the last
        // equals the bundled file and the middle one differs, the middle one is returned.
        for(int index=stack.size()-1;index>=0;index--){
            JsonElement candidate=read(stack.get(index));
            if(candidate!=null&&!candidate.equals(bundled))return Optional.of(candidate);
        }
        return Optional.empty();
    }

    private static JsonElement bundled(class_2960 resource){
        // The classpath path is /data/, then the namespace, a slash and the resource path.
        String path=BUNDLED_ROOT+resource.method_12836()+PATH_SEPARATOR+resource.method_12832();
        try(InputStream stream=BookRollLoader.class.getResourceAsStream(path)){
            // Without a bundled copy there is nothing to compare against, so the caller keeps the
            // supplied value.
            if(stream==null)return null;
            try(Reader reader=new InputStreamReader(stream,StandardCharsets.UTF_8)){
                return JsonParser.parseReader(reader);
            }
        }catch(IOException|RuntimeException failure){return null;}
    }

    /**
     * An unreadable or malformed copy yields null and is passed over in the walk.
     */
    private static JsonElement read(class_3298 resource){
        try(Reader reader=resource.method_43039()){
            return JsonParser.parseReader(reader);
        }catch(IOException|RuntimeException failure){return null;}
    }
}
