// Stand-in for the maker's window helpers: one window per factory, made on first use and brought to front after.
package torn.gui.frame;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;

public class WindowPopupManager {
    private static final Map<Supplier<?>, Window> windows = new HashMap<>();

    /** An invocation that shows the factory's single window. */
    public static MethodInvocation invocation_createSingleWindow(Supplier<?> factory) {
        return new StaticInvocation(WindowPopupManager.class, "createSingleWindow", factory);
    }

    public static Window createSingleWindow(Supplier<?> factory) {
        Window window = windows.get(factory);
        if (window == null || !window.isDisplayable()) {
            window = (Window) factory.get();
            window.pack();
            window.setLocationRelativeTo(window.getOwner());
            windows.put(factory, window);
        }
        window.setVisible(true);
        window.toFront();
        return window;
    }
}
