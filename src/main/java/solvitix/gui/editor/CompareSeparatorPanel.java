/*
 * Draws the connector strip between the two sides of a compare editor, linking each pair of
 * differing regions with a shaded band whose top and bottom edges are cubic curves. Callers
 * register marker pairs with addMarkersPair and empty the panel with clearPanel. paint reads the
 * current top, bottom and hook points from each pair's mark painters on every repaint.
 * updateAfterInsertChars shifts or grows the fragments of the markers at index 0 after text is
 * inserted, so their marked regions stay in place.
 */
package solvitix.gui.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import solvitix.navigator.actions.CompareMarkArea;

import torn.editor.common.Fragment;
import torn.editor.marker.CompareLineMarker;

public class CompareSeparatorPanel extends JPanel
{
  /**
   * Kind codes meant for the type argument of addMarkersPair; the panel stores them but never
   * reads them when painting.
   */
  public static int INSERTED = 1;

  public static int DELETED = 2;

  public static int CHANGED = 3;

  private List<Point> rowsPosition;

  /**
   * Each entry is a two-element list: index 0 holds the local marker, drawn on the right edge, and
   * index 1 holds the remote marker, drawn on the left edge.
   */
  private List<List<CompareLineMarker>> diffMarkers;

  /**
   * Runs parallel to diffMarkers, so the type at index n belongs to the pair at index n.
   */
  private List<Integer> diffTypes;

  public CompareSeparatorPanel()
  {
    super();
    setBackground(Color.WHITE);
    diffMarkers = new ArrayList<List<CompareLineMarker>>();
    diffTypes = new ArrayList<Integer>();
  }

  @Override
  public void paint(Graphics graphics)
  {
    // Leave out the area covered by the bottom component of the neighbouring panel
    try
    {
      // Takes the height of the second child of the parent's sixth component and clips it off the
      // bottom of this panel. Any exception, such as a different parent layout, is ignored and
      // painting goes ahead unclipped.
      int bottomOffset = ((JPanel)((JPanel)getParent()).getComponent(5)).getComponent(1).getHeight();
      graphics.clipRect(0,0,getWidth(),getHeight()-bottomOffset);
    }
    catch (Exception e) {}
    super.paint(graphics);
    Graphics2D g2 = (Graphics2D)graphics;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // This returns only after super.paint, so the white background is still drawn when there are
      // no pairs.
      if (diffMarkers.isEmpty()) return;
      float minDifference = Float.MAX_VALUE;
      float maxDifference = -Float.MAX_VALUE;
      for (List<CompareLineMarker> diffMarker : diffMarkers)
      {
        // The vertical shift of a pair is the remote hook point minus the local hook point.
        float difference = diffMarker.get(1).getMarkPainter().getHookPoint() -
            diffMarker.get(0).getMarkPainter().getHookPoint();
        minDifference = Math.min(minDifference, difference);
        maxDifference = Math.max(maxDifference, difference);
      }
      // Spread the curve control points depending on how far the two sides are shifted
      float controlVariability = (float)((Math.atan(maxDifference/32) + Math.atan(minDifference/32))/Math.PI);
      float controlStart = getWidth()*(1.0f - controlVariability)/2.0f;
      float controlIncrement = (getWidth()*controlVariability)/diffMarkers.size();
      float curveSharpness = getWidth()/8.0f;
      int i = 0;
      for (List<CompareLineMarker> pair : diffMarkers)
      {
        // The increment is added before drawing, so the first pair already uses start plus one
        // increment. In the example above the two pairs bend at 40 and 60.
        controlStart += controlIncrement;
        float leftTop = pair.get(1).getMarkPainter().getTopPoint();
        float rightTop = pair.get(0).getMarkPainter().getTopPoint();
        float leftBottom = pair.get(1).getMarkPainter().getBottomPoint();
        float rightBottom = pair.get(0).getMarkPainter().getBottomPoint();
        Path2D path = new GeneralPath();
        path.moveTo(0, leftTop);
        // The two control points sit curveSharpness on either side of controlStart. The first one
        // keeps the left y value and the second keeps the right y value, which gives the edge an S
        // shape.
        path.curveTo(controlStart + curveSharpness, leftTop, controlStart - curveSharpness, rightTop, getWidth(), rightTop);
        path.lineTo(getWidth(), rightBottom);
        path.curveTo(controlStart - curveSharpness, rightBottom, controlStart + curveSharpness, leftBottom, 0, leftBottom);
        path.closePath();
        // The closed band is filled first and its two curved edges are then stroked on top. The
        // vertical right edge and the closing left edge are only filled, never outlined.
        g2.setPaint(new Color(240,240,240));
        g2.fill(path);
        g2.setColor(new Color(96, 96, 96));
        g2.draw(new java.awt.geom.CubicCurve2D.Float(0, leftTop, controlStart + curveSharpness, leftTop, controlStart - curveSharpness, rightTop, getWidth(), rightTop));
        g2.draw(new java.awt.geom.CubicCurve2D.Float(getWidth(), rightBottom, controlStart - curveSharpness, rightBottom, controlStart + curveSharpness, leftBottom, 0, leftBottom));
        i++;
      }
  }

  public void addMarkersPair(CompareLineMarker remoteMarker, CompareLineMarker localMarker, int type)
  {
    List<CompareLineMarker> pair = new ArrayList<CompareLineMarker>();
    // The parameters arrive remote first, but the local marker is stored at index 0. paint and
    // updateAfterInsertChars both rely on this order.
    pair.add(localMarker);
    pair.add(remoteMarker);
    diffMarkers.add(pair);
    diffTypes.add(new Integer(type));
  }

  public void clearPanel()
  {
    diffMarkers.clear();
    diffTypes.clear();
  }

  public void updateAfterInsertChars(int offset, int length)
  {
    for(List<CompareLineMarker> pair : diffMarkers)
    {
      // Only the marker at index 0 is updated. Its area selector must be a CompareMarkArea,
      // because the cast below requires it.
      Fragment fragment = pair.get(0).getMarkAreaSelector().getFragmentToMark(null, 0);
      Fragment newFragment = null;
      // An insertion anywhere from the fragment's start to its end, both included, grows the
      // fragment. For example, with start 10 and length 5, inserting 3 characters at 12 gives
      // length 8.
      if(fragment.getStartOffset() <= offset && offset <= fragment.getEndOffset())
        newFragment = new Fragment(fragment.getStartOffset(), fragment.getLength()+length);
      // An insertion before the start moves the fragment without resizing it. With start 10,
      // inserting 3 characters at 4 gives start 13. Insertions after the end leave the fragment
      // unchanged.
      if(offset < fragment.getStartOffset())
        newFragment = new Fragment(fragment.getStartOffset()+length, fragment.getLength());
      if(newFragment != null)
        ((CompareMarkArea)pair.get(0).getMarkAreaSelector()).setFragment(newFragment);
      else
        newFragment = fragment;
    }
  }

  public List<List<CompareLineMarker>> getDiffMarkers()
  {
    // The live internal list is returned, so changes made by callers affect the next paint.
    return diffMarkers;
  }
  public List<Integer> getDiffTypes()
  {
    return diffTypes;
  }
}
