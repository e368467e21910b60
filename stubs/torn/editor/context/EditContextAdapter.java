// Stand-in for the maker's editor framework: an EditContextListener doing nothing.
package torn.editor.context;

public class EditContextAdapter implements EditContextListener {
    public void itemModified(EditContextEvent e) {
    }

    public void changesSaved(EditContextEvent e) {
    }

    public void allChangesSaved(EditContextEvent e) {
    }

    public void changesRevoked(EditContextEvent e) {
    }

    public void allChangesRevoked(EditContextEvent e) {
    }

    public void itemReloaded(EditContextEvent e) {
    }

    public void allItemsReloaded(EditContextEvent e) {
    }

    public void itemDeleted(EditContextEvent e) {
    }
}
