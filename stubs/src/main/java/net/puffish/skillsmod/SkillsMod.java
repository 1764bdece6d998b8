// Stand-in for Pufferfish's Skills' start: its skill trees from the data pack and a command in place of its skills screen; not that mod's code.
package net.puffish.skillsmod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.registry.ReloadListenerRegistry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonArray;
import net.puffish.skillsmod.api.json.JsonPath;
import net.puffish.skillsmod.config.skill.SkillRewardConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the skill trees of data/<ns>/puffish_skills/<tree>.json (category <ns>:<tree>) on start and on reload:
 * {"unlocked_by_default": true, "experience": false, "skills": {"<skill>": {"rewards": [{"type": ..., "data": ...}]}}}.
 * /puffish_skills skills unlock <players> <category> <skill> and reset <players> <category> do what its screen does.
 */
public final class SkillsMod {
    private static final Logger LOGGER = LoggerFactory.getLogger(SkillsAPI.MOD_ID);
    private static final String FOLDER = "puffish_skills";
    private static MinecraftServer server;
    /** The files last read; built into categories once the server runs. */
    private static Map<class_2960, JsonElement> files = Map.of();

    private SkillsMod() {}

    /** The host calls this with the main entrypoints. */
    public static void init() {
        // One JSON file per tree is read from the puffish_skills folder, whereas Pufferfish's
        // Skills spreads each category over several files in its own folder (category,
        // definitions, skills, connections, experience).
        ReloadListenerRegistry.register(class_3264.field_14190, new class_4309(new Gson(), FOLDER) {
            @Override
            protected void method_18788(Map<class_2960, JsonElement> read, class_3300 manager, class_3695 profiler) {
                files = read;
                if (server != null) build();
            }
        }, class_2960.method_60655(SkillsAPI.MOD_ID, "categories"));
        LifecycleEvent.SERVER_STARTED.register(started -> {
            server = started;
            build();
        });
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> register(dispatcher));
    }

    private static void build() {
        ConfigContext context = () -> server;
        Map<class_2960, Category> loaded = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                JsonObject tree = json.getAsJsonObject();
                Category category = new Category(id, tree.has("experience") && tree.get("experience").getAsBoolean(),
                        !tree.has("unlocked_by_default") || tree.get("unlocked_by_default").getAsBoolean());
                JsonObject skills = tree.getAsJsonObject("skills");
                for (String skill : skills.keySet()) {
                    JsonObject config = skills.getAsJsonObject(skill);
                    JsonPath at = JsonPath.ROOT.thenObject("skills").thenObject(skill).thenObject("rewards");
                    List<SkillRewardConfig> rewards = new ArrayList<>();
                    if (config.has("rewards")) {
                        new JsonArray(config.getAsJsonArray("rewards"), at).stream()
                                .forEach(reward -> SkillRewardConfig.parse(reward, context).ifSuccess(rewards::add)
                                        .ifFailure(problem -> LOGGER.error("Skill tree {}: {}", id, problem)));
                    }
                    category.addSkill(skill, rewards);
                }
                loaded.put(id, category);
            } catch (RuntimeException e) {
                LOGGER.error("Invalid skill tree {}: {}", id, e.getMessage());
            }
        });
        SkillsAPI.load(loaded, server);
        LOGGER.info("Skill trees: {}", loaded.keySet());
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247(SkillsAPI.MOD_ID).requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("skills")
                        .then(class_2170.method_9247("unlock")
                                .then(class_2170.method_9244("players", class_2186.method_9308())
                                        .then(class_2170.method_9244("category", class_2232.method_9441())
                                                .then(class_2170.method_9244("skill", StringArgumentType.word())
                                                        .executes(SkillsMod::unlock)))))
                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9244("players", class_2186.method_9308())
                                        .then(class_2170.method_9244("category", class_2232.method_9441())
                                                .executes(SkillsMod::reset))))));
    }

    /** Unlocks a skill for each player, as buying it on the skills screen does. */
    private static int unlock(CommandContext<class_2168> context) throws CommandSyntaxException {
        Category category = category(context);
        if (category == null) return 0;
        String skill = StringArgumentType.getString(context, "skill");
        int unlocked = 0;
        for (class_3222 player : class_2186.method_9312(context, "players")) {
            String what = " skill " + skill + " of " + category.getId() + " for " + player.method_7334().getName();
            if (category.unlockSkill(player, skill)) {
                unlocked++;
                context.getSource().method_9226(() -> class_2561.method_43470("Unlocked" + what), true);
            } else {
                context.getSource().method_9213(class_2561.method_43470("Cannot unlock" + what));
            }
        }
        return unlocked;
    }

    /** Takes back every skill of the category from each player, as the screen's reset does. */
    private static int reset(CommandContext<class_2168> context) throws CommandSyntaxException {
        Category category = category(context);
        if (category == null) return 0;
        var players = class_2186.method_9312(context, "players");
        for (class_3222 player : players) {
            category.resetSkills(player);
            context.getSource().method_9226(() -> class_2561.method_43470("Reset the skills of " + category.getId()
                    + " for " + player.method_7334().getName()), true);
        }
        return players.size();
    }

    private static Category category(CommandContext<class_2168> context) {
        class_2960 id = class_2232.method_9443(context, "category");
        Optional<Category> category = SkillsAPI.getCategory(id);
        if (category.isEmpty()) context.getSource().method_9213(class_2561.method_43470("No skill category " + id));
        return category.orElse(null);
    }
}
