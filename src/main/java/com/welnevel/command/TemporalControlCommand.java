package com.welnevel.command;

import com.welnevel.paradox.TemporalParadoxManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Command tree for /temporalcontrol: turns replay recording on or off, pauses or resumes temporal
 * instability for the running server, and reports the state of these switches.
 */
public final class TemporalControlCommand {
    private TemporalControlCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher)
        );
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("temporalcontrol")
                .then(class_2170.method_9247("recording")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("on")
                                .executes(context -> setRecording(context, true))
                        )
                        .then(class_2170.method_9247("off")
                                .executes(context -> setRecording(context, false))
                        )
                )
                .then(class_2170.method_9247("instability")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("pause")
                                .executes(context -> setInstabilityPaused(context, true))
                        )
                        .then(class_2170.method_9247("resume")
                                .executes(context -> setInstabilityPaused(context, false))
                        )
                )
                .then(class_2170.method_9247("status")
                        .executes(TemporalControlCommand::showStatus)
                )
        );
    }

    /**
     * Brigadier result: 1 on success, 0 when the switch refuses with an error message. Unlike
     * /era, these work from the console too, since they change no player.
     */
    private static int setRecording(CommandContext<class_2168> context, boolean enabled) {
        class_2168 source = context.getSource();
        MinecraftServer server = source.method_9211();

        // The switches live in the Overworld's saved state, so without it nothing can change.
        if (server.method_3847(class_1937.field_25179) == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        // With the Overworld present, the only refusal left is turning recording back on after
        // temporal systems were permanently disabled.
        if (!TemporalParadoxManager.setRecordingEnabled(server, enabled)) {
            source.method_9213(class_2561.method_43470("Temporal systems are permanently disabled in this world. Recording cannot be turned on."));
            return 0;
        }

        source.method_9226(
                () -> class_2561.method_43470(enabled
                        ? "Replay recording turned on."
                        : "Replay recording turned off. Replay changes were undone and echoes removed."),
                false
        );

        return 1;
    }

    /**
     * The pause is not saved: it lasts until it is resumed or the server stops.
     */
    private static int setInstabilityPaused(CommandContext<class_2168> context, boolean paused) {
        class_2168 source = context.getSource();
        MinecraftServer server = source.method_9211();

        if (server.method_3847(class_1937.field_25179) == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        if (!TemporalParadoxManager.setInstabilityTemporarilyPaused(server, paused)) {
            source.method_9213(class_2561.method_43470("Temporal systems are permanently disabled in this world. Instability cannot be paused or resumed."));
            return 0;
        }

        source.method_9226(
                () -> class_2561.method_43470(paused
                        ? "Temporal instability paused until resumed or the server stops."
                        : "Temporal instability resumed."),
                false
        );

        return 1;
    }

    private static int showStatus(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        MinecraftServer server = source.method_9211();

        if (server.method_3847(class_1937.field_25179) == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        boolean permanentlyDisabled = TemporalParadoxManager.temporalSystemsPermanentlyDisabled(server);
        boolean recording = TemporalParadoxManager.recordingEnabled(server);
        boolean instability = TemporalParadoxManager.instabilityMechanicsEnabled(server);
        boolean paused = TemporalParadoxManager.isInstabilityTemporarilyPaused();

        // One line per switch. A paused instability still shows ON, followed by the pause.
        String status = "Temporal systems: "
                + (permanentlyDisabled ? "PERMANENTLY DISABLED" : "active")
                + "\nRecording: " + (recording ? "ON" : "OFF")
                + "\nInstability: " + (instability ? "ON" : "OFF")
                + (instability && paused ? " (paused)" : "");

        source.method_9226(() -> class_2561.method_43470(status), false);

        return 1;
    }
}
