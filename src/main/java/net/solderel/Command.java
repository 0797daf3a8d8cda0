package net.solderel;

/**
 * A type/value pair. Commands.toPlainText joins only the values and ignores the type.
 */
public final class Command {
    /**
     * Command type
     */
    public final String type;
    /**
     * Command value is based on command type
     */
    public final String value;

    /**
     * Commands are the elements for animation control.
     * @param type Command type
     * @param value Command value is based on command type
     */
    public Command(String type,
                   String value) {
        this.type = type;
        this.value = value;
    }
}
