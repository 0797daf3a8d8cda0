/*
 * Wraps the scenes of a scenario sent in an animation request.
 */
package net.solderel;

public final class Scenario {
    public final Scene[] scenes;

    public Scenario(Scene[] scenes) {
        this.scenes = scenes;
    }
}
