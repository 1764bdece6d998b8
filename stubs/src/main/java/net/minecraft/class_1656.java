// Stand-in for Minecraft's PlayerAbilities (class_1656); not Mojang's code.
package net.minecraft;

/** What a player may do, set by its game mode. */
public class class_1656 {
    public boolean invulnerable;
    public boolean flying;
    public boolean allowFlying;
    public boolean field_7477;
    public boolean allowModifyWorld = true;

    public void writeNbt(class_2487 nbt) {
        class_2487 abilities = new class_2487();
        abilities.method_10556("invulnerable", invulnerable);
        abilities.method_10556("flying", flying);
        abilities.method_10556("mayfly", allowFlying);
        abilities.method_10556("instabuild", field_7477);
        // No flySpeed or walkSpeed entries are written or read here, though Minecraft's abilities
        // tag holds both.
        abilities.method_10556("mayBuild", allowModifyWorld);
        nbt.method_10566("abilities", abilities);
    }

    public void readNbt(class_2487 nbt) {
        if (!nbt.method_10545("abilities")) return;
        class_2487 abilities = nbt.method_10562("abilities");
        invulnerable = abilities.method_10577("invulnerable");
        flying = abilities.method_10577("flying");
        allowFlying = abilities.method_10577("mayfly");
        field_7477 = abilities.method_10577("instabuild");
        if (abilities.method_10545("mayBuild")) allowModifyWorld = abilities.method_10577("mayBuild");
    }
}
