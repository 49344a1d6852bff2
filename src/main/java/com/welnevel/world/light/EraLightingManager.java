/*
 * Refreshes lighting for blocks or whole chunks through the world's lighting provider.
 * refreshChangedBlocks passes individual positions to the provider. relightChunk and
 * relightChunkFromScratch both re-register every section's state with the provider before
 * relighting. The from-scratch variant chains the provider's futures and, once they finish, sends
 * a light packet to nearby players on the server thread.
 */
package com.welnevel.world.light;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2338;
import net.minecraft.class_2676;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3227;
import net.minecraft.class_4076;

public final class EraLightingManager {

   private EraLightingManager() {
   }

   /**
    * Returns how many positions were passed to the provider. Null entries are skipped, and
    * duplicates are counted each time. A null world, a null collection or an empty collection
    * gives 0.
    */
   public static int refreshChangedBlocks(class_3218 world, Collection<class_2338> changedPositions) {
      if (world == null || changedPositions == null || changedPositions.isEmpty()) {
         return 0;
      }

      class_3227 lightingProvider = world.method_14178().method_17293();
      int queuedUpdates = 0;

      for (class_2338 pos : changedPositions) {
         if (pos == null) {
            continue;
         }

         lightingProvider.method_15513(pos.method_10062());
         queuedUpdates++;
      }

      return queuedUpdates;
   }

   public static void relightChunk(class_3218 world, class_2818 chunk) {
      if (world == null || chunk == null) {
         return;
      }

      class_3227 lightingProvider = world.method_14178().method_17293();
      chunk.method_51522();
      chunk.method_12020(false);

      class_2826[] sections = chunk.method_12006();
      // Each section is reported to the provider with its vertical index from method_31604. The
      // flag is true when the slot is null or method_38292 holds for the section.
      for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
         class_2826 section = sections[sectionIndex];
         int sectionY = chunk.method_31604(sectionIndex);
         lightingProvider.method_15551(
               class_4076.method_18681(chunk.method_12004(), sectionY),
               section == null || section.method_38292()
         );
      }

      lightingProvider.method_20601(chunk.method_12004(), false);
      // The future from method_17310 is not kept, so this method returns before that call's work
      // completes.
      lightingProvider.method_17310(chunk, false);
      chunk.method_12008(true);
   }

   public static CompletableFuture<?> relightChunkFromScratch(class_3218 world, class_2818 chunk) {
      if (world == null || chunk == null) {
         return CompletableFuture.completedFuture(null);
      }

      class_3227 lightingProvider = world.method_14178().method_17293();
      chunk.method_51522();
      chunk.method_12020(false);

      class_2826[] sections = chunk.method_12006();
      for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
         class_2826 section = sections[sectionIndex];
         int sectionY = chunk.method_31604(sectionIndex);
         lightingProvider.method_15551(
               class_4076.method_18681(chunk.method_12004(), sectionY),
               section == null || section.method_38292()
         );
      }

      lightingProvider.method_20601(chunk.method_12004(), false);
      // method_17310 runs only after method_51285's future completes, and it receives the chunk
      // that future yields.
      CompletableFuture<?> future = lightingProvider.method_51285(chunk, false)
            .thenCompose(initializedChunk -> lightingProvider.method_17310(initializedChunk, false));
      // Once lighting is done, the light packet is sent from the server thread.
      future.thenRun(() -> world.method_8503().execute(() -> sendLightUpdateToTrackingPlayers(world, chunk, lightingProvider)));
      // This flag is set right after scheduling, before the lighting future has completed.
      chunk.method_12008(true);
      return future;
   }

   private static void sendLightUpdateToTrackingPlayers(class_3218 world, class_2818 chunk, class_3227 lightingProvider) {
      // The send is skipped when method_12123 reports false for the chunk's coordinates at the
      // time the callback runs on the server thread.
      if (!world.method_14178().method_12123(chunk.method_12004().field_9181, chunk.method_12004().field_9180)) {
         return;
      }

      // This uses the same square window as the chunk packet, half-width view distance + 1, and
      // one packet is shared by every recipient.
      int viewDistance = world.method_8503().method_3760().method_14568() + 1;
      class_2676 packet = new class_2676(chunk.method_12004(), lightingProvider, null, null);

      for (class_3222 player : world.method_18456()) {
         int dx = Math.abs(player.method_31476().field_9181 - chunk.method_12004().field_9181);
         int dz = Math.abs(player.method_31476().field_9180 - chunk.method_12004().field_9180);
         if (dx <= viewDistance && dz <= viewDistance) {
            player.field_13987.method_14364(packet);
         }
      }
   }
}
