// Stand-in for the maker's torn.gui.GUIUtils: menus built from actions, "-" separators and menu items.
package torn.gui;

import java.awt.Frame;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class GUIUtils {
    public static JMenu createMenu(String title, Object[] items) {
        return fill(new JMenu(title), items);
    }

    public static JPopupMenu createPopupMenu(Object[] items) {
        return fill(new JPopupMenu(), items);
    }

    private static <T extends Container> T fill(T menu, Object[] items) {
        boolean separate = false, any = false;
        for (Object item : items) {
            if ("-".equals(item)) {
                separate = any;
                continue;
            }
            JMenuItem element = null;
            if (item instanceof Action a) {
                element = new JMenuItem(a);
                if (a.getValue("MenuItemIcon") != null)
                    element.setIcon((Icon) a.getValue("MenuItemIcon"));
            } else if (item instanceof JMenuItem i)
                element = i;
            if (element == null)
                continue;
            if (separate)
                menu.add(new JPopupMenu.Separator());
            separate = false;
            any = true;
            menu.add(element);
        }
        return menu;
    }

    public static void maximize(Frame frame) {
        frame.setBounds(java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds()); // without a window manager
        frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
    }
}
