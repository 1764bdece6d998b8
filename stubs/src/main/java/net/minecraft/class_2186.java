// Stand-in for Minecraft's EntityArgumentType (class_2186); not Mojang's code.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.MinecraftServer;

/**
 * The players argument: parses {@code @a @p @r @s @e} (with optional {@code [name=..,limit=..,type=..]};
 * {@code @e} only with {@code type=minecraft:player}), player names and UUIDs.
 */
public class class_2186 implements ArgumentType<class_2186.Selector> {
    public static final SimpleCommandExceptionType PLAYER_SELECTOR_HAS_ENTITIES =
            new SimpleCommandExceptionType(new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    public static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType MISSING = new SimpleCommandExceptionType(new LiteralMessage("Expected a selector or a name"));
    public static final DynamicCommandExceptionType UNKNOWN_SELECTOR =
            new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown selector type '" + s + "'"));
    public static final DynamicCommandExceptionType UNKNOWN_OPTION =
            new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown option '" + s + "'"));

    public static class_2186 method_9308() {
        return new class_2186();
    }

    /** A parsed selector: kind ('a','p','r','s','e', or 0 for a name/UUID), a name, a limit, an entity type id. */
    public record Selector(char kind, String name, int limit, class_2960 type) {
        public List<class_1297> getEntities(class_2168 source) throws CommandSyntaxException {
            MinecraftServer server = source.method_9211();
            List<class_1297> found = new ArrayList<>();
            switch (kind) {
                case 's' -> { if (source.method_9228() != null) found.add(source.method_9228()); }
                case 'a', 'p', 'r' -> found.addAll(server.method_3760().method_14571());
                case 'e' -> { for (class_3218 world : server.method_3738()) world.method_27909().forEach(found::add); }
                default -> {
                    class_3222 byName = server.method_3760().method_14566(name);
                    if (byName != null) found.add(byName);
                    else {
                        UUID uuid = parseUuid(name);
                        if (uuid != null) for (class_3218 world : server.method_3738()) {
                            class_1297 e = world.method_14190(uuid);
                            if (e != null) { found.add(e); break; }
                        }
                    }
                }
            }
            if (kind != 0) {
                found.removeIf(e -> !e.method_5805() && !(e instanceof class_3222));
                if (name != null) found.removeIf(e -> !name.equals(e.method_5477().getString()));
                if (type != null) found.removeIf(e -> !type.equals(class_7923.field_41177.method_10221(e.method_5864())));
            }
            // @p and @r always keep a single entity here, whatever the limit option says. In
            // Minecraft, @p[limit=3] gives the three nearest players and @r[limit=3] gives three
            // random ones.
            if (kind == 'p') {
                class_243 at = source.method_9222();
                found.sort(Comparator.comparingDouble(e -> e.method_19538().method_1025(at)));
                found = new ArrayList<>(found.subList(0, Math.min(1, found.size())));
            } else if (kind == 'r' && !found.isEmpty()) {
                java.util.Collections.shuffle(found);
                found = new ArrayList<>(found.subList(0, 1));
            }
            if (limit > 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, limit));
            return found;
        }

        private static UUID parseUuid(String text) {
            try {
                return UUID.fromString(text);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Selector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw MISSING.createWithContext(reader);
            char kind = reader.read();
            if ("aprse".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
            }
            String name = null;
            class_2960 type = null;
            int limit = kind == 'p' || kind == 'r' || kind == 's' ? 1 : 0;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    int optionStart = reader.getCursor();
                    String key = reader.readUnquotedString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    // Only these three options exist here, and neither name nor type accepts a
                    // leading '!'. Minecraft accepts many more options and negates name and type
                    // with '!'.
                    switch (key) {
                        case "name" -> name = reader.readString();
                        // Any integer is taken here, and a limit of zero or below later means no
                        // limit. Minecraft rejects a limit below 1 while parsing.
                        case "limit" -> limit = reader.readInt();
                        case "type" -> {
                            int at = reader.getCursor();
                            while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                            type = class_2960.method_12829(reader.getString().substring(at, reader.getCursor()).trim());
                        }
                        default -> {
                            reader.setCursor(optionStart);
                            throw UNKNOWN_OPTION.createWithContext(reader, key);
                        }
                    }
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            selector = new Selector(kind, name, limit, type);
            if (kind == 'e' && !"minecraft:player".equals(String.valueOf(type))) {
                reader.setCursor(start);
                throw PLAYER_SELECTOR_HAS_ENTITIES.createWithContext(reader);
            }
        } else {
            int at = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String name = reader.getString().substring(at, reader.getCursor());
            if (name.isEmpty()) throw MISSING.createWithContext(reader);
            selector = new Selector((char) 0, name, 1, null);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@a", "@p", "@r", "@s"));
        if (context.getSource() instanceof class_2168 source && source.method_9211() != null) {
            for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                candidates.add(player.method_5477().getString());
            }
        }
        return class_2172.method_9265(candidates, builder);
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : context.getArgument(name, Selector.class).getEntities(context.getSource())) {
            if (e instanceof class_3222 player) players.add(player);
        }
        if (players.isEmpty()) throw PLAYER_NOT_FOUND.create();
        return players;
    }
}
