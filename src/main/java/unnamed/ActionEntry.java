/*
 * An immutable record of one custom accessibility action. getId returns the id given at
 * construction.
 */
package unnamed;

/** A custom accessibility action tagged on a view: its id, its command and the command's argument class. */
public class ActionEntry {
    public final int id;
    public final ViewCommand command;
    public final Class<?> argumentClass;

    public ActionEntry(int id, ViewCommand command, Class<?> argumentClass) {
        this.id = id;
        this.command = command;
        this.argumentClass = argumentClass;
    }

    public int getId() {
        return id;
    }
}
