package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_3542;

/**
 * How an inherited field resolves between the parent's value and the node's own.
 *
 * <ul>
 *   <li> {@link #OWN} - nothing is taken from the parent. </li>
 *   <li> {@link #PARENT} - the parent's value fills the field. </li>
 *   <li> {@link #HIGHEST} - the higher of the two values. </li>
 *   <li> {@link #LOWEST} - the lower of the two values.</li>
 * </ul>
 *
 * <p> Wire form: the bare lowercase name.
 */
public enum InheritMode implements class_3542 {

   /// The node's own value stands; nothing is read from the parent.
   OWN,

   /// The parent's value fills the field.
   PARENT,

   /// The higher of the two values.
   HIGHEST,

   /// The lower of the two values.
   LOWEST;

   /**
    * Lang key prefix ({@code inherit.combat_styles.*}).
    */
   private static final String KEY_PREFIX = "inherit.combat_styles.";

   /// Cycle order (own → parent → highest → lowest → own).
   public static final List<InheritMode> ALL = List.of(values());

   /// The wire form (bare lowercase name).
   public static final Codec<InheritMode> CODEC = class_3542.method_28140(InheritMode::values);

   /**
    * The next mode around the cycle.
    */
   public InheritMode next() {
      // Cycle order is the declaration order, because ALL is built from values(). Reordering the
      // constants changes toggling. For example, LOWEST (ordinal 3) gives (3 + 1) % 4 = 0, which
      // is OWN.
      return ALL.get((ordinal() + 1) % ALL.size());
   }

   /**
    * Whether this mode takes anything from the parent at all (anything but {@link #OWN}).
    */
   public boolean inherits() {
      return this != OWN;
   }

   /**
    * Whether this mode compares the two sides.
    */
   public boolean compares() {
      // PARENT inherits but does not compare, and OWN does neither.
      return this == HIGHEST || this == LOWEST;
   }

   /**
    * The lang key for this mode's name.
    */
   public String translationKey() {
      // For example, HIGHEST gives "inherit.combat_styles.highest".
      return KEY_PREFIX + method_15434();
   }

   @Override
   public String method_15434() {
      return name().toLowerCase(Locale.ROOT);
   }
}
