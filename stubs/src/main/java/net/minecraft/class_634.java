// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634); not Mojang's code.
package net.minecraft;

/** Payloads are sent by the Fabric networking stand-in, so this keeps the connection's registries. */
public class class_634 {
    private final class_5455.class_6890 registryManager;

    public class_634(class_310 client, class_5455.class_6890 registryManager) {
        this.registryManager = registryManager;
    }

    public class_5455.class_6890 method_29091() { return registryManager; }
}
