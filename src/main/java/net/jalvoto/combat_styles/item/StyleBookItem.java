/*
 * A rarity-tagged item whose stack carries a style sequence stored through CarriedStyles, read
 * with contentsOf and written with setContents. On use, the server teaches each entry through
 * StyleProgression, and if any entry was new it spends one book and syncs the learned styles. The
 * tooltip splits the entries by what ClientStyleData says is learned and lists the unlearned ones
 * first, each drawn by appendEntry.
 */
package net.jalvoto.combat_styles.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.client.ClientStyleData;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.progression.StyleProgression;
import net.jalvoto.combat_styles.style.CarriedStyles;
import net.jalvoto.combat_styles.style.StyleCarrier;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * A book carrying styles.
 *
 * <p>Right-click teaches every style in the book. If at least one was new,
 * one book is spent and the learned styles are synced to the player.
 */
public class StyleBookItem extends class_1792 implements StyleCarrier {
    private static final String KEY_EMPTY = "item.combat_styles.style_book.empty";
    private static final String KEY_CONTAINS = "item.combat_styles.style_book.contains";
    private static final String KEY_SUMMARY = "tooltip.combat_styles.book_summary";
    private static final String KEY_HINT = "item.combat_styles.style_book.hint";
    private static final String KEY_LEARNED = "message.combat_styles.book_learned";
    private static final String KEY_NOTHING_NEW = "message.combat_styles.book_nothing_new";

    /**
     * Colours the tooltip's count line; the item's own rarity comes from the properties it was
     * built with.
     */
    private final StyleRarity rarity;

    public StyleBookItem(class_1792.class_1793 properties, StyleRarity rarity) {
        super(properties);
        this.rarity = rarity;
    }

    public StyleRarity rarity() {
        return rarity;
    }

    public static StyleSequence contentsOf(class_1799 book) {
        return CarriedStyles.of(book);
    }

    /**
     * A null or empty list stores StyleSequence.EMPTY; otherwise the entries are wrapped in a new
     * StyleSequence.
     */
    public static void setContents(class_1799 book, List<StyleEntry> entries) {
        CarriedStyles.store(book, entries == null || entries.isEmpty()
                ? StyleSequence.EMPTY : new StyleSequence("", entries));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 book = player.method_5998(hand);
        StyleSequence contents = contentsOf(book);
        // An empty book passes, so nothing is taught or spent on either side.
        if (contents.isEmpty()) {
            return class_1271.method_22430(book);
        }
        // The client reports success without teaching anything, which leaves learning, spending
        // and syncing to the server.
        if (level.method_8608()) {
            return class_1271.method_22427(book);
        }

        // Every entry is offered even after one succeeds; a book of three styles where two are new
        // teaches both and reports 2.
        int learned = 0;
        for (StyleEntry entry : contents.entries()) {
            if (StyleProgression.learn(player, entry)) {
                learned++;
            }
        }
        // The action-bar message fires and the use fails, so a book whose styles are all known
        // stays whole.
        if (learned == 0) {
            // Nothing new: the book is kept.
            player.method_7353(class_2561.method_43471(KEY_NOTHING_NEW)
                    .method_27692(class_124.field_1061), true);
            return class_1271.method_22431(book);
        }

        player.method_7353(class_2561.method_43469(KEY_LEARNED, learned)
                .method_27692(class_124.field_1060), true);
        // Exactly one book leaves the stack, however many styles were learned, and only a server
        // player is sent the learned styles.
        book.method_7934(1);
        if (player instanceof class_3222 serverPlayer) {
            NetworkManager.syncLearned(serverPlayer);
        }
        return class_1271.method_22428(book);
    }

    private void appendEntry(List<class_2561> tooltip, StyleEntry entry, boolean isNew) {
        StylePage page = StyleRegistry.get(entry.styleId());
        // New entries get a green plus, known ones a grey dot; each affix adds a diamond in its rarity colour.
        class_5250 line = class_2561.method_43470(isNew ? "+ " : "· ")
                .method_27692(isNew ? class_124.field_1060 : class_124.field_1063)
                .method_10852(StyleText.name(entry, page).method_27661()
                        .method_27692(isNew ? class_124.field_1068 : class_124.field_1063));
        // Each affix of the entry adds one diamond after the name, coloured by that affix's
        // rarity.
        for (StyleAffix affix : entry.resolveAffixes().affixes()) {
            line.method_10852(class_2561.method_43470("  ◆").method_27692(affix.rarity().color()));
        }
        tooltip.add(line);
    }

    @Override
    public void method_7851(class_1799 book, class_1792.class_9635 context, List<class_2561> tooltip,
                            class_1836 flag) {
        StyleSequence contents = contentsOf(book);
        if (contents.isEmpty()) {
            tooltip.add(class_2561.method_43471(KEY_EMPTY).method_27692(class_124.field_1063));
            return;
        }
        // Split by what the client knows it has learned; new entries are listed first.
        List<StyleEntry> fresh = new ArrayList<>();
        List<StyleEntry> known = new ArrayList<>();
        for (StyleEntry entry : contents.entries()) {
            if (ClientStyleData.hasLearned(entry.styleId())) {
                known.add(entry);
            } else {
                fresh.add(entry);
            }
        }
        tooltip.add(class_2561.method_43469(KEY_CONTAINS, contents.size())
                .method_27692(rarity.color()));
        // The summary is grey only when every entry is already known.
        tooltip.add(class_2561.method_43469(KEY_SUMMARY, fresh.size(), known.size())
                .method_27692(fresh.isEmpty() ? class_124.field_1063 : class_124.field_1060));
        tooltip.add(class_2561.method_43473());
        for (StyleEntry entry : fresh) {
            appendEntry(tooltip, entry, true);
        }
        for (StyleEntry entry : known) {
            appendEntry(tooltip, entry, false);
        }
        tooltip.add(class_2561.method_43473());
        tooltip.add(class_2561.method_43471(KEY_HINT).method_27692(class_124.field_1063));
    }
}
