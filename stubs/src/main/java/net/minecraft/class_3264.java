// Stand-in for Minecraft's ResourceType (class_3264); not Mojang's code.
package net.minecraft;

public enum class_3264 {
    CLIENT_RESOURCES("assets"),
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    /** The top folder of a pack holding this type's files. */
    public String method_14413() {
        return directory;
    }
}
