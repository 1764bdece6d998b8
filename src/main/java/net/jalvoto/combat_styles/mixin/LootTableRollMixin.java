/*
 * Hooks loot generation on class_52 in two ways. At the start it wraps the item consumer so that
 * each produced stack not marked as authored gets weapon rolls first. At the end it rolls the
 * equipment drops for the table and feeds them in. Both hooks act only when the context's visited
 * set is empty, so nested tables pass through untouched. The table is identified by its own id
 * when one is present, and otherwise by its key in the server's loot table registry.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_2960;
import net.minecraft.class_47;
import net.minecraft.class_52;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.loot.EquipmentDrops;
import net.jalvoto.combat_styles.loot.WeaponRolls;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rolls weapon states on items produced by a loot table and appends the
 * equipment drops for that table. Both only run for the outermost table,
 * where the visited-elements set is still empty.
 */
@Mixin(class_52.class)
public abstract class LootTableRollMixin {

    private static final String RAW =
            "getRandomItemsRaw(Lnet/minecraft/world/level/storage/loot/LootContext;Ljava/util/function/Consumer;)V";

    /**
     * The table's own optional id. combat_styles$tableId handles this field being null or empty.
     */
    @Shadow
    @Final
    private Optional<class_2960> field_44892;

    /**
     * Replacing the consumer argument at HEAD means every stack the table produces passes through
     * the returned wrapper before reaching the real sink.
     */
    @ModifyVariable(method = "method_328(Lnet/minecraft/class_47;Ljava/util/function/Consumer;)V", at = @At("HEAD"), argsOnly = true, require = 1)
    private Consumer<class_1799> combat_styles$rollWeapons(Consumer<class_1799> sink, class_47 context) {
        // Nested tables, and setups with no weapon rolls defined, keep the original consumer.
        if (!combat_styles$outermost(context) || WeaponRolls.isEmpty()) return sink;
        return stack -> {
            // Authored equipment is not rerolled here.
            if (!EquipmentDrops.isAuthored(stack)) {
                WeaponRolls.apply(stack, combat_styles$tableId(context), context.method_294());
            }
            sink.accept(stack);
        };
    }

    /**
     * Runs after the table's own items have been generated, so equipment drops come after them.
     */
    @Inject(method = "method_328(Lnet/minecraft/class_47;Ljava/util/function/Consumer;)V", at = @At("RETURN"), require = 1)
    private void combat_styles$addEquipmentDrops(class_47 context, Consumer<class_1799> sink, CallbackInfo ci) {
        if (!combat_styles$outermost(context)) return;
        for (var drop : EquipmentDrops.roll(
                combat_styles$tableId(context),
                context.method_296(class_181.field_1226),
                context.method_300(class_181.field_1231),
                context.method_299(),
                context.method_296(class_181.field_24424),
                context.method_294())) {
            // Rolled drops go straight to the sink. Other drops are handed to deliverAuthored with
            // a callback that puts them in the sink.
            if (drop.roll()) {
                sink.accept(drop.stack());
            } else {
                EquipmentDrops.deliverAuthored(drop.stack(), () -> sink.accept(drop.stack()));
            }
        }
    }

    /**
     * A null context counts as not outermost, so both hooks leave the loot unchanged.
     */
    private static boolean combat_styles$outermost(class_47 context) {
        return context != null && ((LootContextAccessor) context).combat_styles$visitedElements().isEmpty();
    }

    /**
     * The table's own id when it has one, otherwise its key in the loot
     * table registry, or null without a server.
     */
    private class_2960 combat_styles$tableId(class_47 context) {
        if (field_44892 != null && field_44892.isPresent()) return field_44892.get();
        // Without a server, for example in a world that has none, no registry lookup is possible
        // and null is returned.
        MinecraftServer server = context.method_299().method_8503();
        if (server == null) return null;
        return server.method_58576().method_58289().method_30530(class_7924.field_50079)
                .method_10221((class_52) (Object) this);
    }
}
