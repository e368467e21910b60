// Stand-in for the maker's palio.application.util.Utils: document text, action lookup, popup menus, small GUI helpers.
package palio.application.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class Utils {
    public static String getText(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the whole text of the document. */
    public static void setText(Document document, String text) {
        try {
            if (document instanceof AbstractDocument d) {
                d.replace(0, d.getLength(), text, null);
            } else {
                document.remove(0, document.getLength());
                document.insertString(0, text, null);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves names to the component's actions, or to the menu element of a MenuCapable client property;
     * names found in neither are left out. "-" and other objects are kept.
     */
    public static Object[] lookupActions(JComponent component, Object[] names) {
        List<Object> found = new ArrayList<>();
        for (Object name : names) {
            Object item = name;
            if (name instanceof String s && !s.equals("-")) {
                Action action = component.getActionMap().get(s);
                Object property = component.getClientProperty(s);
                item = action != null ? action : property instanceof MenuCapable m ? m.createMenuElement() : null;
            }
            if (item != null)
                found.add(item);
        }
        return found.toArray();
    }

    /** Shows the factory's new JPopupMenu on the component's popup trigger. */
    public static void installPopupMenu(JComponent component, Supplier<?> factory) {
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            void show(MouseEvent e) {
                if (e.isPopupTrigger())
                    ((JPopupMenu) factory.get()).show(component, e.getX(), e.getY());
            }
        });
    }

    /** @param factor below 1: each color component divided by it, up to 255 */
    public static Color brighter(Color color, double factor) {
        return new Color(Math.min(255, (int) (color.getRed() / factor)), Math.min(255, (int) (color.getGreen() / factor)),
                Math.min(255, (int) (color.getBlue() / factor)));
    }

    /** @return a showing frame of the program, or null */
    public static Frame getArbitraryParentFrame() {
        for (Frame frame : Frame.getFrames())
            if (frame.isShowing())
                return frame;
        return null;
    }

    public static Component createFiller() {
        return Box.createRigidArea(new Dimension(0, 0));
    }

    public static Component createRigidHorizontalStrut(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }
}
