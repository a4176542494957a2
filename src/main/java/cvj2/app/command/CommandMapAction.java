/*
 * Pairs JFace Actions with Commands in insertion order and finds either side of a pair by identity
 * with a linear scan. resetActionStatus takes a CommandMapInput and rewrites the text, accelerator
 * and tooltip of every registered action from the first key binding mapped to its command.
 * Launcher actions keep their own text instead of the command name.
 */
package cvj2.app.command;

import cvj2.gui.swt.ui.input.InputCombination;
import cvj2.gui.swt.ui.input.KeyCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;

/**
 * Action map for selecting from mouse based menu IF.
 */
public class CommandMapAction {

    /**
     * One action–command pair. Both sides are compared by reference, not with equals.
     */
    private class Element {
        Action action;
        Command command;

        Element(final Action action, final Command command) {
            this.action = action;
            this.command = command;
        }
    }

    /**
     * Duplicates are allowed, and lookups return the first pair that matches.
     */
    private List<Element> list = new ArrayList<Element>();

    public CommandMapAction() {
    }

    public void add(final Action action, final Command command) {
        list.add(new Element(action, command));
    }

    /**
     * Returns null when the command was never added.
     */
    public Action findAction(final Command command) {
        for (Element elm : list) {
            if (elm.command == command) {
                return elm.action;
            }
        }
        return null;
    }

    public Command findCommand(final Action action) {
        for (Element elm : list) {
            if (elm.action == action) {
                return elm.command;
            }
        }
        return null;
    }

    /**
     * Call this again after the input map changes so that the labels and accelerators follow the
     * new bindings.
     */
    public void resetActionStatus(final CommandMapInput cmdMap) {
        for (Element elm : list) {
            resetActionStatus(cmdMap, elm.action, elm.command);
        }
    }

    private void resetActionStatus(final CommandMapInput cmdMap,
            final Action action, final Command command) {
        // The result is a TreeSet, so "first" below means first in the sort order of
        // InputCombination; mouse bindings are skipped.
        Set<InputCombination> inputs = cmdMap.reverseFindInputs(command);
        KeyCombination keyInput = null;
        for (InputCombination input : inputs) {
            if (input instanceof KeyCombination) {
                keyInput = (KeyCombination) input;
                break;
            }
        }

        String baseName;
        String toolTip;
        // Matches FILE_LAUNCH and every FILE_LAUNCH_n by name prefix.
        if (!command.toString().startsWith(Command.FILE_LAUNCH.toString())) {
            baseName = command.getMenuName();
            toolTip = command.getName();
        } else {
            // launcher entries keep their current text, minus any "@key" suffix
            baseName = action.getText();
            // The suffix is stripped only when '@' appears after the first character; without this
            // step, a second reset would append a key after an old one.
            if (baseName.indexOf('@') > 0) {
                baseName = baseName.substring(0, baseName.indexOf('@'));
            }
            toolTip = baseName;
        }
        if (keyInput != null) {
            // The label becomes "name@key", which is the form stripped above, and the key's data
            // becomes the action's accelerator.
            action.setText(baseName + "@" + keyInput.toString());
            action.setAccelerator(keyInput.getKeyData());
        } else {
            action.setText(baseName);
            // Zero clears any accelerator left over from an earlier binding.
            action.setAccelerator(0);
        }
        action.setToolTipText(toolTip);
    }

}
