/*
 * Joins the values of a command list into one space-separated string, ignoring each command's
 * type.
 */
package net.solderel;

import java.util.ArrayList;

public final class Commands {
    private Commands() {
    }

    /**
     * The separator starts empty, so there is no leading space: values a and b give "a b", and an
     * empty list gives "".
     */
    public static String toPlainText(ArrayList<Command> commands) {
        String separator = "";
        StringBuilder builder = new StringBuilder();
        for (Command command : commands) {
            builder.append(separator);
            builder.append(command.value);
            separator = " ";
        }
        return builder.toString();
    }
}
