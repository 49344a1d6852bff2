/*
 * Registers the client's handlers for two server payloads. One opens the era selection screen with
 * the values it carries. The other shows a collapse warning dialog, and the player's answer
 * decides whether a ConfirmTemporalTravelPayload goes back to the server. Both handlers change
 * screens through the client's execute queue.
 */
package com.welnevel.client;

import com.welnevel.client.gui.EraSelectionScreen;
import com.welnevel.network.payload.ConfirmTemporalTravelPayload;
import com.welnevel.network.payload.OpenEraScreenPayload;
import com.welnevel.network.payload.OpenTemporalTravelWarningPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_410;
import net.minecraft.class_437;

/**
 * Reachable both as its own entrypoint and through WelneVelClient. Either path ends in
 * register().
 */
@Environment(EnvType.CLIENT)
public final class TimeJumperClient implements ClientModInitializer {
    /**
     * Set on the first register call so the receivers are registered once, even though both
     * entrypoints call register.
     */
    private static boolean registered;

    @Override
    public void onInitializeClient() {
        register();
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        ClientPlayNetworking.registerGlobalReceiver(OpenEraScreenPayload.ID, (payload, context) ->
            context.client().execute(() -> context.client().method_1507(new EraSelectionScreen(
                payload.selectedEraId(),
                payload.mainHand(),
                payload.instabilityEnabled(),
                payload.recordingEnabled(),
                payload.replayDisabledForCurrentVisit()
            ))));

        ClientPlayNetworking.registerGlobalReceiver(OpenTemporalTravelWarningPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Captured before the dialog replaces it, so Cancel can return to whatever screen
                // was open.
                class_437 previousScreen = context.client().field_1755;
                context.client().method_1507(new class_410(confirmed -> {
                    if (confirmed) {
                        // Echoes the warning's nearPast, replayTick and mainHand unchanged, so the
                        // confirmation carries the same travel parameters the warning was sent
                        // with.
                        ClientPlayNetworking.send(new ConfirmTemporalTravelPayload(
                            payload.nearPast(),
                            payload.replayTick(),
                            payload.mainHand()
                        ));
                        // Closes the dialog without reopening the earlier screen.
                        context.client().method_1507(null);
                    } else {
                        context.client().method_1507(previousScreen);
                    }
                }, class_2561.method_43470("Temporal Collapse Warning"),
                    class_2561.method_43470("This journey will push Temporal Instability to its critical threshold and trigger a Temporal Collapse immediately.\n\nDo you want to continue?"),
                    class_2561.method_43470("Travel anyway"),
                    class_2561.method_43470("Cancel")));
            });
        });

    }
}
