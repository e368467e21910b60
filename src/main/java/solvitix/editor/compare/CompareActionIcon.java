/*
 * Base for an icon drawn beside a compare marker. It positions itself from the marker's overlay
 * rectangle, offers helpers to paint text or an image there, and reports the marker's mark as its
 * fragment. Subclasses set iconHeight.
 */
package solvitix.editor.compare;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

import torn.editor.common.Fragment;
import torn.editor.features.LineIconsWithActionPanel;
import torn.editor.marker.CompareLineMarker;
import torn.util.ResourceManager;

public abstract class CompareActionIcon implements LineIconsWithActionPanel.IconAction {

    abstract public void paint(Graphics g);

    protected int iconHeight;

    private int width = 200;
    
    protected CompareLineMarker compareLineMarker;
    
    public CompareActionIcon(CompareLineMarker compareLineMarker) {
        this.compareLineMarker = compareLineMarker;
    } 
    
    
    public void setWidth(int width) {
        this.width = width;
    }

    public Rectangle getIconRectangle() {
        Rectangle rect = compareLineMarker.getOverlayRectangle();
        int upPosition = rect.y;
        int bottomPosition = rect.y + rect.height;
        // Takes the overlay's vertical centre plus half the icon height, shifted by the text
        // component's y. E.g. overlay y 40, height 20, component y 5 and iconHeight 16 give 5 + 50
        // + 8 = 63.
        return new Rectangle(0, compareLineMarker.getTextComponent().getY() + (upPosition + bottomPosition) / 2
                + iconHeight / 2, width, iconHeight);
    }

    protected void paintText(String str, Graphics g) {
        Rectangle rect = getIconRectangle();
        g.setColor(Color.GRAY);
        g.drawString(str, 2, rect.y);
    }

    protected void paintIcon(final String fileIconSrc, final Graphics g) {
        Rectangle rect = getIconRectangle();
        Icon icon = ResourceManager.getIcon(fileIconSrc);
        // The image's bottom edge sits on rect.y, the same line paintText uses as its baseline.
        icon.paintIcon(null, g, 2, rect.y - icon.getIconHeight());
    }
    
    @Override
    public Fragment getFragment() {
        return compareLineMarker.getMark();
    }

}
