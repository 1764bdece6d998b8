/*
 * Declares the combat_styles item data components through a deferred register tied to the game's
 * component-type registry. Each static field queues a builder that pairs a persistence codec with
 * a network codec of the same value type. The flag and text helpers cover the common Boolean and
 * String shapes. Every field initialiser must have run before register() submits the queue.
 */
package net.jalvoto.combat_styles.component;

import com.mojang.serialization.Codec;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_7924;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9331;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.StackPose;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * The item data components of combat_styles: each is saved with the stack (codec) and sent to
 * clients (packet codec). Nothing is registered until register() runs.
 */
public final class ModComponents {
    /**
     * Declared before every component field because those fields call register while the class
     * initialises. Declared after them, this would still be null at that point.
     */
    public static final DeferredRegister<class_9331<?>> COMPONENTS =
            DeferredRegister.create("combat_styles", class_7924.field_49659);

    /** UUID map keys are written as their string form. */
    private static final Codec<UUID> UUID_KEY = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * SEQUENCE, ROLLED_SEQUENCE and CARRIED_STYLES share one value type and codec pair but are
     * separate components, so a stack can hold each one independently.
     */
    public static final RegistrySupplier<class_9331<StyleSequence>> SEQUENCE =
            register("sequence", StyleSequence.CODEC, StyleSequence.STREAM_CODEC);
    public static final RegistrySupplier<class_9331<StyleSequence>> ROLLED_SEQUENCE =
            register("rolled_sequence", StyleSequence.CODEC, StyleSequence.STREAM_CODEC);
    public static final RegistrySupplier<class_9331<StyleSequence>> CARRIED_STYLES =
            register("carried_styles", StyleSequence.CODEC, StyleSequence.STREAM_CODEC);
    /**
     * The network side builds a LinkedHashMap, so received entries keep the order in which they
     * were read.
     */
    public static final RegistrySupplier<class_9331<Map<UUID, StyleSequence>>> MOVESETS =
            register("movesets", Codec.unboundedMap(UUID_KEY, StyleSequence.CODEC),
                    class_9135.method_56377(LinkedHashMap::new, class_4844.field_48453, StyleSequence.STREAM_CODEC));
    public static final RegistrySupplier<class_9331<Map<String, AttackOverride>>> ATTACK_OVERRIDES =
            register("attack_overrides", Codec.unboundedMap(Codec.STRING, AttackOverride.CODEC),
                    AttackOverride.MAP_STREAM_CODEC);
    public static final RegistrySupplier<class_9331<Integer>> SLOT_LIMIT =
            register("slot_limit", Codec.INT, class_9135.field_48550);
    public static final RegistrySupplier<class_9331<Boolean>> LOCKED = flag("locked");
    public static final RegistrySupplier<class_9331<Boolean>> ETCHED = flag("etched");
    public static final RegistrySupplier<class_9331<Boolean>> IMPROVISED = flag("improvised");
    public static final RegistrySupplier<class_9331<Boolean>> IGNORE_MINIMUM = flag("ignore_minimum");
    public static final RegistrySupplier<class_9331<Double>> BUDGET_OVERRIDE =
            register("budget_override", Codec.DOUBLE, class_9135.field_48553);
    public static final RegistrySupplier<class_9331<String>> STACK_WEAPON_CATEGORY = text("stack_weapon_category");
    public static final RegistrySupplier<class_9331<String>> STYLE_ID = text("style_id");
    public static final RegistrySupplier<class_9331<String>> AFFIX_ID = text("affix_id");
    public static final RegistrySupplier<class_9331<List<String>>> AFFIX_IDS =
            register("affix_ids", Codec.STRING.listOf(), class_9135.field_48554.method_56433(class_9135.method_56363()));
    public static final RegistrySupplier<class_9331<EquipmentDefinition>> STACK_EQUIPMENT =
            register("stack_equipment", EquipmentDefinition.CODEC, EquipmentDefinition.STREAM_CODEC);
    public static final RegistrySupplier<class_9331<StackPose>> STACK_POSE =
            register("stack_pose", StackPose.CODEC, class_9135.method_56368(StackPose.CODEC));
    public static final RegistrySupplier<class_9331<StackPose>> EQUIPMENT_POSE =
            register("equipment_pose", StackPose.CODEC, class_9135.method_56368(StackPose.CODEC));

    private ModComponents() {}

    /**
     * Calling this static method initialises the class first, so every field has queued its entry
     * before the submit.
     */
    public static void register() {
        COMPONENTS.register();
    }

    private static RegistrySupplier<class_9331<Boolean>> flag(String name) {
        return register(name, Codec.BOOL, class_9135.field_48547);
    }

    private static RegistrySupplier<class_9331<String>> text(String name) {
        return register(name, Codec.STRING, class_9135.field_48554);
    }

    /**
     * The supplier runs only when the deferred register fires, so the component type is built
     * then. The wildcard lets a packet codec written for a wider buffer type serve.
     */
    private static <T> RegistrySupplier<class_9331<T>> register(
            String name, Codec<T> codec, class_9139<? super class_9129, T> packetCodec) {
        return COMPONENTS.register(name,
                () -> class_9331.<T>method_57873().method_57881(codec).method_57882(packetCodec).method_57880());
    }
}
