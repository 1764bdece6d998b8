// Stand-in for Minecraft's ServerCommandSource (class_2168); not Mojang's code.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** Who runs a command, where, at which permission level; feedback and errors go to the given consumers. */
public class class_2168 implements class_8839<class_2168> {
    public static final SimpleCommandExceptionType REQUIRES_PLAYER_EXCEPTION =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final class_243 position;
    private final int level;
    private final String name;
    private final boolean silent;
    private final Consumer<class_2561> feedback;
    private final Consumer<class_2561> errors;

    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, class_243 position, int level,
            String name, boolean silent, Consumer<class_2561> feedback, Consumer<class_2561> errors) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.name = name;
        this.silent = silent;
        this.feedback = feedback == null ? t -> {} : feedback;
        this.errors = errors == null ? this.feedback : errors;
    }

    /** A source for an entity: its world and position, feedback and errors both to {@code out}. */
    public class_2168(MinecraftServer server, class_1297 entity, int level, Consumer<class_2561> out) {
        this(server, (class_3218) entity.method_37908(), entity, entity.method_19538(), level,
                entity.method_5477().getString(), false, out, out);
    }

    private class_2168 with(int level, boolean silent) {
        return new class_2168(server, world, entity, position, level, name, silent, feedback, errors);
    }

    public class_2168 method_9206(int level) {
        return level == this.level ? this : with(level, silent);
    }

    public class_2168 method_9217() {
        return silent ? this : with(level, true);
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public class_243 method_9222() {
        return position;
    }

    public String method_9214() {
        return name;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw REQUIRES_PLAYER_EXCEPTION.create();
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    /**
     * broadcastToOps is ignored in this stub, and feedback goes only to this source. In Minecraft,
     * when the flag is true, the message is also sent to operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        if (!silent) feedback.accept(message.get());
    }

    public void method_9213(class_2561 message) {
        if (!silent) errors.accept(message);
    }
}
