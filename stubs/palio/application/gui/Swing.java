// Stand-in for the maker's application GUI: small builders of Swing containers.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class Swing {
    /** A tool bar of actions (buttons without text), "-" separators and components. */
    public static JToolBar toolBar(boolean floatable, Object[] items) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(floatable);
        for (Object item : items) {
            if ("-".equals(item)) {
                bar.addSeparator();
            } else if (item instanceof Action) {
                bar.add((Action) item).setFocusable(false);
            } else if (item instanceof Component) {
                bar.add((Component) item);
            }
        }
        return bar;
    }

    /** A panel with the components at north, center and south; nulls are left out. */
    public static JPanel borderVertical(int gap, Component north, Component center, Component south) {
        JPanel panel = new JPanel(new BorderLayout(gap, gap));
        if (north != null) {
            panel.add(north, BorderLayout.NORTH);
        }
        if (center != null) {
            panel.add(center, BorderLayout.CENTER);
        }
        if (south != null) {
            panel.add(south, BorderLayout.SOUTH);
        }
        return panel;
    }
}
