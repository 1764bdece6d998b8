// Stand-in for Minecraft's EntityRendererFactory (class_5617); not Mojang's code.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built with (EntityRendererFactory.Context). */
    class class_5618 {
        private final class_898 renderDispatcher;
        private final class_918 itemRenderer;
        private final class_327 textRenderer;

        public class_5618(class_898 renderDispatcher, class_918 itemRenderer, class_327 textRenderer) {
            this.renderDispatcher = renderDispatcher;
            this.itemRenderer = itemRenderer;
            this.textRenderer = textRenderer;
        }

        public class_898 getRenderDispatcher() { return renderDispatcher; }

        public class_918 getItemRenderer() { return itemRenderer; }

        public class_327 getTextRenderer() { return textRenderer; }

        public class_3300 getResourceManager() { return class_310.method_1551().method_1478(); }
    }
}
