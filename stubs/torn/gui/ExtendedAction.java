// Stand-in for the maker's torn.gui.ExtendedAction: an action built from a name and properties.
package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

public abstract class ExtendedAction extends AbstractAction {
    public ExtendedAction(String name, Property... properties) {
        super(name);
        putValue(SHORT_DESCRIPTION, name);
        for (Property p : properties)
            putValue(p.key, p.value);
    }
}
