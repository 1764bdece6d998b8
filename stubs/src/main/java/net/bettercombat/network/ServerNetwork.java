// Stand-in for Better Combat's ServerNetwork; not that mod's code.
package net.bettercombat.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import net.bettercombat.api.AttackHand;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.PlayerAttackProperties;
import net.bettercombat.logic.TargetHelper;
import net.bettercombat.logic.WeaponRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/** Server side of Better Combat's network: attack requests and the weapon registry sync. */
public final class ServerNetwork {
    /** Allowance over the weapon's reach, for movement between the client's swing and its arrival. */
    private static final double REACH_SLACK = 1.0;
    private static final class_2960 DAMAGE_MULTIPLIER = class_2960.method_60655("bettercombat", "attack_damage_multiplier");

    private ServerNetwork() {}

    public static void init() {
        PayloadTypeRegistry.playC2S().register(Packets.C2S_AttackRequest.ID, Packets.C2S_AttackRequest.CODEC);
        PayloadTypeRegistry.playS2C().register(Packets.WeaponRegistrySync.ID, Packets.WeaponRegistrySync.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Packets.C2S_AttackRequest.ID, (request, context) ->
                handleAttackRequest(request, context.server(), context.player(), context.player().field_13987));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.method_32311(), WeaponRegistry.encodeRegistry()));
    }

    /** Makes the player strike the requested targets with the attack of the requested combo swing. */
    public static void handleAttackRequest(Packets.C2S_AttackRequest request, MinecraftServer server,
                                           class_3222 player, class_3244 handler) {
        boolean vanilla = Packets.C2S_AttackRequest.UseVanillaPacket;
        class_1937 world = player.method_37908();
        IntFunction<class_1297> lookup = id -> world.method_8469(id);
        Predicate<class_1297> strikable = target -> target != null && target != player && target.method_5805();
        IntPredicate aimed = id -> id == request.cursorTarget();
        server.execute(() -> {
            ((PlayerAttackProperties) player).setComboCount(request.comboCount());
            AttackHand hand = PlayerAttackHelper.getCurrentAttack(player, request.comboCount());
            if (hand == null) return;
            double reach = PlayerAttackHelper.getRangeForItem(player, hand.itemStack()) * hand.attack().rangeMultiplier()
                    + REACH_SLACK;
            List<class_1297> targets = new ArrayList<>();
            for (int id : request.entityIds()) {
                class_1297 target = lookup.apply(id);
                if (!strikable.test(target)) continue;
                if (player.method_5858(target) > reach * reach) continue;
                if (!TargetHelper.isHitAllowed(aimed.test(id), TargetHelper.getRelation(player, target))) continue;
                targets.add(target);
            }
            if (vanilla) return;
            PlayerAttackHelper.swapHandAttributes(player, hand.isOffHand(), () -> {
                // The attack's damage multiplier scales the attack damage while its strikes land.
                class_1324 damage = player.method_5996(class_5134.field_23721);
                double multiplier = hand.attack().damageMultiplier();
                boolean scaled = damage != null && multiplier != 1.0;
                if (scaled) damage.method_26835(new class_1322(DAMAGE_MULTIPLIER, multiplier - 1.0,
                        class_1322.class_1323.field_6331));
                try {
                    for (class_1297 target : targets) player.method_7324(target);
                } finally {
                    if (scaled) damage.method_6200(DAMAGE_MULTIPLIER);
                }
            });
        });
    }
}
