// Stand-in for Minecraft's CommandFunctionManager (class_2991); not Mojang's code.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.server.MinecraftServer;

/** Functions from {@code data/<ns>/function/**.mcfunction}; running one runs each line as a command. */
public class class_2991 {
    private final MinecraftServer server;
    private Map<class_2960, class_2158> functions = Map.of();

    public class_2991(MinecraftServer server) {
        this.server = server;
    }

    public void load(class_3300 manager) {
        class_7654 finder = new class_7654("function", ".mcfunction");
        Map<class_2960, class_2158> loaded = new LinkedHashMap<>();
        for (Map.Entry<class_2960, class_3298> file : finder.method_45113(manager).entrySet()) {
            class_2960 id = finder.method_45115(file.getKey());
            try (BufferedReader reader = file.getValue().method_43039()) {
                // Lines are only stripped and filtered here; Minecraft parses every line into a
                // command at load time and leaves out a function that fails to parse.
                loaded.put(id, new class_2158(id, reader.lines().map(String::strip)
                        .filter(line -> !line.isEmpty() && !line.startsWith("#")).toList()));
            } catch (IOException | UncheckedIOException e) {
                // an unreadable function is left out
            }
        }
        functions = loaded;
    }

    public Optional<class_2158> method_12905(class_2960 id) {
        return Optional.ofNullable(functions.get(id));
    }

    public void method_12904(class_2158 function, class_2168 source) {
        for (String line : function.lines()) server.method_3734().method_44252(source, line);
    }
}
