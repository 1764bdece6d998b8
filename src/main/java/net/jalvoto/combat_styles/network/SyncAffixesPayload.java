/*
 * Ships the full affix table and two id sets that record which affixes came from config and which
 * came from data, and applyToClient then passes all three to AffixRegistry.acceptSync. The sets
 * travel as string lists: encode copies each set into a list after writing the map, and decode
 * rebuilds sets from those lists.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;

/**
 * Every [StyleAffix] by id, plus the affix ids split by whether they came from
 * config or from data.
 */
public record SyncAffixesPayload(
    Map<String, StyleAffix> affixes,
    Set<String> configIds,
    Set<String> dataIds
) implements class_8710 {
  public static final class_8710.class_9154<SyncAffixesPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_affixes"));

  private static final class_9139<ByteBuf, List<String>> IDS_CODEC =
      class_9135.field_48554.method_56433(class_9135.method_56363());

  public static final class_9139<class_9129, SyncAffixesPayload> STREAM_CODEC = new class_9139<>() {
    @Override
    public SyncAffixesPayload decode(class_9129 buffer) {
      Map<String, StyleAffix> affixes = StyleAffix.MAP_STREAM_CODEC.decode(buffer);
      List<String> configIds = IDS_CODEC.decode(buffer);
      List<String> dataIds = IDS_CODEC.decode(buffer);
      // Set.copyOf collapses any repeated ids and yields unmodifiable sets, and it throws if a
      // list holds a null.
      return new SyncAffixesPayload(affixes, Set.copyOf(configIds), Set.copyOf(dataIds));
    }

    @Override
    public void encode(class_9129 buffer, SyncAffixesPayload payload) {
      StyleAffix.MAP_STREAM_CODEC.encode(buffer, payload.affixes());
      // Set iteration order decides the list order on the wire. The receiver turns the list back
      // into a set, so nothing depends on that order.
      IDS_CODEC.encode(buffer, List.copyOf(payload.configIds()));
      IDS_CODEC.encode(buffer, List.copyOf(payload.dataIds()));
    }
  };

  /** On the client: hands the synced affixes to the AffixRegistry. */
  public void applyToClient() {
    AffixRegistry.acceptSync(affixes, configIds, dataIds);
  }

  @Override
  public class_8710.class_9154<SyncAffixesPayload> method_56479() {
    return TYPE;
  }
}
