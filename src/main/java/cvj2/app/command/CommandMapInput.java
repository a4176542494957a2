/*
 * Maps input combinations (keys or mouse) to commands, using a TreeMap so that entries stay sorted
 * by input. Several inputs may map to the same command, so reverseFindInputs scans every entry to
 * collect the inputs bound to one command.
 */
package cvj2.app.command;

import cvj2.gui.swt.ui.input.InputCombination;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Command Map from mouse/key input intefaces.
 *
 */
public class CommandMapInput extends TreeMap<InputCombination, Command> {

    private static final long serialVersionUID = 1L;

    /**
     * Asserts that the input is not yet bound; with assertions disabled, an existing binding is
     * silently replaced.
     */
    public void addCommandInput(final InputCombination input,
            final Command command) {
        assert (super.get(input) == null);
        super.put(input, command);
    }

    /**
     * Removes by input alone; the command argument does not affect what is removed.
     */
    public void removeCommandInput(final InputCombination input,
            final Command command) {
        assert (super.get(input) != null);
        super.remove(input);
    }

    /**
     * Returns a new sorted set, which is empty when the command has no binding.
     */
    public Set<InputCombination> reverseFindInputs(final Command command) {
        Set<InputCombination> ret = new TreeSet<InputCombination>();
        for (InputCombination key : super.keySet()) {
            Command c = super.get(key);
            if (command == c) {
                ret.add(key);
            }
        }
        return ret;
    }

    /**
     * Has one entry per binding, so a command bound to two inputs appears twice, sorted in enum
     * declaration order.
     */
    public Command[] getAllCommands() {
        Command[] ret = super.values().toArray(new Command[]{});
        Arrays.sort(ret);
        return ret;
    }

    /**
     * Returns null for an unbound input.
     */
    public Command findCommand(final InputCombination input) {
        return super.get(input);
    }
}
