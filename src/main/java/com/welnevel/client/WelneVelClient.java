/*
 * Client entrypoint that registers the client-side parts for the time jumper, near past, mob cage,
 * paradox and travel arrival handling.
 */
package com.welnevel.client;

import com.welnevel.client.mobcage.MobCageClient;
import com.welnevel.client.nearpast.NearPastClient;
import com.welnevel.client.paradox.TemporalParadoxClient;
import com.welnevel.client.travel.TemporalTravelArrivalClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class WelneVelClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // TimeJumperClient guards itself, so calling it here and from its own entrypoint still
        // registers its receivers once.
        TimeJumperClient.register();
        NearPastClient.register();
        MobCageClient.register();
        TemporalParadoxClient.register();
        TemporalTravelArrivalClient.register();
    }
}
