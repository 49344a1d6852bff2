package com.welnevel.effect;

/**
 * Entry point for era survival effects. No era applies an effect yet, so registering only logs.
 */
public final class EraSurvivalEffectManager {

    private EraSurvivalEffectManager() {}

    public static void register() {
        // This only logs a line. The class has no state or other members.
        System.out.println("[WelneVel] Registering Era Survival Effects...");
    }
}
