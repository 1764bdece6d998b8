package net.jalvoto.combat_styles.api;

/** Source of worn equipment for living actors. */
public interface EquipmentSource {
    /** True for entities whose worn equipment this source reports. */
    boolean appliesTo(net.minecraft.class_1309 entity);

    /** The entity's worn items. */
    java.util.List<net.minecraft.class_1799> worn(net.minecraft.class_1309 entity);
}
