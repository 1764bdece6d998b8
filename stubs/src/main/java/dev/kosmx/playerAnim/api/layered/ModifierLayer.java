// Stand-in for Player Animator's ModifierLayer; not that library's code.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import java.util.ArrayList;
import java.util.List;

/** A layer holding one animation and the modifiers applied over it. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) { this.animation = animation; }

    /** Switches to the next animation behind a fade modifier that runs its course. */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T next) {
        // In this stub the old animation is dropped at once and the fade only counts ticks before
        // it is removed. The library's fade modifier instead keeps the old animation and blends it
        // into the new one over the fade's length.
        modifiers.add(0, fade);
        this.animation = next;
    }

    public void addModifier(AbstractModifier modifier, int index) {
        modifiers.add(Math.clamp(index, 0, modifiers.size()), modifier);
    }

    public void addModifierLast(AbstractModifier modifier) { modifiers.add(modifier); }

    public int size() { return modifiers.size(); }

    public AbstractModifier getModifier(int index) { return modifiers.get(index); }

    public void removeModifier(int index) { modifiers.remove(index); }

    @Override
    public boolean isActive() { return animation != null && animation.isActive(); }

    @Override
    public void tick() {
        for (AbstractModifier modifier : List.copyOf(modifiers)) modifier.tick();
        modifiers.removeIf(AbstractModifier::isFinished);
        if (animation != null) animation.tick();
    }
}
