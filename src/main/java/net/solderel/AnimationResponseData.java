/*
 * Mutable result of an animation request: its id, result, rendered scenes, and optional error and
 * warning codes with descriptions.
 */
package net.solderel;

public final class AnimationResponseData {
    public String id;
    public String result;
    public RenderedScene[] renderedScenario;
    public Number errorCode;
    public String errorDescription;
    public Number warningCode;
    public String warningDescription;
}
