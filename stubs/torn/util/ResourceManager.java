// Stand-in for the maker's torn.util.ResourceManager: icons loaded from the classpath folder /icons.
package torn.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceManager {
    /** @return the icon /icons/<path> of the classpath, or null when there is none */
    public static Icon getIcon(String path) {
        URL url = ResourceManager.class.getResource("/icons/" + path);
        return url == null ? null : new ImageIcon(url);
    }
}
