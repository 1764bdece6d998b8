// Stand-in for Minecraft's MinecraftClient (class_310); not Mojang's code.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** A headless client: the host creates it once, then sets the player, world, network handler and resource manager. */
public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final class_312 mouse = new class_312(this);
    public class_636 field_1761 = new class_636();
    /** The entity under the crosshair, which an attack hits; set by the host. */
    public class_1297 targetedEntity;
    private int field_1752;
    protected int field_1771;
    /** An 854x480 window at GUI scale 2 (427x240 scaled). */
    private final class_1041 window = new class_1041(854, 480, 2.0);
    private final class_918 itemRenderer = new class_918();
    private final class_1144 soundManager = new class_1144();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779 renderTickCounter = new class_9779(1.0F);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private class_634 networkHandler;
    private class_3300 resourceManager;

    /** The new client becomes the instance. */
    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** Runs now on the client thread, otherwise queues for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Closes the open screen and opens this one (or none), laid out at the scaled window size. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        // Null stays null here; Minecraft opens the title screen when no world is loaded, or the
        // death screen for a dead player.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** One client tick: cooldowns, queued tasks, the open screen, then attack input when no screen is open. */
    public void method_1574() {
        if (field_1771 > 0) field_1771--;
        if (field_1752 > 0) field_1752--;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1755 == null && field_1724 != null) {
            while (field_1690.attackKey.method_1436()) method_1536();
            method_1590(field_1690.attackKey.isPressed());
        }
    }

    /** An attack click: hits the targeted entity through the interaction manager. */
    public boolean method_1536() {
        // With no targeted entity this only returns false; Minecraft also swings the hand on an
        // attack and, on a miss with limited attack speed, sets a ten-tick cooldown.
        if (field_1771 > 0 || field_1724 == null || field_1761 == null || targetedEntity == null) return false;
        field_1761.method_2918(field_1724, targetedEntity);
        return true;
    }

    public void method_1590(boolean breaking) {
        // Only the reset is kept; Minecraft goes on to mine the targeted block while breaking is
        // true.
        if (!breaking) field_1771 = 0;
    }

    public class_1041 method_22683() { return window; }

    public class_9779 method_60646() { return renderTickCounter; }

    public class_918 method_1480() { return itemRenderer; }

    public class_1144 method_1483() { return soundManager; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_634 method_1562() { return networkHandler; }

    public void setNetworkHandler(class_634 networkHandler) { this.networkHandler = networkHandler; }

    public class_3300 method_1478() { return resourceManager; }

    public void setResourceManager(class_3300 resourceManager) { this.resourceManager = resourceManager; }

    /** False when the host plays a client connected to a remote server (its {@code --remote} start). */
    public boolean integratedServer = true;

    public boolean method_1542() { return integratedServer; }
}
