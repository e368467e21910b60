// Stand-in for the maker's application GUI: keeps windows in step with the look and feel.
package palio.application.gui;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import torn.util.Disposables;

public class CommonUIManager {
    /** Updates the component's tree when the look and feel changes, until the disposables are disposed. */
    public static void installLookAndFeelHandler(Component component, Disposables disposables) {
        PropertyChangeListener l = e -> {
            if ("lookAndFeel".equals(e.getPropertyName())) {
                SwingUtilities.updateComponentTreeUI(component);
            }
        };
        UIManager.addPropertyChangeListener(l);
        disposables.add(() -> UIManager.removePropertyChangeListener(l));
    }
}
