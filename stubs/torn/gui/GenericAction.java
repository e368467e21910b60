// Stand-in for the maker's torn.gui.GenericAction: an action with properties that runs an invocation.
package torn.gui;

import java.awt.event.ActionEvent;

import torn.util.Property;

public class GenericAction extends ExtendedAction {
    private Runnable invocation;

    /** @param args Property values, and the invocation (a Runnable) run when the action is performed */
    public GenericAction(String name, Object... args) {
        super(name);
        for (Object a : args) {
            if (a instanceof Property p)
                putValue(p.key, p.value);
            else
                invocation = (Runnable) a;
        }
    }

    public void actionPerformed(ActionEvent e) {
        invocation.run();
    }
}
