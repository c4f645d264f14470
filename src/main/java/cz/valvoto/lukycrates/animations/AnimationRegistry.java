/*
 * Keeps one shared animation per type and plays each session with the animation chosen by its
 * crate's configured type.
 */
package cz.valvoto.lukycrates.animations;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.AnimationType;
import cz.valvoto.lukycrates.sessions.OpeningSession;

import java.util.EnumMap;
import java.util.Map;

/** Resolves and runs the configured animation for an {@link OpeningSession}. */
public final class AnimationRegistry {

    /**
     * Filled once in the constructor; the shown animations keep per-session state in locals
     * captured by their timers, so one instance serves all sessions.
     */
    private final Map<AnimationType, CrateAnimation> animations = new EnumMap<>(AnimationType.class);

    public AnimationRegistry(LukyCratesPlugin plugin) {
        animations.put(AnimationType.ROULETTE, new RouletteAnimation(plugin));
        animations.put(AnimationType.WHEEL, new WheelAnimation(plugin));
        animations.put(AnimationType.INSTANT, new InstantAnimation(plugin));
        animations.put(AnimationType.SIMPLE_REVEAL, new SimpleRevealAnimation(plugin));
    }

    public void play(OpeningSession session) {
        // A type with no entry here falls back to INSTANT.
        CrateAnimation animation = animations.getOrDefault(session.getCrate().getAnimationType(),
                animations.get(AnimationType.INSTANT));
        animation.play(session);
    }
}
