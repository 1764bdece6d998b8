package net.jalvoto.combat_styles.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * The bullet gems of the Combat Styles tooltip language — glyphs in the
 * {@code combat_styles:icons} font — plus helpers that tag, bullet and hang
 * tooltip lines.
 *
 * <p>Lines can be tagged as details ({@link #detail}) or section headers
 * ({@link #header}) through an invisible insertion string; the placement
 * helpers indent detail lines one level per depth.</p>
 */
public enum TooltipGem
{
	/** Glyph U+E000. */
	SAPPHIRE('\uE000'),
	/** Glyph U+E001. */
	AMBER('\uE001'),
	/** Glyph U+E002. */
	AMETHYST('\uE002'),
	/** Glyph U+E003. */
	EMERALD('\uE003'),
	/** Glyph U+E004. */
	AQUAMARINE('\uE004'),
	/** Glyph U+E005. */
	ROSE('\uE005'),
	/** Glyph U+E006. */
	SILVER('\uE006'),
	/** Glyph U+E007. */
	SLATE('\uE007'),
	/** Glyph U+E008. */
	HOLLOW('\uE008'),
	/** Glyph U+E009. */
	SHADOW('\uE009');

	/** Stat lines: emerald. */
	public static final TooltipGem STAT = EMERALD;
	/** Moveset lines: amber. */
	public static final TooltipGem MOVESET = AMBER;
	/** Spell content: amethyst. */
	public static final TooltipGem SPELL = AMETHYST;
	/** Effect lines: aquamarine. */
	public static final TooltipGem EFFECT = AQUAMARINE;
	/** Damage lines: rose. */
	public static final TooltipGem DAMAGE = ROSE;
	/** Summon lines: sapphire. */
	public static final TooltipGem SUMMON = SAPPHIRE;
	/** Notes: slate. */
	public static final TooltipGem NOTE = SLATE;
	/** Custom content: silver. */
	public static final TooltipGem CUSTOM = SILVER;
	/** Generic "more" line: hollow. */
	public static final TooltipGem MORE = HOLLOW;

	/** The icons font carrying the gem glyphs. */
	private static final class_2960 FONT =
			class_2960.method_60655("combat_styles", "icons");

	/** The U+E010 spacer glyph in the icons font. */
	private static final int SPACER = 0xE010;

	/** The gap after the gem. */
	private static final String GAP = " ";

	/** Gem-less lines indent to the column gemful lines put their gem inside. */
	private static final String PLAIN_INDENT = "  ";

	/** Lead before the gem. */
	private static final String LEAD = " ";

	/** Insertion tag marking a detail line. */
	private static final String DETAIL_MARK = "combat_styles:detail";
	/** Insertion tag marking a section header. */
	private static final String HEADER_MARK = "combat_styles:header";

	/** Separator for encoding an explicit detail depth into a mark (only > 1). */
	private static final String DEPTH_SEPARATOR = "/";

	/** Depth of a line that is not a detail line. */
	private static final int TOP_LEVEL = 0;
	/** Base depth of a detail line. */
	private static final int DETAIL_DEPTH = 1;

	private final int glyph;

	TooltipGem(final int glyph)
	{
		this.glyph = glyph;
	}

	/** The gem glyph itself, ungapped, in white and carrying the icons font. */
	public class_5250 icon()
	{
		// The glyph is only meaningful in the icons font, so the font must travel with the text.
		return class_2561.method_43470(Character.toString(glyph))
				.method_27694(style -> style.method_27704(FONT)
						.method_10977(class_124.field_1068));
	}

	/**
	 * A bullet line: lead · gem · {@link #GAP} · content. With gem bullets turned
	 * off in the config, {@link #PLAIN_INDENT} replaces the gem.
	 */
	public class_5250 bullet(final class_2561 line)
	{
		// With bullets off, PLAIN_INDENT stands in for lead, gem and gap, so gemless lines still
		// indent.
		if (!CombatStylesConfig.get().tooltipGemBullets())
			return class_2561.method_43470(PLAIN_INDENT).method_10852(line);
		return class_2561.method_43470(" ").method_10852(icon())
				.method_27693(GAP).method_10852(line);
	}

	/**
	 * A hanging line: the spacer glyph stands where a gem would, so the content
	 * lines up with bullet text. With gem bullets turned off, a plain indent.
	 */
	public static class_5250 hang(final class_2561 line)
	{
		if (!CombatStylesConfig.get().tooltipGemBullets())
			return class_2561.method_43470(PLAIN_INDENT).method_10852(line);
		// The spacer plus a space stands in for gem plus GAP, so hung text starts in the same
		// column as bullet text.
		return class_2561.method_43470(LEAD).method_10852(spacer()).method_27693(" ").method_10852(line);
	}

	/**
	 * Tags a line as a detail line at the base depth. The tag is an insertion
	 * string, so it renders nothing.
	 */
	public static class_5250 detail(final class_2561 line)
	{
		return detail(line, DETAIL_DEPTH);
	}

	/**
	 * Tags a line as a detail line at an explicit depth. Depths above the base
	 * are encoded on the mark ({@code combat_styles:detail/2}); base depth stays
	 * the plain mark.
	 */
	public static class_5250 detail(final class_2561 line, final int depth)
	{
		// Depths at or below the base, including zero or negative ones, all write the plain mark.
		// For example, depth 3 writes combat_styles:detail/3.
		final String mark = depth <= DETAIL_DEPTH
				? DETAIL_MARK
				: DETAIL_MARK + DEPTH_SEPARATOR + depth;
		// The mark sits on an empty root with the line appended, so the tag is carried by the
		// root's own style, which depthOf reads.
		return class_2561.method_43473()
				.method_27694(style -> style.method_10975(mark))
				.method_10852(line);
	}

	/** Whether this line is a detail line (any depth). */
	public static boolean isDetail(final class_2561 line)
	{
		return depthOf(line) > TOP_LEVEL;
	}

	/**
	 * The depth a line hangs at: {@link #TOP_LEVEL} for an untagged line,
	 * {@link #DETAIL_DEPTH}+ for detail lines (base-depth and encoded marks
	 * both read).
	 */
	public static int depthOf(final class_2561 line)
	{
		// A null line, or one whose root has no insertion, reads as top level.
		final String insertion = line == null ? null
				: line.method_10866().method_10955();
		// The plain mark is checked before the prefix, because the prefix includes the separator
		// and so does not match the bare mark.
		if (DETAIL_MARK.equals(insertion))
			return DETAIL_DEPTH;
		if (insertion != null && insertion.startsWith(DETAIL_MARK + DEPTH_SEPARATOR))
			try
			{
				// Everything after the separator is parsed, so combat_styles:detail/3 reads as
				// depth 3.
				return Integer.parseInt(insertion.substring(
						(DETAIL_MARK + DEPTH_SEPARATOR).length()));
			}
			catch (final NumberFormatException malformed)
			{
				// A malformed tag degrades to flat detail, never to a crash.
				return DETAIL_DEPTH;
			}
		return TOP_LEVEL;
	}

	/** A copy of the line hung one level per requested level. */
	private static class_5250 hung(final class_2561 line, final int levels)
	{
		// With zero levels the result is just the copy, unindented.
		class_5250 current = line.method_27661();
		for (int level = 0; level < levels; level++)
			current = hang(current);
		return current;
	}

	/**
	 * Tags a line as a section header, so {@link #place} leaves it unindented.
	 */
	public static class_5250 header(final class_2561 line)
	{
		return class_2561.method_43473()
				.method_27694(style -> style.method_10975(HEADER_MARK))
				.method_10852(line);
	}

	/** Whether this line is a header (see {@link #header}). */
	public static boolean isHeader(final class_2561 line)
	{
		return line != null && HEADER_MARK.equals(line.method_10866().method_10955());
	}

	/**
	 * Places a line with this gem: {@link #header}s stay as they are; other
	 * lines get this gem's {@link #bullet} and hang one level per detail depth.
	 */
	public class_5250 place(final class_2561 line)
	{
		if (isHeader(line))
			return line.method_27661();
		// The depth is read from the original line because bullet returns a new root without the
		// insertion mark.
		return hung(bullet(line), depthOf(line));
	}

	/**
	 * {@link #place} without a gem: headers hang one level, other lines one level
	 * more than their detail depth.
	 *
	 * @return the hung line
	 */
	public static class_5250 hangPlace(final class_2561 line)
	{
		if (isHeader(line))
			return hang(line);
		// An untagged line hangs once; a base-depth detail hangs twice.
		return hung(line, depthOf(line) + 1);
	}

	/**
	 * Copies of the lines, each hung one level per detail depth.
	 */
	public static List<class_2561> indentDetails(final List<class_2561> lines)
	{
		final List<class_2561> shown = new ArrayList<>(lines.size());
		for (final class_2561 line : lines)
			shown.add(hung(line, depthOf(line)));
		return shown;
	}

	/** The spacer glyph carrying the icons font. */
	private static class_5250 spacer()
	{
		return class_2561.method_43470(Character.toString(SPACER))
				.method_27694(style -> style.method_27704(FONT));
	}

	/** The lower-case name a gem is referred to by. */
	public String serializedName()
	{
		// Locale.ROOT keeps, for example, EMERALD as "emerald" regardless of the default locale.
		return this.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Every gem name plus {@link #NO_ICON} — the vocabulary {@link #iconLine}
	 * accepts.
	 */
	public static List<String> iconNames()
	{
		final List<String> names = new ArrayList<>();
		// Names follow declaration order, with NO_ICON appended last.
		for (final TooltipGem gem : values())
			names.add(gem.serializedName());
		// "none" opts out of a gem; anything unrecognized also falls back to a hang.
		names.add(NO_ICON);
		return names;
	}

	/** The {@code "icon"} value opting a line out of its leading bullet. */
	public static final String NO_ICON = "none";

	/**
	 * The named gem's bullet when the icon is recognized, a {@link #hang}
	 * otherwise.
	 */
	public static class_5250 iconLine(final String icon, final class_2561 line)
	{
		// A null, "none" or unrecognized icon matches no gem and falls through to a hang.
		for (final TooltipGem gem : values())
			if (gem.serializedName().equals(icon))
				return gem.bullet(line);
		return hang(line);
	}

	/**
	 * The gem matching a rarity; silver when there is none.
	 */
	public static TooltipGem of(final StyleRarity rarity)
	{
		if (rarity == null)
			return SILVER;
		// The switch expression has no default, so adding a rarity constant stops this from
		// compiling until it is mapped.
		return switch (rarity)
		{
			case COMMON -> SILVER;
			case UNCOMMON -> EMERALD;
			case RARE -> AQUAMARINE;
			case EPIC -> AMETHYST;
			case LEGENDARY -> AMBER;
			case MYTHIC -> ROSE;
		};
	}
}
