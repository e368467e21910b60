/*
 * Icon 16 pixels high that draws a close image and, when run, deletes the marked fragment's text
 * from the document of the marker's text component.
 */
package solvitix.editor.compare;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;

import torn.editor.marker.CompareLineMarker;

public class DeleteIcon extends CompareActionIcon {

    public DeleteIcon(CompareLineMarker compareLineMarker) {
        super(compareLineMarker);
         iconHeight = 16;
    }
    
    @Override
    public void paint(Graphics g) {
        paintIcon("cool/close.gif", g);
    }
    
    @Override
    public void actionExecute() {
        try{
        // A BadLocationException is swallowed, so an out-of-range mark removes nothing.
        compareLineMarker.getTextComponent().getDocument().remove(compareLineMarker.getMark().getStartOffset(), compareLineMarker.getMark().getLength());
        }catch(BadLocationException e){}
    }

}
