// Stand-in for the maker's application GUI: borders shared by many components.
package palio.application.gui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SharedBorders {
    public static final Border empty2Pixels = new EmptyBorder(2, 2, 2, 2);
}
