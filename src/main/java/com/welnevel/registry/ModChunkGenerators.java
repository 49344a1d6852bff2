/*
 * The register method only prints a console line.
 */
package com.welnevel.registry;

public final class ModChunkGenerators {

    private ModChunkGenerators() {}

    public static void register() {
        System.out.println("[WelneVel] Registering Chunk Generators...");
    }
}
