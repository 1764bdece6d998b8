// Stand-in for Minecraft's ClientPlayerEntity (class_746); not Mojang's code. The local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    private int permissionLevel;

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** The permission level the server reported for this player. */
    public void setClientPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    @Override
    public int getPermissionLevel() { return permissionLevel; }
}
