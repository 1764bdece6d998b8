// Stand-in for Better Combat's Packets; not that mod's code.
package net.bettercombat.network;

import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Better Combat's payloads. */
public final class Packets {
    private Packets() {}

    /** A client's swing: its combo index, sneaking, selected slot, aimed entity and the entities it hit. */
    public record C2S_AttackRequest(int comboCount, boolean isSneaking, int selectedSlot, int cursorTarget, int[] entityIds)
            implements class_8710 {
        /** When set, hits travel as vanilla attack packets and this request only carries the combo. */
        public static boolean UseVanillaPacket = false;

        public static final class_8710.class_9154<C2S_AttackRequest> ID =
                new class_8710.class_9154<>(class_2960.method_60655("bettercombat", "c2s_request_attack"));

        public static final class_9139<class_9129, C2S_AttackRequest> CODEC = class_9139.method_56906(
                class_9135.field_48550, C2S_AttackRequest::comboCount,
                class_9135.field_48547, C2S_AttackRequest::isSneaking,
                class_9135.field_48550, C2S_AttackRequest::selectedSlot,
                class_9135.field_48550, C2S_AttackRequest::cursorTarget,
                class_9135.field_48550.<List<Integer>>method_56433(class_9135.method_56363()), C2S_AttackRequest::idList,
                (combo, sneaking, slot, cursor, ids) -> new C2S_AttackRequest(combo, sneaking, slot, cursor,
                        ids.stream().mapToInt(Integer::intValue).toArray()));

        public C2S_AttackRequest(int comboCount, boolean isSneaking, int selectedSlot, class_1297 cursorTarget,
                                 List<class_1297> targets) {
            this(comboCount, isSneaking, selectedSlot, cursorTarget == null ? -1 : cursorTarget.method_5628(),
                    targets.stream().mapToInt(class_1297::method_5628).toArray());
        }

        private List<Integer> idList() {
            return java.util.Arrays.stream(entityIds).boxed().toList();
        }

        @Override
        public class_8710.class_9154<C2S_AttackRequest> method_56479() { return ID; }
    }

    /** The server's weapon registry, as JSON text in chunks. */
    public record WeaponRegistrySync(List<String> chunks) implements class_8710 {
        public static final class_8710.class_9154<WeaponRegistrySync> ID =
                new class_8710.class_9154<>(class_2960.method_60655("bettercombat", "weapon_registry"));

        public static final class_9139<class_9129, WeaponRegistrySync> CODEC =
                class_9135.field_48554.<List<String>>method_56433(class_9135.method_56363())
                        .method_56432(WeaponRegistrySync::new, WeaponRegistrySync::chunks).method_56430();

        @Override
        public class_8710.class_9154<WeaponRegistrySync> method_56479() { return ID; }
    }
}
