// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod and its data name; not Mojang's code.
package net.minecraft;

/**
 * Only these ids are registered, unlike Minecraft's class, which holds every vanilla sound. Any
 * other id is absent from the registry here.
 */
public final class class_3417 {
    public static final class_3414 field_14706 = register("entity.player.attack.sweep");
    public static final class_3414 field_14709 = register("entity.player.levelup");
    public static final class_3414 field_14914 = register("entity.player.attack.nodamage");

    static {
        for (String id : new String[] {
                "entity.player.attack.crit", "entity.player.attack.knockback", "entity.player.attack.strong",
                "entity.player.attack.weak", "entity.player.hurt", "entity.generic.explode", "entity.arrow.shoot",
                "entity.arrow.hit", "entity.blaze.shoot", "entity.lightning_bolt.thunder", "entity.evoker.cast_spell",
                "entity.illusioner.cast_spell", "entity.wither.shoot", "entity.zombie.attack_iron_door",
                "entity.experience_orb.pickup", "item.trident.throw", "item.trident.riptide_1", "item.shield.block",
                "item.armor.equip_generic", "item.book.page_turn", "block.anvil.land", "block.enchantment_table.use",
                "block.amethyst_block.chime", "ui.button.click"}) {
            register(id);
        }
    }

    private class_3417() {}

    /** Called by class_7923 so the vanilla sounds are registered with the registries. */
    static void bootstrap() {}

    private static class_3414 register(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }
}
