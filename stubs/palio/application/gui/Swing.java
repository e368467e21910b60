// Stand-in for the maker's application GUI: small builders of Swing containers.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class Swing {
    /** A tool bar of actions (buttons without text, their accelerator keys bound), "-" separators and components. */
    public static JToolBar toolBar(boolean floatable, Object[] items) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(floatable);
        for (Object item : items) {
            if ("-".equals(item)) {
                bar.addSeparator();
            } else if (item instanceof Action) {
                bar.add((Action) item).setFocusable(false);
                // the action's key works anywhere in the bar's window
                KeyStroke key = (KeyStroke) ((Action) item).getValue(Action.ACCELERATOR_KEY);
                if (key != null) {
                    bar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, item);
                    bar.getActionMap().put(item, (Action) item);
                }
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
