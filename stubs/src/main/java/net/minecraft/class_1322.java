// Stand-in for Minecraft's EntityAttributeModifier (class_1322); not Mojang's code.
package net.minecraft;

/** A change to an attribute: its id, amount and how the amount is applied. */
public record class_1322(class_2960 comp_2447, double comp_2449, class_1323 comp_2450) {

    public enum class_1323 implements class_3542 {
        field_6328("add_value"),
        field_6330("add_multiplied_base"),
        field_6331("add_multiplied_total");

        private final String name;

        class_1323(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }
}
