package cz.valvoto.lukycrates.animations;

import cz.valvoto.lukycrates.sessions.OpeningSession;

/** A pluggable crate-opening animation. */
public interface CrateAnimation {
    /**
     * The session carries the chosen reward. Implementations only display it, then complete or end
     * the session.
     */
    void play(OpeningSession session);
}
