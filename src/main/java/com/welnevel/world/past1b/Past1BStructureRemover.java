/*
 * Removes structure remnants from a chunk of the 1BYA world by reading, from the source world,
 * every structure piece whose box overlaps the chunk column, then walking each box clipped to the
 * chunk and its height range. Each position is judged by the source chunk's block there, not by
 * the target's: path blocks become dirt, while agricultural water and structure materials become
 * water at y<=120 and air above. Writes go straight into the target chunk's section array, and
 * touched sections are tracked so each gets method_12253 once after all boxes are done. The chunk
 * is flagged only when something changed.
 */
package com.welnevel.world.past1b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/**
 * 1BYA 世界专用：按源世界中的结构碎片范围清除结构残留。
 * - 从源世界获取与本区块相交的结构碎片包围盒
 * - 在包围盒范围内依据源世界的方块状态选择性地替换：
 *   - 土径 → dirt
 *   - 农业水或结构材质 → y<=120 变 water，否则 air
 */
public final class Past1BStructureRemover {
  private Past1BStructureRemover() {}

  // 人工方块ID集合（用于存在性判断，性能优化）
  private static final Set<String> STRUCTURE_BLOCK_IDS = Set.of(
      // ========== 功能性方块 ==========
      "chest", "trapped_chest", "barrel",
      "crafting_table", "furnace", "blast_furnace", "smoker", "brewing_stand",
      "stonecutter", "grindstone", "smithing_table", "cartography_table",
      "fletching_table", "loom", "lectern", "composter",
      "bookshelf", "chiseled_bookshelf", "jukebox", "note_block", "beehive",
      "torch", "wall_torch", "soul_torch", "soul_wall_torch", "redstone_torch",
      "redstone_wall_torch", "lantern", "soul_lantern", "sea_lantern",
      "campfire", "soul_campfire", "bell", "flower_pot", "decorated_pot",
      "ladder", "scaffolding", "iron_bars", "chain", "anvil", "chipped_anvil",
      "damaged_anvil", "hopper", "cauldron", "water_cauldron", "lava_cauldron",
      "powder_snow_cauldron", "iron_door", "iron_trapdoor",
      "redstone_wire", "repeater", "comparator", "lever", "observer",
      "dispenser", "dropper", "piston", "sticky_piston", "piston_head",
      "moving_piston", "daylight_detector", "tripwire", "tripwire_hook",
      "lightning_rod", "crafter", "rail", "powered_rail", "detector_rail",
      "activator_rail",
      "spawner", "trial_spawner", "vault",
      "reinforced_deepslate", "end_portal_frame", "end_portal",
      "nether_portal", "jigsaw", "structure_block", "structure_void",
      "command_block", "chain_command_block", "repeating_command_block",
      "bricks", "mud_bricks", "dried_kelp_block", "hay_block",
      "target", "honeycomb_block", "honey_block", "slime_block",
      "lodestone", "respawn_anchor",
      // ========== 常见建筑结构石材 ==========
      "cobblestone", "mossy_cobblestone", "stone_bricks", "mossy_stone_bricks",
      "cracked_stone_bricks", "end_stone_bricks",
      "sandstone", "red_sandstone", "prismarine", "prismarine_bricks",
      "dark_prismarine", "nether_bricks", "red_nether_bricks",
      "blackstone", "gilded_blackstone", "polished_blackstone",
      "purpur_block", "purpur_pillar", "quartz_block", "quartz_bricks", "quartz_pillar",
      "bone_block", "obsidian", "crying_obsidian",
      "netherrack", "magma_block",
      // ========== 金属和矿物方块 ==========
      "gold_block", "iron_block", "emerald_block", "lapis_block", "diamond_block",
      "redstone_block", "coal_block", "copper_block", "exposed_copper",
      "weathered_copper", "oxidized_copper",
      // ========== 其他 ==========
      "tuff", "tuff_bricks", "deepslate_bricks", "deepslate_tiles",
      "suspicious_sand", "suspicious_gravel");

  /**
   * 执行结构碎片清除逻辑。
   * 
   * @param sourceWorld 源世界
   * @param eraChunk 目标区块（1BYA 世界）
   * @return 修改的方块数量
   */
  public static int apply(class_3218 sourceWorld, class_2818 eraChunk) {
    return process(sourceWorld, eraChunk);
  }

  /**
   * 与 {@link #apply} 执行相同的清除逻辑。
   */
  public static int migrateAndApply(class_3218 sourceWorld, class_2818 eraChunk) {
    return process(sourceWorld, eraChunk);
  }

  /**
   * Returns the number of positions actually rewritten. Positions that already hold their target
   * are skipped, so a second run on the same chunk returns 0 while the source world is unchanged.
   */
  private static int process(class_3218 sourceWorld, class_2818 eraChunk) {
    class_1923 cpos = eraChunk.method_12004();

    List<class_3341> pieceBoxes = collectStructurePieceBoxes(sourceWorld, cpos);
    // With no overlapping pieces, the source chunk is never fetched and the target chunk stays
    // unflagged.
    if (pieceBoxes.isEmpty()) {
      return 0;
    }

    // Source states inside the chunk come from the chunk at the same coordinates. Only the
    // neighbour checks in isAgriculturalWater read through the world, because a neighbour can lie
    // in the next chunk.
    class_2818 sourceChunk = sourceWorld.method_8497(cpos.field_9181, cpos.field_9180);

    class_2826[] sections = eraChunk.method_12006();
    // One flag per section index, set by setState, so the pass after the loops runs once per
    // modified section rather than once per block.
    boolean[] touched = new boolean[sections.length];

    // Chunk bounds are inclusive, matching the <= loops below; for chunk x=3 the X range is
    // 48..63.
    int startX = cpos.method_8326();
    int endX = cpos.method_8327();
    int startZ = cpos.method_8328();
    int endZ = cpos.method_8329();
    int minY = eraChunk.method_31607();
    int maxYExclusive = eraChunk.method_31600();

    class_2338.class_2339 pos = new class_2338.class_2339();
    int changes = 0;

    // Boxes may overlap. A position inside two boxes is visited twice, but the second visit finds
    // the target already set and is not counted.
    for (class_3341 box : pieceBoxes) {
      // Boxes arrive unclipped, so each is clipped here to the chunk and the chunk height. For
      // example, a box spanning X 40..70 in the 48..63 chunk is walked over 48..63 only. A box
      // entirely above the height limit gives yMin > yMax, so its loops do nothing.
      int minX = Math.max(startX, box.method_35415());
      int maxX = Math.min(endX, box.method_35418());
      int boxMinZ = Math.max(startZ, box.method_35417());
      int boxMaxZ = Math.min(endZ, box.method_35420());
      int yMin = Math.max(minY, box.method_35416());
      int yMax = Math.min(maxYExclusive - 1, box.method_35419());

      for (int y = yMin; y <= yMax; y++) {
        for (int x = minX; x <= maxX; x++) {
          // Section-local column coordinates, always 0..15 because x and z were clipped to the
          // chunk.
          int sx = x - startX;
          for (int z = boxMinZ; z <= boxMaxZ; z++) {
            int sz = z - startZ;
            pos.method_10103(x, y, z);
            // The decision rests on the source world's block; the era chunk's own block only
            // matters for the equality skip below.
            class_2680 srcState = sourceChunk.method_8320(pos);
            boolean isPathBlock = srcState.method_27852(net.minecraft.class_2246.field_10194);
            boolean isAgriculturalWater = isAgriculturalWater(sourceWorld, pos, srcState);

            // Positions that are none of path, agricultural water or structure material keep
            // whatever the era chunk already holds.
            if (!isPathBlock && !isAgriculturalWater && !isStructureMaterial(srcState)) {
              continue;
            }

            class_2680 targetState;
            // Path takes precedence. Otherwise height alone picks the fill, inclusive at 120:
            // y=120 gets water and y=121 gets air.
            if (isPathBlock) {
              targetState = net.minecraft.class_2246.field_10566.method_9564(); // dirt
            } else if (y <= 120) {
              targetState = net.minecraft.class_2246.field_10382.method_9564(); // water
            } else {
              targetState = net.minecraft.class_2246.field_10124.method_9564(); // air
            }

            // Reads the era chunk through its sections, where a missing section reads as air.
            class_2680 current = getState(eraChunk, sections, sx, y, sz);
            // Skipping equal states keeps the count exact and avoids marking a section for
            // nothing.
            if (current.equals(targetState)) {
              continue;
            }

            // The section write below bypasses the chunk's own setter, so for states passing
            // method_31709 the chunk's method_12041 is called for this position first.
            if (current.method_31709()) {
              eraChunk.method_12041(pos);
            }
            setState(eraChunk, sections, touched, sx, y, sz, targetState);
            changes++;
          }
        }
      }
    }

    // Runs after all writes, once per section that setState wrote into.
    for (int i = 0; i < touched.length; i++) {
      if (touched[i] && sections[i] != null) {
        sections[i].method_12253();
      }
    }

    // A pass that found everything already cleared leaves the chunk unflagged.
    if (changes > 0) {
      eraChunk.method_12008(true);
    }
    return changes;
  }

  private static boolean isStructureMaterial(class_2680 state) {
    // Air is rejected before any tag or name test.
    if (state.method_26215()) {
      return false;
    }

    // 农田及属于以下标签的方块直接视为结构材质
    if (state.method_27852(net.minecraft.class_2246.field_10362) // 农田
        || state.method_26164(net.minecraft.class_3481.field_20341)
        || state.method_26164(net.minecraft.class_3481.field_15471)
        || state.method_26164(net.minecraft.class_3481.field_15475)
        || state.method_26164(net.minecraft.class_3481.field_15481)
        || state.method_26164(net.minecraft.class_3481.field_15479)
        || state.method_26164(net.minecraft.class_3481.field_16443)
        || state.method_26164(net.minecraft.class_3481.field_15499)
        || state.method_26164(net.minecraft.class_3481.field_15494)
        || state.method_26164(net.minecraft.class_3481.field_17619)
        || state.method_26164(net.minecraft.class_3481.field_15477)
        || state.method_26164(net.minecraft.class_3481.field_15468)
        || state.method_26164(net.minecraft.class_3481.field_15502)
        || state.method_26164(net.minecraft.class_3481.field_15491)
        || state.method_26164(net.minecraft.class_3481.field_36265)) {
      return true;
    }

    // Only the registry path is compared and the namespace is dropped, so a block from another
    // namespace with a matching path is treated the same.
    String id = class_7923.field_41175.method_10221(state.method_26204()).method_12832();

    // 使用预定义的人工方块ID集合进行存在性判断（性能优化）
    if (STRUCTURE_BLOCK_IDS.contains(id)) {
      return true;
    }

    // 楼梯、台阶、墙、栅栏、门、按钮、压力板、告示牌等
    if (id.endsWith("_stairs") || id.endsWith("_slab")
        || id.endsWith("_wall") || id.endsWith("_fence")
        || id.endsWith("_fence_gate") || id.endsWith("_door")
        || id.endsWith("_trapdoor") || id.endsWith("_button")
        || id.endsWith("_pressure_plate") || id.endsWith("_sign")
        || id.endsWith("_wall_sign") || id.endsWith("_hanging_sign")
        || id.endsWith("_wall_hanging_sign")) {
      return true;
    }
    
    // 木材类方块(木板、木头、菌核、去皮方块等)
    if (id.endsWith("_planks") || id.endsWith("_wood") || id.endsWith("_hyphae")
        || id.startsWith("stripped_")) {
      return true;
    }
    
    // 打磨/光滑/切制/雕纹/裂纹/苔石/涂蜡/砖类/瓷砖类
    if (id.startsWith("polished_") || id.startsWith("smooth_")
        || id.startsWith("cut_") || id.startsWith("chiseled_")
        || id.startsWith("cracked_") || id.startsWith("mossy_")
        || id.startsWith("waxed_")
        || id.endsWith("_bricks") || id.contains("_brick_")
        || id.endsWith("_tiles") || id.contains("_tile_")) {
      return true;
    }
    
    // 特定石材类型
    if (id.contains("sandstone") || id.contains("cobblestone")
        || id.contains("cobbled_deepslate") || id.contains("prismarine")
        || id.contains("blackstone") || id.contains("nether_brick")
        || id.startsWith("purpur_") || id.startsWith("quartz_")) {
      // Substring tests catch whole families. For example, cobbled_deepslate matches only here, as
      // it is in no set and has none of the earlier prefixes or suffixes.
      return true;
    }
    
    // 陶瓦、混凝土和玻璃
    if (id.endsWith("terracotta") || id.endsWith("_concrete")
        || id.endsWith("_concrete_powder") || id.contains("glass")) {
      return true;
    }

    // Reached only when no tag, set entry or name pattern matched. Such states are replaced only
    // if they are path or agricultural water.
    return false;
  }
  
  /**
   * 检测是否为农业水。
   * 农业水：流体为水，且相邻方向至少有一个是农田或相关方块。
   * 
   * @param world 源世界
   * @param pos 方块位置
   * @param waterState 方块状态
   * @return 是否为农业水
   */
  private static boolean isAgriculturalWater(class_3218 world, class_2338 pos, class_2680 waterState) {
    // 检查流体是否为水
    if (!waterState.method_26227().method_39360(class_3612.field_15910)) {
      // Tests the state's fluid rather than its block, so a block that is not itself water can
      // still qualify through its fluid.
      return false;
    }
    
    // 检查相邻方向是否有农田或相关方块
    for (net.minecraft.class_2350 direction : net.minecraft.class_2350.class_2353.field_11062) {
      // Neighbours are read through the world, so a neighbour across a chunk border is still seen.
      // Only the directions in class_2350.class_2353.field_11062 are checked.
      class_2338 neighborPos = pos.method_10093(direction);
      class_2680 neighborState = world.method_8320(neighborPos);
      
      // 农田
      if (neighborState.method_27852(net.minecraft.class_2246.field_10362)
          || neighborState.method_26164(net.minecraft.class_3481.field_20341)
          || neighborState.method_27852(net.minecraft.class_2246.field_46286)
          || neighborState.method_27852(net.minecraft.class_2246.field_46284)
          || neighborState.method_27852(net.minecraft.class_2246.field_46287)
          || neighborState.method_27852(net.minecraft.class_2246.field_46285)) {
        // The first matching neighbour ends the scan. Water with no matching neighbour is left to
        // isStructureMaterial in process.
        return true;
      }
    }
    return false;
  }

  private static List<class_3341> collectStructurePieceBoxes(class_3218 sourceWorld, class_1923 chunkPos) {
    // The predicate accepts every start, so every start returned for this chunk is considered.
    List<class_3449> starts = sourceWorld.method_27056().method_41035(chunkPos, start -> true);
    if (starts.isEmpty()) {
      return List.of();
    }

    int startX = chunkPos.method_8326();
    int endX = chunkPos.method_8327();
    int startZ = chunkPos.method_8328();
    int endZ = chunkPos.method_8329();

    List<class_3341> boxes = new ArrayList<>();
    for (class_3449 start : starts) {
      // Null starts and starts failing method_16657 contribute no boxes.
      if (start == null || !start.method_16657()) {
        continue;
      }
      for (class_3443 piece : start.method_14963()) {
        if (piece == null) {
          continue;
        }
        class_3341 box = piece.method_14935();
        // Inclusive overlap test on X, then on Z; a box with max X 47 is dropped for a chunk
        // starting at 48. Y is not filtered here because process clips it against the chunk
        // height.
        if (box.method_35418() < startX || box.method_35415() > endX) {
          continue;
        }
        if (box.method_35420() < startZ || box.method_35417() > endZ) {
          continue;
        }
        // The box is kept unclipped; a box crossing several chunks is clipped separately in each
        // chunk's process call.
        boxes.add(box);
      }
    }

    return boxes;
  }

  private static class_2680 getState(class_2818 chunk, class_2826[] sections, int x, int y, int z) {
    // Counts 16-block slices from the chunk's minimum Y. With minimum Y -64, y=70 gives (70+64)>>4
    // = 8 and local y 70&15 = 6.
    int sectionIndex = (y - chunk.method_31607()) >> 4;
    if (sectionIndex < 0 || sectionIndex >= sections.length) {
      // Out-of-range or missing sections read as air, which process then compares against the
      // target state.
      return net.minecraft.class_2246.field_10124.method_9564();
    }
    class_2826 section = sections[sectionIndex];
    if (section == null) {
      return net.minecraft.class_2246.field_10124.method_9564();
    }
    // y & 15 also gives the in-section Y for negative y, e.g. -60 & 15 = 4. This lines up with the
    // section index when the minimum Y is a multiple of 16.
    return section.method_12254(x, y & 15, z);
  }

  private static void setState(class_2818 chunk, class_2826[] sections, boolean[] touched,
      int x, int y, int z, class_2680 state) {
    int sectionIndex = (y - chunk.method_31607()) >> 4;
    if (sectionIndex < 0 || sectionIndex >= sections.length) {
      // Writes outside the array or into a missing section are dropped without marking anything
      // touched.
      return;
    }
    class_2826 section = sections[sectionIndex];
    if (section == null) {
      return;
    }
    section.method_16675(x, y & 15, z, state);
    // Marks the section for the per-section pass at the end of process.
    touched[sectionIndex] = true;
  }
}
