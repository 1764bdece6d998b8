// Stand-in for Player Animator's KeyframeAnimation; not that library's code.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** An immutable keyframed animation: timing and, per body part, six keyframed axes. */
public final class KeyframeAnimation {
    public static final String[] PARTS = {"head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg", "rightItem", "leftItem"};

    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;
    private final UUID uuid;
    private final Map<String, StateCollection> parts;

    private KeyframeAnimation(AnimationBuilder builder) {
        this.beginTick = builder.beginTick;
        this.endTick = builder.endTick;
        this.stopTick = builder.stopTick;
        this.isInfinite = builder.isInfinite;
        this.returnToTick = builder.returnToTick;
        this.uuid = builder.uuid;
        this.parts = new LinkedHashMap<>();
        builder.parts().forEach((name, part) -> parts.put(name, part.copy()));
    }

    public UUID getUuid() { return uuid; }

    public StateCollection getPart(String name) { return parts.get(name); }

    /** A builder holding a deep copy of this animation. */
    public AnimationBuilder mutableCopy() {
        AnimationBuilder builder = new AnimationBuilder();
        builder.beginTick = beginTick;
        builder.endTick = endTick;
        builder.stopTick = stopTick;
        builder.isInfinite = isInfinite;
        builder.returnToTick = returnToTick;
        builder.uuid = uuid;
        parts.forEach((name, part) -> builder.part(name).copyFrom(part));
        return builder;
    }

    public static final class AnimationBuilder {
        public int beginTick;
        public int endTick;
        public int stopTick;
        public boolean isInfinite;
        public int returnToTick;
        public UUID uuid = UUID.randomUUID();
        public final StateCollection head = new StateCollection(0);
        public final StateCollection torso = new StateCollection(0);
        public final StateCollection rightArm = new StateCollection(0);
        public final StateCollection leftArm = new StateCollection(0);
        public final StateCollection rightLeg = new StateCollection(0);
        public final StateCollection leftLeg = new StateCollection(0);
        public final StateCollection rightItem = new StateCollection(0);
        public final StateCollection leftItem = new StateCollection(0);

        private Map<String, StateCollection> parts() {
            Map<String, StateCollection> map = new LinkedHashMap<>();
            for (String name : PARTS) map.put(name, part(name));
            return map;
        }

        public StateCollection part(String name) {
            return switch (name) {
                case "head" -> head;
                case "body" -> torso;
                case "rightArm" -> rightArm;
                case "leftArm" -> leftArm;
                case "rightLeg" -> rightLeg;
                case "leftLeg" -> leftLeg;
                case "rightItem" -> rightItem;
                case "leftItem" -> leftItem;
                default -> throw new IllegalArgumentException("Unknown part " + name);
            };
        }

        public KeyframeAnimation build() { return new KeyframeAnimation(this); }
    }

    /** One body part: position and rotation axes. */
    public static final class StateCollection {
        public final State x, y, z, pitch, yaw, roll;

        public StateCollection(float defaultValue) {
            x = new State(defaultValue);
            y = new State(defaultValue);
            z = new State(defaultValue);
            pitch = new State(defaultValue);
            yaw = new State(defaultValue);
            roll = new State(defaultValue);
        }

        private State[] axes() { return new State[]{x, y, z, pitch, yaw, roll}; }

        /** Enables or disables every axis. */
        public void fullyEnablePart(boolean enabled) {
            for (State axis : axes()) axis.setEnabled(enabled);
        }

        StateCollection copy() {
            StateCollection copy = new StateCollection(0);
            copy.copyFrom(this);
            return copy;
        }

        void copyFrom(StateCollection other) {
            State[] mine = axes();
            State[] theirs = other.axes();
            for (int i = 0; i < mine.length; i++) {
                mine[i].defaultValue = theirs[i].defaultValue;
                mine[i].enabled = theirs[i].enabled;
                mine[i].frames.clear();
                mine[i].frames.addAll(theirs[i].frames);
            }
        }

        public static final class State {
            public float defaultValue;
            private boolean enabled;
            private final List<KeyFrame> frames = new ArrayList<>();

            State(float defaultValue) { this.defaultValue = defaultValue; }

            public List<KeyFrame> getKeyFrames() { return frames; }

            public boolean isEnabled() { return enabled; }

            public void setEnabled(boolean enabled) { this.enabled = enabled; }

            /** Adds a frame, keeping frames ordered by tick. */
            public void addKeyFrame(int tick, float value, Ease ease) {
                int index = 0;
                while (index < frames.size() && frames.get(index).tick <= tick) index++;
                frames.add(index, new KeyFrame(tick, value, ease));
            }

            public void replace(KeyFrame frame, int index) { frames.set(index, frame); }

            /** The axis value at a tick, eased between the frames around it. */
            public float valueAt(float tick) {
                if (frames.isEmpty()) return defaultValue;
                KeyFrame before = null;
                for (KeyFrame frame : frames) {
                    if (frame.tick > tick) {
                        if (before == null) return frame.value;
                        float t = (tick - before.tick) / (float) (frame.tick - before.tick);
                        Ease ease = frame.ease == null ? Ease.LINEAR : frame.ease;
                        return before.value + (frame.value - before.value) * ease.apply(t);
                    }
                    before = frame;
                }
                return before.value;
            }
        }
    }

    public static final class KeyFrame {
        public final int tick;
        public final float value;
        public final Ease ease;

        public KeyFrame(int tick, float value, Ease ease) {
            this.tick = tick;
            this.value = value;
            this.ease = ease;
        }
    }
}
