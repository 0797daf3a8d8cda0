package net.solderel;

/**
 * Maps the actor aliases of a scene to the left, right or center position.
 */
public final class ActorAliases {
    /**
     * Alias name for center
     */
    public String center;
    /**
     * Alias name for left
     */
    public String left;
    /**
     * Alias name for right
     */
    public String right;

    /**
     * Construct Actor alias for center
     * @param center Alias name for center
     */
    public ActorAliases(String center) {
        // left and right stay null here, so this form holds a single centered actor.
        this.center = center;
    }

    /**
     * Construct Actor alias for left and right. No center
     * @param left Alias name for left
     * @param right Alias name for right
     */
    public ActorAliases(String left,
                        String right) {
        // center stays null here. The fields are public and mutable, so they can still change
        // after construction.
        this.left = left;
        this.right = right;
    }
}
