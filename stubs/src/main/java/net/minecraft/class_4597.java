// Stand-in for Minecraft's VertexConsumerProvider (class_4597); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /**
     * Nothing is buffered or drawn; text drawn through a TextRenderer into this provider is
     * written to its log (the one of the DrawContext that owns it).
     */
    class class_4598 implements class_4597 {
        private static final class_4588 DISCARD = new class_4588() {};

        private final List<String> log = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) { return DISCARD; }

        public void method_22993() {
        }

        public void method_22994(class_1921 layer) {
        }

        public List<String> log() { return log; }
    }
}
