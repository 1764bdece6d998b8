// Stand-in for Minecraft's EntityRenderDispatcher (class_898); not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Renderers per entity type, built from their factories. */
public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final class_5617.class_5618 context = new class_5617.class_5618();

    /** Builds the renderer for an entity type from its factory (as registered with Fabric). */
    public void register(class_1299<?> type, class_5617<?> factory) {
        renderers.put(type, factory.create(context));
    }

    @SuppressWarnings("unchecked")
    private <T extends class_1297> class_897<? super T> getRenderer(T entity) {
        return (class_897<? super T>) renderers.get(entity.method_5864());
    }

    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double x, double y, double z) {
        class_897<? super E> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, x, y, z);
    }

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Only the translation and the entity's own drawing happen here, whereas Minecraft's
        // dispatcher also draws fire, shadows and hitboxes and adds the renderer's position
        // offset.
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /** No shadows are drawn either way. */
    public void method_3948(boolean renderShadows) {
    }

    /** Hitboxes are never shown: the host has no debug keys. */
    public boolean method_3958() { return false; }
}
