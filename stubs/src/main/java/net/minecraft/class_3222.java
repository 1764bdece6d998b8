// Stand-in for Minecraft's ServerPlayerEntity (class_3222); not Mojang's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

/** The server's player: its server, network handler, advancements, game mode and permission level. */
public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private final class_2985 advancementTracker = new class_2985();
    private String gameMode = "survival";
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0.0F, profile);
        this.field_13995 = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    public class_2985 method_14236() {
        return advancementTracker;
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** Switches to "survival", "creative", "adventure" or "spectator", setting the abilities that go with it. */
    public boolean changeGameMode(String mode) {
        if (!mode.equals("survival") && !mode.equals("creative") && !mode.equals("adventure") && !mode.equals("spectator")) {
            return false;
        }
        if (mode.equals(gameMode)) return false;
        this.gameMode = mode;
        class_1656 abilities = method_31549();
        boolean creative = mode.equals("creative");
        boolean spectator = mode.equals("spectator");
        abilities.field_7477 = creative;
        abilities.invulnerable = creative || spectator;
        abilities.allowFlying = creative || spectator;
        // Switching to creative clears flying here; Minecraft's game modes leave the flying state
        // as it was when entering creative.
        abilities.flying = spectator;
        abilities.allowModifyWorld = !mode.equals("adventure") && !spectator;
        return true;
    }

    @Override
    public boolean method_7325() {
        return gameMode.equals("spectator");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Saved as the mode's name; Minecraft stores the mode's numeric id, so the two formats
        // don't read each other.
        nbt.method_10582("playerGameType", gameMode);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("playerGameType")) changeGameMode(nbt.method_10558("playerGameType"));
    }
}
