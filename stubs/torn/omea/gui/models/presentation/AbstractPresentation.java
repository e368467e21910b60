// Stand-in for the maker's Omea GUI models: how an object is shown (title, icon, info as tool tip).
package torn.omea.gui.models.presentation;

import javax.swing.Icon;

import torn.omea.gui.models.ResultUnavailableException;

public abstract class AbstractPresentation<T> {
    public abstract String getTitle(T object) throws ResultUnavailableException;

    public abstract Icon getIcon(T object) throws ResultUnavailableException;

    /** Further information on the object; none by default. */
    public String getInfo(T object) throws ResultUnavailableException {
        return null;
    }
}
