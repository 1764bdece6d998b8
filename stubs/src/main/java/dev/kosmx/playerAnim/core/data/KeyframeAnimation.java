// Stand-in for Player Animator's KeyframeAnimation; not that library's code.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** An immutable keyframed animation: timing and, per body part, six keyframed axes. */
public final class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;
    private final AnimationBuilder content;

    private KeyframeAnimation(AnimationBuilder builder) {
        this.beginTick = builder.beginTick;
        this.endTick = builder.endTick;
        this.stopTick = builder.stopTick;
        this.isInfinite = builder.isInfinite;
        this.returnToTick = builder.returnToTick;
        this.content = builder.copy();
    }

    public UUID getUuid() { return content.uuid; }

    /** A builder holding a deep copy of this animation. */
    public AnimationBuilder mutableCopy() { return content.copy(); }

    public static final class AnimationBuilder {
        public int beginTick;
        public int endTick;
        public int stopTick;
        public boolean isInfinite;
        public int returnToTick;
        public UUID uuid = UUID.randomUUID();
        public final StateCollection head = new StateCollection();
        public final StateCollection torso = new StateCollection();
        public final StateCollection rightArm = new StateCollection();
        public final StateCollection leftArm = new StateCollection();
        public final StateCollection rightLeg = new StateCollection();
        public final StateCollection leftLeg = new StateCollection();
        public final StateCollection rightItem = new StateCollection();
        public final StateCollection leftItem = new StateCollection();

        private StateCollection[] parts() { return new StateCollection[]{head, torso, rightArm, leftArm, rightLeg, leftLeg, rightItem, leftItem}; }

        private AnimationBuilder copy() {
            AnimationBuilder copy = new AnimationBuilder();
            copy.beginTick = beginTick;
            copy.endTick = endTick;
            copy.stopTick = stopTick;
            copy.isInfinite = isInfinite;
            copy.returnToTick = returnToTick;
            copy.uuid = uuid;
            StateCollection[] mine = parts();
            StateCollection[] theirs = copy.parts();
            for (int i = 0; i < mine.length; i++) theirs[i].copyFrom(mine[i]);
            return copy;
        }

        public KeyframeAnimation build() { return new KeyframeAnimation(this); }
    }

    /** One body part: position and rotation axes. */
    public static final class StateCollection {
        public final State x = new State(), y = new State(), z = new State(),
                pitch = new State(), yaw = new State(), roll = new State();

        private State[] axes() { return new State[]{x, y, z, pitch, yaw, roll}; }

        /** Enables or disables every axis. */
        public void fullyEnablePart(boolean enabled) {
            for (State axis : axes()) axis.setEnabled(enabled);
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
