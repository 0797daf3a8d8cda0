package net.solderel;

import java.util.ArrayList;

/**
 * A group of commands assigned to a specific actor.
 */
public final class ActorAction {
    /**
     * The alias of the actor who performs the command's action
     */
    public final String actorAlias;
    /**
     * Array of commands
     */
    public final ArrayList<Command> commands;

    /**
     * A group of commands assigned to a specific actor.
     * @param actorAlias The alias of the actor who performs the command's action
     * @param commands Array of commands
     */
    public ActorAction(String actorAlias,
                       ArrayList<Command> commands) {
        // The list is stored by reference, not copied, so later changes by the caller show up
        // here. Commands.toPlainText joins its values.
        this.actorAlias = actorAlias;
        this.commands = commands;
    }
}
