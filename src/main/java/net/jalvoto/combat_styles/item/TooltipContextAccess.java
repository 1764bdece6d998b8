package net.jalvoto.combat_styles.item;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_1657;

/**
 * Client bridge supplying tooltip context that is not carried by an item stack:
 * <ul>
 * <li><b>expanded</b> — whether expanded lines show;</li>
 * <li><b>detailed</b> — whether detail hints show;</li>
 * <li><b>viewer</b> — the client player viewing the tooltip.</li>
 * </ul>
 * Until bound, both checks report false and the viewer is null.
 */
public final class TooltipContextAccess
{
	/**
	 * These defaults keep the accessors usable before binding: both checks report false and the
	 * viewer is null.
	 */
	private static BooleanSupplier expanded = () -> false;
	private static BooleanSupplier detailed = () -> false;
	private static Supplier<class_1657> viewer = () -> null;

	private TooltipContextAccess()
	{
	}

	/**
	 * Binds the expansion check and viewer source; a null argument leaves the
	 * current binding in place.
	 */
	public static void bind(final BooleanSupplier expandedCheck, final Supplier<class_1657> viewerLookup)
	{
		// Each argument is applied independently, so a caller can rebind one supplier and keep the
		// other.
		if (expandedCheck != null)
			expanded = expandedCheck;
		if (viewerLookup != null)
			viewer = viewerLookup;
	}

	/**
	 * Binds the detail check; null leaves the current binding in place.
	 */
	public static void bindDetailed(final BooleanSupplier detailedCheck)
	{
		if (detailedCheck != null)
			detailed = detailedCheck;
	}

	public static boolean expanded()
	{
		return expanded.getAsBoolean();
	}

	public static boolean detailed()
	{
		return detailed.getAsBoolean();
	}

	public static class_1657 viewer()
	{
		return viewer.get();
	}
}
