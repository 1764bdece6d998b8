// Stand-in for Minecraft's EquipmentSlot (class_1304); not Mojang's code.
package net.minecraft;

/**
 * Minecraft's slots also carry a type and indexes, which this stub leaves out.
 */
public enum class_1304 {
    field_6173("mainhand", false),
    field_6171("offhand", false),
    field_6166("feet", true),
    field_6172("legs", true),
    field_6174("chest", true),
    field_6169("head", true),
    field_48824("body", false);

    private final String name;
    private final boolean armor;

    class_1304(String name, boolean armor) {
        this.name = name;
        this.armor = armor;
    }

    public String method_5923() {
        return name;
    }

    public boolean method_46643() {
        return armor;
    }

    public static class_1304 method_5924(String name) {
        for (class_1304 slot : values()) {
            if (slot.name.equals(name)) return slot;
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
