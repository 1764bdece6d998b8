// Stand-in for Minecraft's SpawnGroup (class_1311); not Mojang's code.
package net.minecraft;

public enum class_1311 {
    MONSTER("monster"),
    CREATURE("creature"),
    field_17715("misc");

    private final String name;

    class_1311(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
