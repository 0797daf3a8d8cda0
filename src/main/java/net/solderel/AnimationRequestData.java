package net.solderel;

/**
 * Request for an animation.
 */
public final class AnimationRequestData {
    /**
     * Unique identifier of the request.
     */
    public final String id;
    /**
     * Output format parameters
     */
    public final OutputFormat outputFormat;
    /**
     * An ordered array of the actors that appear in the film.
     */
    public final Actor[] actors;
    /**
     * A scenario in Film Language format.
     */
    public final Scenario scenario;

    /**
     * Construct Request for animation
     * @param id Unique identifier of the request
     * @param outputFormat Output format parameters
     * @param actors An ordered array of the actors that appear in the film
     * @param scenario A scenario in Film Language format
     */
    public AnimationRequestData(String id,
                                OutputFormat outputFormat,
                                Actor[] actors,
                                Scenario scenario) {
        // Nothing is checked for null. The arrays are stored by reference, so changing them later
        // changes this request, including the order of actors.
        this.id = id;
        this.outputFormat = outputFormat;
        this.actors = actors;
        this.scenario = scenario;
    }
}
