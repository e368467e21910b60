// Stand-in for the maker's editor framework: what an edit context tells about its items.
package torn.editor.context;

import java.util.EventListener;

public interface EditContextListener extends EventListener {
    void itemModified(EditContextEvent e);

    void changesSaved(EditContextEvent e);

    void allChangesSaved(EditContextEvent e);

    void changesRevoked(EditContextEvent e);

    void allChangesRevoked(EditContextEvent e);

    void itemReloaded(EditContextEvent e);

    void allItemsReloaded(EditContextEvent e);

    void itemDeleted(EditContextEvent e);
}
