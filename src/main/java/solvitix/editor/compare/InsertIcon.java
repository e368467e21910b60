/*
 * Gutter action that copies the text under a source compare marker into the destination document,
 * over the range of the paired marker.
 */
package solvitix.editor.compare;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.marker.CompareLineMarker;

public class InsertIcon extends CompareActionIcon {

  private Document destinationDocument;
 
  private CompareLineMarker destinationCompareLineMarker; 
  
  public InsertIcon (CompareLineMarker sourceCompareLineMarker, CompareLineMarker destinationCompareLineMarker, Document destinationDocument) {
    super(sourceCompareLineMarker);
    
    this.destinationDocument = destinationDocument;
    this.destinationCompareLineMarker = destinationCompareLineMarker;
    iconHeight = 9;
  }
    
  /**
   * The destination range is removed first and the source text is then inserted at the destination
   * marker's start. A changed range is thus replaced, while an empty marker left by a deletion
   * just receives the text; a bad location ends the copy silently.
   */
  public void actionExecute() {
    try {
      if (destinationCompareLineMarker.getMark().getLength() != 0)
        destinationDocument.remove(destinationCompareLineMarker.getMark().getStartOffset(), destinationCompareLineMarker.getMark().getLength());
      String destString = compareLineMarker.getTextComponent().getDocument().getText(compareLineMarker.getMark().getStartOffset(), compareLineMarker.getMark().getLength());
      destinationDocument.insertString(destinationCompareLineMarker.getMark().getStartOffset(), destString, null);
    }
    catch (BadLocationException exc) {}
  }
  
  /**
   * Draws the same right arrow image as the copy-all button.
   */
  public void paint(Graphics g) {
    paintIcon("cool/arrowRight.png", g);
  }
}
