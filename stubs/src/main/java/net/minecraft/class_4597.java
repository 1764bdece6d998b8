// Stand-in for Minecraft's VertexConsumerProvider (class_4597); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /**
     * Buffers per render layer that count what was drawn; text drawn through a TextRenderer into
     * this provider is written to its log (shared with the DrawContext that owns it).
     */
    class class_4598 implements class_4597 {
        private final Map<class_1921, Counter> buffers = new LinkedHashMap<>();
        private final List<String> log;
        private int flushedVertices;

        public class_4598() { this(new ArrayList<>()); }

        public class_4598(List<String> log) { this.log = log; }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new Counter());
        }

        public void method_22993() {
            for (Counter counter : buffers.values()) flushedVertices += counter.vertices;
            buffers.clear();
        }

        public void method_22994(class_1921 layer) {
            Counter counter = buffers.remove(layer);
            if (counter != null) flushedVertices += counter.vertices;
        }

        public List<String> log() { return log; }

        /** Vertices handed to the buffers so far (drawn or still pending). */
        public int vertexCount() {
            int pending = 0;
            for (Counter counter : buffers.values()) pending += counter.vertices;
            return flushedVertices + pending;
        }

        private static final class Counter implements class_4588 {
            int vertices;

            @Override
            public class_4588 vertex(float x, float y, float z) {
                vertices++;
                return this;
            }
        }
    }
}
