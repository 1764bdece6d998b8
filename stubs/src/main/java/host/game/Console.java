// Stand-in host (plays the game's chat line and input; not its code): runs commands and the host words a user acts through.
package host.game;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import host.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1661;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_47;
import net.minecraft.class_52;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

final class Console {
    static final String WORDS = "/<command>, hold <item> [count], gamemode <survival|creative>, tick [n], key <binding>, "
            + "screen, click <label>, press <x> <y> [button] | press <text>, drag <x1> <y1> <x2> <y2>, scroll <x> <y> <amount>, type <text>, hud, tooltip, use, inventory, select <hotbar slot>, craft <item> [count], loot <table>, spawn <entity> [noai], attack [#id], hurt [#id], status, turn <degrees>, cast <spell>, modmenu, hover <x> <y>, modifiers [ctrl] [shift] [alt], complete <partial command>, leave, join, quit, wear <group/slot>, tabs";
    /** Words acting as the player: one game tick passes after each (as after a command), as a player's actions are a tick apart. */
    static final java.util.Set<String> ACTS = java.util.Set.of("hold", "gamemode", "key", "click", "press", "drag", "scroll", "type",
            "use", "select", "craft", "attack", "turn", "cast", "wear");
    /** Keys a screen takes directly (GLFW codes). */
    private static final Map<String, Integer> SCREEN_KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259,
            "right", 262, "left", 263, "down", 264, "up", 265);
    /** Modifier keys a line can hold (the left ones' GLFW codes). */
    private static final Map<String, Integer> MODIFIERS = Map.of("ctrl", GLFW.GLFW_KEY_LEFT_CONTROL, "shift", GLFW.GLFW_KEY_LEFT_SHIFT,
            "alt", GLFW.GLFW_KEY_LEFT_ALT);

    private final Game game;
    private class_1297 spawned;
    /** Where the mouse is on the open screen, for every draw (-1,-1 until a hover). */
    private int mouseX = -1;
    private int mouseY = -1;

    Console(Game game) {
        this.game = game;
    }

    void run(String raw) {
        String line = raw.strip();
        if (!line.isEmpty() && !line.startsWith("#")) {
            boolean acts = line.startsWith("/") || ACTS.contains(line.split("\\s+", 2)[0].toLowerCase(Locale.ROOT));
            try {
                if (line.startsWith("/")) command(line);
                else word(raw.stripLeading()); // complete's partial command keeps its trailing space
                if (acts && game.joined) game.tick();
            } catch (Throwable t) {
                game.print("error: " + Log.reason(t));
                Log.error("console line '" + line + "' failed", t);
            }
            if (game.running) game.sync();
        }
        if (game.running) messages();
    }

    /** A command as the player (operator level 2): every feedback and error is printed. */
    private void command(String line) {
        game.server.method_3734().method_44252(source(), line);
    }

    private class_2168 source() {
        return new class_2168(game.server, game.world, game.player, game.player.method_19538(), Game.OP_LEVEL,
                Game.NAME, false, text -> game.print(show(text)), text -> game.print("error: " + show(text)));
    }

    /** What the command dispatcher suggests at the end of a partial command line, as chat asks when Tab is pressed. */
    private void complete(String partial) {
        var dispatcher = game.server.method_3734().method_9235();
        var parse = dispatcher.parse(partial.startsWith("/") ? partial.substring(1) : partial, source());
        var suggestions = dispatcher.getCompletionSuggestions(parse).join().getList();
        if (suggestions.isEmpty()) game.print("no suggestions");
        for (var suggestion : suggestions) game.print(suggestion.getText());
    }

    /** What both sides of the player received (chat and action bar). */
    private void messages() {
        for (class_1657 p : List.<class_1657>of(game.player, game.clientPlayer)) {
            for (class_2561 text : p.drainMessages()) game.print(show(text));
        }
    }

    private void word(String line) {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].strip() : "";
        switch (parts[0].toLowerCase(Locale.ROOT)) {
            case "hold" -> hold(arg);
            case "gamemode" -> gamemode(arg);
            case "tick" -> {
                int n = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                for (int i = 0; i < n; i++) game.tick();
            }
            case "key" -> held(arg, this::key);
            case "screen" -> screen();
            case "hud" -> hud();
            case "tooltip" -> tooltip();
            case "click" -> held(arg, this::click);
            case "press", "drag", "scroll" -> held(arg, a -> mouse(parts[0].toLowerCase(Locale.ROOT), a));
            case "hover" -> hover(arg);
            case "modifiers" -> modifiers(arg);
            case "complete" -> complete(parts.length > 1 ? parts[1] : "");
            case "type" -> type(parts.length > 1 ? parts[1] : "");
            case "use" -> use();
            case "inventory" -> inventory();
            case "select" -> select(arg);
            case "craft" -> craft(arg);
            case "loot" -> loot(arg);
            case "spawn" -> spawn(arg);
            case "attack" -> attack(arg);
            case "hurt" -> hurt(arg);
            case "status" -> status();
            case "turn" -> turn(arg);
            case "cast" -> cast(arg);
            case "modmenu" -> modMenu();
            case "leave" -> {
                if (game.joined) game.leave();
                game.print("left the world");
            }
            case "join" -> {
                if (!game.joined) game.join();
                game.print("joined the world");
            }
            case "quit" -> game.close();
            case "help" -> game.print("words: " + WORDS);
            case "wear" -> wear(arg);
            case "tabs" -> tabs();
            default -> game.print("error: unknown word '" + parts[0] + "'; words: " + WORDS);
        }
    }

    // ---- the player ----

    private void hold(String arg) {
        class_1799 stack = stack(arg);
        if (stack == null) return;
        game.player.method_6122(class_1268.field_5808, stack);
        game.print("holding " + stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909()));
    }

    /** The stack {@code <item> [count]} names, its count at most the item's max stack size as a slot holds; null (said) if no such item. */
    private class_1799 stack(String arg) {
        String[] a = arg.split("\\s+");
        class_2960 id = class_2960.method_12829(a[0]);
        if (arg.isEmpty() || id == null || !class_7923.field_41178.method_10250(id)) {
            game.print("error: unknown item '" + arg + "'");
            return null;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), 1);
        stack.method_7939(Math.min(a.length > 1 ? Integer.parseInt(a[1]) : 1, stack.method_7914()));
        return stack;
    }

    private void gamemode(String mode) {
        String m = mode.toLowerCase(Locale.ROOT);
        if (!List.of("survival", "creative", "adventure", "spectator").contains(m)) {
            game.print("error: unknown game mode '" + mode + "'");
        } else if (game.player.changeGameMode(m)) {
            game.print(show(class_2561.method_43469("commands.gamemode.success.self", class_2561.method_43471("gameMode." + m))));
        } else {
            game.print("already in " + m);
        }
    }

    /** The player's non-empty inventory slots (server side): slot, count, item id and shown name. */
    private void inventory() {
        class_1661 inventory = game.player.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                game.print("slot " + i + ": " + stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909())
                        + " \"" + show(stack.method_7964()) + "\"");
            }
        }
    }

    /** Uses the held item as the game does: the client's pass, then the server's. */
    private void use() {
        class_1799 held = game.player.method_6047();
        if (held.method_7960()) {
            game.print("error: nothing held");
            return;
        }
        String id = String.valueOf(class_7923.field_41178.method_10221(held.method_7909()));
        class_1799 clientHeld = game.clientPlayer.method_6047();
        if (!clientHeld.method_7960()) {
            class_1271<class_1799> r = clientHeld.method_7909().method_7836(game.clientWorld, game.clientPlayer, class_1268.field_5808);
            if (r.method_5466() != clientHeld) game.clientPlayer.method_6122(class_1268.field_5808, r.method_5466());
        }
        class_1271<class_1799> result = held.method_7909().method_7836(game.world, game.player, class_1268.field_5808);
        if (result.method_5466() != held) game.player.method_6122(class_1268.field_5808, result.method_5466());
        game.print("used " + id + ": " + name(result.method_5467()));
    }

    /** Selects a hotbar slot (0-8) as the main hand, as the number keys do. */
    private void select(String arg) {
        if (!arg.matches("[0-8]")) {
            game.print("error: hotbar slot must be 0-8, not '" + arg + "'");
            return;
        }
        // Only the server player's selected slot changes here. In the game, the number key sets
        // the client's slot, and the server learns of it through a packet.
        game.player.method_31548().field_7545 = Integer.parseInt(arg);
        game.print("selected hotbar slot " + arg);
    }

    /** Crafts an item as the crafting result slot does (its craft hooks run), and puts it in the main hand. */
    private void craft(String arg) {
        class_1799 stack = stack(arg);
        if (stack == null) return;
        // Only the stack's craft hook runs here. No recipe is matched and no ingredients are used
        // up, unlike the game's crafting result slot, which consumes the grid's inputs when the
        // result is taken.
        stack.method_7982(game.world, game.player, stack.method_7947());
        game.player.method_6122(class_1268.field_5808, stack);
        game.print("crafted " + stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909()));
    }

    /** Rolls a loot table as a container the player opens (origin at the player) and prints every stack it gives. */
    private void loot(String arg) {
        class_2960 id = class_2960.method_12829(arg);
        class_52 table = arg.isEmpty() || id == null ? null : game.server.getLootTable(id);
        if (table == null) {
            game.print("error: unknown loot table '" + arg + "'");
            return;
        }
        class_47 context = new class_47(game.world, game.world.method_8409())
                .put(class_181.field_1226, game.player).put(class_181.field_24424, game.player.method_19538());
        List<class_1799> stacks = table.generateLoot(context);
        game.print("loot " + id + ": " + stacks.size() + " stacks");
        stacks(stacks);
    }

    /** Each stack on a line: count and item, shown name and components. */
    private void stacks(List<class_1799> stacks) {
        for (class_1799 stack : stacks) game.print("  " + stack + " \"" + show(stack.method_7964()) + "\" " + stack.method_57380());
    }

    private static String name(class_1269 result) {
        return switch (result) {
            case field_5812 -> "SUCCESS";
            case field_52422 -> "SUCCESS_NO_ITEM_USED";
            case field_21466 -> "CONSUME";
            case field_21467 -> "CONSUME_PARTIAL";
            case field_5811 -> "PASS";
            case field_5814 -> "FAIL";
        };
    }

    /**
     * Spawns an entity two blocks in front of the player, on the server and as the client's copy;
     * {@code noai} after the id spawns a mob with its AI off (as the game's NoAI tag does).
     */
    private void spawn(String line) {
        String[] words = line.split("\\s+");
        String arg = words[0];
        boolean noAi = words.length > 1 && words[1].equalsIgnoreCase("noai");
        class_2960 id = class_2960.method_12829(arg);
        if (arg.isEmpty() || id == null || !class_7923.field_41177.method_10250(id) || (words.length > 1 && !noAi)) {
            game.print("error: unknown entity '" + line + "'");
            return;
        }
        class_1299<?> type = class_7923.field_41177.method_10223(id);
        class_1297 real = type.method_5883(game.world);
        if (real == null) {
            game.print("error: " + id + " can't be spawned");
            return;
        }
        if (noAi && real instanceof net.minecraft.class_1308 mob) mob.setAiDisabled(true);
        double yaw = Math.toRadians(game.player.method_36454());
        real.method_5808(game.player.method_23317() - Math.sin(yaw) * 2, game.player.method_23318(),
                game.player.method_23321() + Math.cos(yaw) * 2, game.player.method_36454() + 180F, 0F);
        if (!game.spawn(real, type.method_5883(game.clientWorld))) {
            game.print("error: " + id + " was not added to the world");
            return;
        }
        spawned = real;
        game.print("spawned " + id + " #" + real.method_5628() + health(real));
    }

    /**
     * Attacks the last spawned entity (or the one with the given network id) as the player does:
     * aims at it, presses the attack key for one tick, then ticks on while a Better Combat swing is
     * still winding up.
     */
    private void attack(String arg) {
        class_1297 target = spawned;
        if (!arg.isEmpty()) {
            target = arg.matches("#?\\d+") ? game.world.method_8469(Integer.parseInt(arg.replace("#", ""))) : null;
            if (target == null || target == game.player) {
                game.print("error: no entity #" + arg.replace("#", "") + " to attack");
                return;
            }
        }
        if (target == null || target.method_31481()) {
            game.print("error: nothing spawned to attack");
            return;
        }
        aim(target);
        String before = health(target);
        // The target is set directly here, so whatever the crosshair would hit is ignored. In the
        // game, the client works out this entity each frame by a ray cast from the camera.
        game.client.targetedEntity = game.copyOf(target);
        class_304 key = game.client.field_1690.attackKey;
        key.press();
        game.tick();
        key.setPressed(false);
        MinecraftClient_BetterCombat swing = (MinecraftClient_BetterCombat) (Object) game.client;
        for (int i = 0; i < 200 && swing.getUpswingTicks() > 0; i++) game.tick();
        game.client.targetedEntity = null;
        game.print("attacked " + class_7923.field_41177.method_10221(target.method_5864()) + " #" + target.method_5628() + ":"
                + before + " ->" + health(target) + (target.method_31481() ? " (removed)" : ""));
    }

    /**
     * The last spawned mob (or the one with the given network id) hits the player with its melee
     * attack, as its attack goal does: it swings and tries the attack, the mob being the attacker.
     */
    private void hurt(String arg) {
        class_1297 attacker = arg.isEmpty() ? spawned
                : arg.matches("#?\\d+") ? game.world.method_8469(Integer.parseInt(arg.replace("#", ""))) : null;
        if (!(attacker instanceof net.minecraft.class_1308 mob) || attacker.method_31481()) {
            game.print("error: no mob " + (arg.isEmpty() ? "spawned" : "#" + arg.replace("#", "")) + " to hurt the player");
            return;
        }
        String before = health(game.player);
        mob.swingHand(class_1268.field_5808);
        boolean hit = mob.method_6121(game.player);
        game.print(class_7923.field_41177.method_10221(mob.method_5864()) + " #" + mob.method_5628() + " hit player:" + before
                + " ->" + health(game.player) + (hit ? "" : " (refused)"));
    }

    /**
     * The player's state and that of every other entity in the server world (the last spawned one
     * too, once removed): health, absorption, fire, status effects and distance from the player.
     */
    private void status() {
        game.print("player" + state(game.player));
        List<class_1297> others = new ArrayList<>();
        for (class_1297 e : game.world.method_27909()) if (e != game.player) others.add(e);
        if (spawned != null && !others.contains(spawned)) others.add(spawned);
        for (class_1297 e : others) {
            game.print(class_7923.field_41177.method_10221(e.method_5864()) + " #" + e.method_5628() + state(e)
                    + String.format(Locale.ROOT, " at %.1f", Math.sqrt(e.method_5858(game.player)))
                    + (e.method_31481() ? " (removed)" : ""));
        }
    }

    private static String state(class_1297 entity) {
        StringBuilder b = new StringBuilder(health(entity));
        if (entity instanceof class_1309 living && living.method_6067() > 0) b.append(" absorption ").append(living.method_6067());
        if (entity.method_20802() > 0) b.append(" fire ").append(entity.method_20802());
        if (entity instanceof class_1309 living) {
            for (net.minecraft.class_1293 effect : List.copyOf(living.getStatusEffects())) {
                b.append(" effect ").append(effect.method_5579().method_55840()).append(' ').append(effect.method_5578())
                        .append(" (").append(effect.method_5584()).append("t)");
            }
        }
        return b.toString();
    }

    /**
     * Casts a spell as Spell Engine's cast key does: the client asks whether the cast may start,
     * then the server releases it at the spell's targets (those it finds itself, else the last
     * spawned entity).
     */
    private void cast(String arg) {
        class_2960 id = class_2960.method_12829(arg);
        var spells = net.spell_engine.api.spell.registry.SpellRegistry.from(game.world);
        var spell = id == null ? null : spells.method_55841(id).orElse(null);
        if (spell == null) {
            game.print("error: unknown spell '" + arg + "'");
            return;
        }
        if (!net.spell_engine.internals.casting.SpellCast.attempt(game.clientPlayer, spell).isSuccess()) {
            game.print("cast " + id + ": refused");
            return;
        }
        var previous = spawned == null || spawned.method_31481()
                ? net.spell_engine.internals.target.SpellTarget.SearchResult.empty()
                : net.spell_engine.internals.target.SpellTarget.SearchResult.of(spawned);
        var targets = net.spell_engine.internals.target.SpellTarget.findTargets(game.player, spell, previous, true);
        boolean delivered = net.spell_engine.internals.casting.SpellCast.release(game.player, spell, targets);
        game.print("cast " + id + ": " + (delivered ? "delivered" : "not delivered"));
    }

    /** Turns the player (both sides) by the given degrees of yaw, as moving the mouse sideways does. */
    private void turn(String arg) {
        float by;
        try {
            by = Float.parseFloat(arg);
        } catch (NumberFormatException e) {
            game.print("error: not a number of degrees '" + arg + "'");
            return;
        }
        class_1657 p = game.player;
        float yaw = class_3532.method_15393(p.method_36454() + by);
        for (class_1657 side : List.<class_1657>of(game.player, game.clientPlayer)) {
            side.method_5808(p.method_23317(), p.method_23318(), p.method_23321(), yaw, p.method_36455());
        }
        game.print("facing " + yaw);
    }

    /** Walks up to the target (two blocks off) and faces it, on both sides. */
    private void aim(class_1297 target) {
        class_1657 p = game.player;
        double dx = target.method_23317() - p.method_23317();
        double dz = target.method_23321() - p.method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The player is moved straight to two blocks from the target and faces it, while the
        // game's player has to walk and turn there over ticks.
        double step = distance > 2.0 ? (distance - 2.0) / distance : 0.0;
        float yaw = distance < 1.0E-6 ? p.method_36454() : (float) Math.toDegrees(Math.atan2(-dx, dz));
        double x = p.method_23317() + dx * step;
        double y = p.method_23318();
        double z = p.method_23321() + dz * step;
        for (class_1657 side : List.<class_1657>of(game.player, game.clientPlayer)) side.method_5808(x, y, z, yaw, 0F);
    }

    private static String health(class_1297 entity) {
        return entity instanceof class_1309 living ? " health " + living.method_6032() : "";
    }

    /**
     * Puts the held stack into the player's Trinkets slot {@code group/slot} (its first empty index, else
     * swapping with index 0), as dropping it there on the trinket screen does; the client's slot gets a copy.
     */
    private void wear(String arg) {
        String[] a = arg.split("/", 2);
        var groups = dev.emi.trinkets.api.TrinketsApi.getTrinketComponent(game.player).orElseThrow().getInventory();
        var slot = a.length < 2 || !groups.containsKey(a[0]) ? null : groups.get(a[0]).get(a[1]);
        if (slot == null) {
            List<String> all = new ArrayList<>();
            groups.forEach((group, slots) -> slots.keySet().forEach(name -> all.add(group + "/" + name)));
            game.print("error: no trinket slot '" + arg + "'; slots: " + String.join(", ", all));
            return;
        }
        class_1799 held = game.player.method_6047();
        if (held.method_7960()) {
            game.print("error: nothing held");
            return;
        }
        int index = 0;
        for (int i = slot.method_5439() - 1; i >= 0; i--) if (slot.method_5438(i).method_7960()) index = i;
        class_1799 before = slot.method_5438(index);
        slot.method_5447(index, held);
        game.player.method_6122(class_1268.field_5808, before);
        dev.emi.trinkets.api.TrinketsApi.getTrinketComponent(game.clientPlayer).orElseThrow().getInventory().get(a[0]).get(a[1])
                .method_5447(index, held.method_7972());
        game.print("wearing " + held + " in " + arg + (before.method_7960() ? "" : ", holding " + before));
    }

    /** Every creative tab: its id, name and icon, and the stacks its collector adds, as the creative inventory shows them. */
    private void tabs() {
        for (class_1761 tab : class_7923.field_44687) {
            List<class_1799> stacks = tab.displayStacks(new class_1761.class_8128(false, game.clientWorld.method_30349()));
            game.print("tab " + class_7923.field_44687.method_10221(tab) + " \"" + show(tab.getDisplayName()) + "\" icon "
                    + tab.getIcon() + ": " + stacks.size() + " stacks");
            stacks(stacks);
        }
    }

    // ---- client input ----

    /**
     * Holds the modifier keys {@code arg} starts with ({@code ctrl+shift+S}) while the word runs on the rest,
     * then lets go of them (those the modifiers word holds stay held).
     */
    private void held(String arg, java.util.function.Consumer<String> word) {
        java.util.Set<Integer> before = java.util.Set.copyOf(class_3675.HELD);
        String rest = arg;
        for (int plus; (plus = rest.indexOf('+')) > 0 && MODIFIERS.containsKey(rest.substring(0, plus).toLowerCase(Locale.ROOT));
                rest = rest.substring(plus + 1)) {
            class_3675.HELD.add(MODIFIERS.get(rest.substring(0, plus).toLowerCase(Locale.ROOT)));
        }
        try {
            word.accept(rest);
        } finally {
            class_3675.HELD.retainAll(before);
        }
    }

    /** Holds the named modifier keys for the following lines; none named lets go of them. */
    private void modifiers(String arg) {
        List<String> names = arg.isEmpty() ? List.of() : List.of(arg.toLowerCase(Locale.ROOT).split("[\\s+]+"));
        if (!MODIFIERS.keySet().containsAll(names)) {
            game.print("error: modifiers are ctrl, shift and alt, not '" + arg + "'");
            return;
        }
        class_3675.HELD.clear();
        for (String name : names) class_3675.HELD.add(MODIFIERS.get(name));
        game.print(names.isEmpty() ? "no modifiers held" : "holding " + String.join("+", names));
    }

    /**
     * Presses a key: with a screen open, a screen key (or any letter or digit while a modifier is held) goes to it
     * with the held modifiers' bits; else the key binding (by translation key, bound key or name) is pressed for a client tick.
     */
    private void key(String name) {
        class_437 screen = game.client.field_1755;
        Integer code = SCREEN_KEYS.get(name.toLowerCase(Locale.ROOT));
        int mods = (class_437.method_25442() ? GLFW.GLFW_MOD_SHIFT : 0) | (class_437.method_25441() ? GLFW.GLFW_MOD_CONTROL : 0)
                | (class_437.method_25443() ? GLFW.GLFW_MOD_ALT : 0);
        if (code == null && mods != 0 && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            code = (int) Character.toUpperCase(name.charAt(0));
        }
        if (screen != null && code != null) {
            // Only the press reaches the screen: no release follows, and the scan code is always
            // 0. The game passes the key's own scan code and sends a release when the key is let
            // go.
            screen.method_25404(code, 0, mods);
            return;
        }
        class_304 binding = binding(name);
        if (binding == null) {
            List<String> all = new ArrayList<>();
            for (class_304 b : class_304.all()) all.add(b.getTranslationKey() + " (" + b.getBoundKey() + ")");
            game.print("error: no key binding '" + name + "'; bindings: " + String.join(", ", all));
            return;
        }
        binding.press();
        game.clientTick();
        binding.setPressed(false);
    }

    private static class_304 binding(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (class_304 b : class_304.all()) if (b.getTranslationKey().equals(name)) return b;
        for (class_304 b : class_304.all()) {
            String bound = b.getBoundKey().getTranslationKey();
            if (bound.equals(name) || bound.equals("key.keyboard." + lower)) return b;
        }
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            int code = Character.toUpperCase(name.charAt(0));
            for (class_304 b : class_304.all()) if (b.getBoundKey().method_1444() == code) return b;
        }
        for (class_304 b : class_304.all()) if (!name.isEmpty() && b.getTranslationKey().endsWith("." + name)) return b;
        return null;
    }

    private void modMenu() {
        for (ModMenuApi api : game.mods.modMenu()) {
            ConfigScreenFactory<?> factory = api.getModConfigScreenFactory();
            class_437 screen = factory == null ? null : factory.create(game.client.field_1755);
            if (screen != null) game.client.method_1507(screen);
        }
        screen();
    }

    /** The open screen: its title, the texts it draws, and its widgets with their labels. */
    private void screen() {
        class_437 screen = game.client.field_1755;
        if (screen == null) {
            game.print("no screen open");
            return;
        }
        game.print("screen " + screen.getClass().getSimpleName() + " \"" + show(screen.method_25440()) + "\"");
        class_332 context = new class_332(game.client);
        try {
            screen.method_25394(context, mouseX, mouseY, 0F);
        } catch (RuntimeException e) {
            game.print("error: drawing failed: " + Log.reason(e));
            Log.error("drawing " + screen.getClass().getName() + " failed", e);
        }
        for (String text : context.texts()) game.print("  " + text);
        widgets(screen, "  ");
    }

    /** One frame of the in-game HUD (the HUD render callbacks): the texts and items it draws. */
    private void hud() {
        class_332 context = new class_332(game.client);
        HudRenderCallback.EVENT.invoker().onHudRender(context, game.client.method_60646());
        drawn(context);
    }

    /** The held item's tooltip, drawn as the game draws it on hover. */
    private void tooltip() {
        class_1799 held = game.clientPlayer.method_6047();
        if (held.method_7960()) {
            game.print("error: nothing held");
            return;
        }
        class_332 context = new class_332(game.client);
        context.method_51446(game.client.field_1772, held, 0, 0);
        drawn(context);
    }

    private void drawn(class_332 context) {
        for (String line : context.log()) {
            if (line.startsWith("text") || line.startsWith("item") || line.startsWith("tooltip") || line.startsWith("end tooltip")) {
                game.print("  " + line);
            }
        }
    }

    private void widgets(class_4069 parent, String indent) {
        for (class_364 child : List.copyOf(parent.method_25396())) {
            if (child instanceof class_339 w) {
                String kind = w instanceof class_342 ? "field" : w.getClass().getSimpleName();
                game.print(indent + kind + " \"" + show(w.method_25369()) + "\""
                        + (w instanceof class_342 f ? " = \"" + f.method_1882() + "\"" : "")
                        + (w.field_22763 ? "" : " (inactive)") + (w.field_22764 ? "" : " (hidden)")
                        + (w.method_25370() ? " (focused)" : ""));
            } else {
                game.print(indent + child.getClass().getSimpleName());
            }
            if (child instanceof class_4069 nested) widgets(nested, indent + "  ");
        }
    }

    /** Clicks a visible widget by its label (exact, else the only one containing it), at its centre. */
    private void click(String label) {
        class_437 screen = game.client.field_1755;
        if (screen == null) {
            game.print("error: no screen open");
            return;
        }
        // The game draws a frame between inputs; widgets a screen shows or moves while drawing are placed.
        screen.method_25394(new class_332(game.client), mouseX, mouseY, 0F);
        List<class_339> exact = new ArrayList<>();
        List<class_339> partial = new ArrayList<>();
        find(screen, label.toLowerCase(Locale.ROOT), exact, partial);
        List<class_339> found = exact.isEmpty() ? partial : exact;
        if (found.size() != 1) {
            game.print("error: " + (found.isEmpty() ? "no" : found.size()) + " widgets labelled '" + label + "'");
            return;
        }
        class_339 w = found.get(0);
        if (!w.field_22763) {
            game.print("error: '" + label + "' is inactive");
            return;
        }
        double x = w.method_46426() + w.method_25368() / 2.0;
        double y = w.method_46427() + w.method_25364() / 2.0;
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    private static void find(class_4069 parent, String label, List<class_339> exact, List<class_339> partial) {
        for (class_364 child : parent.method_25396()) {
            if (child instanceof class_339 w && w.field_22764) {
                String shown = show(w.method_25369()).toLowerCase(Locale.ROOT);
                String plain = w.method_25369().getString().toLowerCase(Locale.ROOT);
                if (shown.equals(label) || plain.equals(label)) exact.add(w);
                else if (shown.contains(label) || plain.contains(label)) partial.add(w);
            }
            if (child instanceof class_4069 nested) find(nested, label, exact, partial);
        }
    }

    /**
     * The mouse on the open screen where no widget is (list rows, drawn buttons): {@code press} clicks at a
     * point, or on the middle of the drawn, unclipped text equal to (else the first containing) the given words; {@code drag} holds the left
     * button from one point to another; {@code scroll} turns the wheel at a point.
     */
    private void mouse(String word, String arg) {
        class_437 screen = game.client.field_1755;
        if (screen == null) {
            game.print("error: no screen open");
            return;
        }
        String[] a = arg.split("\\s+");
        boolean numbers = a.length >= 2 && a[0].matches("-?\\d+(\\.\\d+)?") && a[1].matches("-?\\d+(\\.\\d+)?");
        if (word.equals("press") && !numbers && !arg.isEmpty()) {
            class_332 context = new class_332(game.client);
            screen.method_25394(context, mouseX, mouseY, 0F);
            a = new String[0];
            for (String line : context.texts()) { // an exact text first, else the first containing the words
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("text @(-?\\d+),(-?\\d+) #\\w+ \"(.*)\"").matcher(line);
                if (m.matches() && m.group(3).contains(arg) && (a.length == 0 || m.group(3).equals(arg))) {
                    int middle = Integer.parseInt(m.group(1)) + game.client.field_1772.method_1727(m.group(3)) / 2;
                    a = new String[] {String.valueOf(middle), String.valueOf(Integer.parseInt(m.group(2)) + 4)};
                    if (m.group(3).equals(arg)) break;
                }
            }
            if (a.length == 0) {
                game.print("error: no drawn text '" + arg + "'");
                return;
            }
        } else if (!numbers || (word.equals("drag") && a.length < 4) || (word.equals("scroll") && a.length < 3)) {
            game.print("error: " + word + " needs " + (word.equals("drag") ? "<x1> <y1> <x2> <y2>" : word.equals("scroll") ? "<x> <y> <amount>" : "<x> <y> [button] or a drawn text"));
            return;
        }
        double x = Double.parseDouble(a[0]);
        double y = Double.parseDouble(a[1]);
        switch (word) {
            case "press" -> {
                int button = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                screen.method_25402(x, y, button);
                screen.method_25406(x, y, button);
            }
            case "drag" -> {
                double toX = Double.parseDouble(a[2]);
                double toY = Double.parseDouble(a[3]);
                screen.method_25402(x, y, 0);
                // The whole drag arrives as one move with the full distance as its delta. The game
                // sends a drag for each cursor movement while the button is held.
                screen.method_25403(toX, toY, 0, toX - x, toY - y);
                screen.method_25406(toX, toY, 0);
            }
            default -> screen.method_25401(x, y, 0, Double.parseDouble(a[2]));
        }
    }

    /** Moves the mouse to a point on the open screen, for the following draws and presses; a frame is drawn there. */
    private void hover(String arg) {
        String[] a = arg.split("\\s+");
        if (a.length != 2 || !a[0].matches("-?\\d+") || !a[1].matches("-?\\d+")) {
            game.print("error: hover needs <x> <y>");
            return;
        }
        mouseX = Integer.parseInt(a[0]);
        mouseY = Integer.parseInt(a[1]);
        class_437 screen = game.client.field_1755;
        if (screen != null) screen.method_25394(new class_332(game.client), mouseX, mouseY, 0F);
        game.print("mouse at " + mouseX + "," + mouseY);
    }

    /** Types into the focused element, one character at a time. */
    private void type(String text) {
        class_437 screen = game.client.field_1755;
        if (screen == null || screen.method_25399() == null) {
            game.print("error: nothing focused to type into");
            return;
        }
        // Each character goes to the screen with modifier bits of 0, even while the modifiers word
        // holds keys, whereas the game passes the modifiers that are held.
        for (char c : text.toCharArray()) screen.method_25400(c, 0);
    }

    // ---- text ----

    /** A text as a line: a translatable one as its key with its arguments in brackets, then its siblings. */
    static String show(class_2561 text) {
        StringBuilder b = new StringBuilder();
        append(b, text);
        return b.toString();
    }

    private static void append(StringBuilder b, class_2561 text) {
        if (text.method_10851() instanceof class_2588 t) {
            b.append(t.method_11022());
            Object[] args = t.method_11023();
            if (args.length > 0) {
                b.append('[');
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) b.append(", ");
                    if (args[i] instanceof class_2561 a) append(b, a);
                    else b.append(args[i]);
                }
                b.append(']');
            }
        } else {
            b.append(text.method_10851().asString());
        }
        for (class_2561 sibling : text.method_10855()) append(b, sibling);
    }
}
