package net.jalvoto.combat_styles.affix;

import com.google.common.collect.MapMaker;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.Optional;

/**
 * Remembers which library name a decoded value came from, so that encoding it
 * again can put back the same {@code @name} reference.
 *
 * <p>The reference is attached to the decoded object itself, held in a map with
 * weak keys, so an entry goes away together with the value it labels.
 */
public final class LibraryRef {
	/** Key under which a projectile reference is written. */
	public static final String PROJECTILE_KEY = "projectile";

	/** Key under which a summon's base profile reference is written. */
	public static final String SUMMON_KEY = "base_profile";

	/** The marker that distinguishes a {@code @ref} from an inline payload. */
	public static final String PREFIX = "@";

	// Weak keys: entries vanish with the values they label instead of outliving
	// them into a leak.
	private static final Map<Object, String> ATTACHED = new MapMaker().weakKeys().makeMap();

	private LibraryRef() {}

	/**
	 * Decorates a codec so that decoding records the reference found at {@code key},
	 * and encoding writes it back at {@code key} when the encoded value carries one.
	 *
	 * @param key the field the reference is read from and written to
	 */
	public static <T> Codec<T> wrap(Codec<T> codec, String key) {
		return new Wrapped<>(codec, key);
	}

	public static boolean isRef(String value) {
		// A bare "@" is not a reference. At least one character must follow the marker.
		return value != null && value.startsWith(PREFIX) && value.length() > PREFIX.length();
	}

	/** Strips the marker; a non-reference is returned unchanged. */
	public static String nameOf(String ref) {
		// For example, "@fire" gives "fire".
		return isRef(ref) ? ref.substring(PREFIX.length()) : ref;
	}

	/** {@code @name} from {@code name}. */
	public static String refTo(String name) {
		return PREFIX + name;
	}

	/**
	 * The reference recorded against this value, if it was decoded from one.
	 */
	public static Optional<String> of(Object value) {
		// A null value gives empty.
		return Optional.ofNullable(value == null ? null : ATTACHED.get(value));
	}

	private record Wrapped<T>(Codec<T> delegate, String key) implements Codec<T> {
		@Override
		public <I> DataResult<Pair<T, I>> decode(DynamicOps<I> ops, I input) {
			return delegate.decode(ops, input).map(pair -> {
				// The key is read as a raw string; a value without a reference loses any old one.
				ops.get(input, key)
					.flatMap(ops::getStringValue)
					.result()
					.filter(LibraryRef::isRef)
					.ifPresentOrElse(
						ref -> ATTACHED.put(pair.getFirst(), ref),
						() -> ATTACHED.remove(pair.getFirst()));
				return pair;
			});
		}

		@Override
		public <I> DataResult<I> encode(T input, DynamicOps<I> ops, I prefix) {
			DataResult<I> encoded = delegate.encode(input, ops, prefix);
			String ref = ATTACHED.get(input);
			// Without a recorded reference the delegate's result is returned as it is, failure
			// included.
			if (ref == null) return encoded;

			// Only a map result can carry the reference field.
			return encoded.flatMap(result -> ops.getMap(result).result().isEmpty()
				? DataResult.success(result)
				: ops.mergeToMap(result, ops.createString(key), ops.createString(ref)));
		}
	}
}
