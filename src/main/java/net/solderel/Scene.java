package net.solderel;

public final class Scene {
    /**
     * Maps the actor aliases of the scene to their positions.
     */
    public final ActorAliases actorAliases;
    /**
     * An ordered array of groups of commands.
     */
    public final ActorAction[] actions;

    /**
     * Construct a video scene with aliases and actor actions
     * @param actorAliases Position mapping of the actor aliases. See {@link ActorAliases}
     * @param actions An ordered array of groups of commands
     */
    public Scene(ActorAliases actorAliases,
                 ActorAction[] actions) {
        // actorAliases has mutable public fields and is stored by reference, so changing it later
        // changes this scene. The actions keep their given order.
        this.actorAliases = actorAliases;
        this.actions = actions;
    }
}
