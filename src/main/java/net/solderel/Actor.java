package net.solderel;

/**
 * An actor of a film: an alias used inside the story, mapped to a known character.
 */
public final class Actor {
    /**
     * The name under which the actor appears inside the story (e.g., actor_1).
     */
    public final String alias;
    /**
     * A known character
     */
    public final String character;

    /**
     * Maps an alias used inside the story to a known character.
     */
    public Actor(String alias,
                 String character) {
        // The alias is the name that ActorAction and ActorAliases refer to.
        this.alias = alias;
        this.character = character;
    }
}
