package net.jalvoto.combat_styles.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.client.tooltip.SequenceMark;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The sequence mark's tooltip surface: lets {@link SequenceMark} decorate
 * the first tooltip line of a stack.
 *
 * <p>The line is replaced in place; when the returned list refuses
 * {@code set}, a mutable copy with the new first line is returned instead.
 */
@Mixin(class_1799.class)
public abstract class SequenceMarkMixin {

    @Inject(method = "method_7950",
            at = @At("RETURN"), cancellable = true, require = 1)
    private void combat_styles$markSequence(class_1792.class_9635 context, class_1657 player,
                                            class_1836 type, CallbackInfoReturnable<List<class_2561>> cir) {
        List<class_2561> lines = cir.getReturnValue();
        // A null or empty tooltip has no first line to decorate.
        if (lines == null || lines.isEmpty()) return;
        class_1799 self = (class_1799) (Object) this;
        class_2561 stamped = SequenceMark.decorate(lines.getFirst(), self);
        // This is a reference check. When decorate hands back the same line, the list and the
        // return value stay untouched.
        if (stamped == lines.getFirst()) return;
        // An in-place set keeps the caller's list instance. A list that refuses set is replaced by
        // a copy, which is why the hook is cancellable.
        try {
            lines.set(0, stamped);
        } catch (UnsupportedOperationException ignored) {
            List<class_2561> copy = new ArrayList<>(lines);
            copy.set(0, stamped);
            cir.setReturnValue(copy);
        }
    }
}
