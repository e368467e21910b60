/*
 * Attaches one shared Marker to a text component and connects it to preferences and to an editor
 * action. The Marker is created lazily and cached as the component's "marker" client property. The
 * preference listener in install and the action from createJumpToRelatedTokenAction therefore work
 * on the same instance, whichever runs first. The listener swaps the marker's gutter component and
 * a filler in one gutter slot and attaches or detaches the mark painter. The action moves the
 * caret to the current mark and is enabled only while a mark exists.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.Marker;
import torn.gui.ExtendedAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

public class MarkerFeature
{
       /** @return the Marker of given textComponent, created and installed on first use */
       private static Marker getMarker(JTextComponent textComponent, boolean jPalio)
       {
         Marker marker = (Marker)textComponent.getClientProperty("marker");
         
         if(marker==null)
         {
           marker=new Marker(new GenericPalioMarkAreaSelector());
           // A new marker starts with no painter, and install's listener sets one only while
           // "marker-enabled" is true.
           marker.setMarkPainter(null);
           marker.install(textComponent);

           textComponent.putClientProperty("marker", marker);
         }
  
         return marker;
       }

       /**
        *  Shows the marker gutter component and mark painter while "marker-enabled" is set,
        *  otherwise keeps a filler in the gutter; follows changes of "marker-color".
        */
       public static void install(JTextComponent textComponent, Preferences preferencesNode, final Gutter gutter, final boolean jPalio, Disposables disposables)
		   {
           // The listener keeps its state in its own fields, so each install call gets its own
           // gutter slot, filler and enabled flag, while getMarker shares the Marker itself.
           disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, new PreferenceChangeListener()
			     {
                Marker                marker;
                JComponent            markerGutterComponent;
                Component             filler;
                DefaultMarkPainter    markPainter;
                boolean               enabled=false;

                public void preferenceChange(PreferenceChangeEvent e)
                {
                      // A null event counts as a change of "marker-enabled", which brings the
                      // gutter and the painter in line with the current preferences.
                      if ((e == null) || "marker-enabled".equals(e.getKey()))
                          updateInstalled();
                      else if ("marker-color".equals(e.getKey()))
                          updateColor();
                }

                // Set on the first swap and reused afterwards, so the marker component and the
                // filler always take the same gutter position.
                private int whereToInstall=-1;   // remember where to install, if there is pop up/down

							  void updateInstalled()
							  {
								 boolean newEnabled=preferencesNode.getBoolean("marker-enabled", true);

								 // enabled starts false, so a first call with the preference false
								 // changes nothing here, and only the final block below adds a
								 // filler.
								 if (newEnabled != enabled)
								 {
										enabled=newEnabled;

										if(enabled)
										{
											 if(marker==null)
												 createMarker();

											 marker.setMarkPainter(markPainter);

											 if(filler!=null)
												  gutter.remove(filler);

											 // Measured after the filler is removed, so with three
											 // components left the marker component goes to index
											 // 3, the end.
											 if(whereToInstall==-1)
												  whereToInstall=gutter.getComponentCount();

											 gutter.add(markerGutterComponent, whereToInstall);
										}
										else
										{
											 // This branch runs only after an earlier enable, so
											 // marker and markerGutterComponent already exist.
											 marker.setMarkPainter(null);
											 gutter.remove(markerGutterComponent);
											 if(filler==null)
												 filler=Utils.createFiller();
											 if(whereToInstall==-1)
												  whereToInstall=gutter.getComponentCount();
											 gutter.add(filler, Integer.valueOf(2), whereToInstall);
										}

                    // Revalidating the parent lays the gutter out again next to the text after its
                    // component list changed.
                    Component parent=gutter.getParent();
                    if(parent!=null)
                    {
                      parent.invalidate();
                      parent.validate();
                      parent.repaint();
                    }
                    else
							         gutter.invalidate();
								 }
                 // Covers an editor that starts disabled: the filler goes to index 0 while
                 // whereToInstall stays -1, so a later enable removes it and appends the marker
                 // component at the end.
                 if (!enabled && (filler==null))
                 {
                    filler=Utils.createFiller();
                    gutter.add(filler, 0);
                 }
                }

							  void createMarker()
							  {
									 // Going through getMarker reuses a marker already created by
									 // the jump action instead of installing a second one.
									 marker=MarkerFeature.getMarker(textComponent, jPalio);

									 markerGutterComponent=marker.createGutterComponent();
									 markPainter=new DefaultMarkPainter();

									 updateColor();
							  }

							  void updateColor()
							  {
								  // The null checks let this run before the marker exists, and
								  // createMarker applies the color once it does.
								  Color color = (Color)preferencesNode.get("marker-color");
                      if(markerGutterComponent!=null)
									      markerGutterComponent.setForeground(color);
                      if(markPainter!=null)
									      markPainter.setColor(color);
                      // Repaints only while enabled, since otherwise no painter draws the marks.
                      if(enabled)
                          textComponent.repaint();
							  }
			     }, true));
       }

       public static Action createJumpToRelatedTokenAction(JTextComponent textComponent, boolean jPalio)
       {
				  final Marker marker=getMarker(textComponent, jPalio);

           final Action action=new ExtendedAction(
        		      Language.getText("editor.jump-to-related-token"),
        		      new Property("MenuItemIcon", ResourceManager.getIcon("actions/jump-to-related-token.png")),
        		      new Property("SmallIcon", ResourceManager.getIcon("actions/jump-to-related-token.png")),
        		      new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK)))
           {
              public void actionPerformed(ActionEvent e)
              {
                  // With no current mark the action does nothing, and otherwise the caret goes to
                  // the end of the marked fragment.
                  Fragment mark=marker.getMark();

                  if(mark!=null)
                  {
                    textComponent.setCaretPosition(mark.getEndOffset());
                  }
              }
           };

				   final ChangeListener actionUpdater=new ChangeListener()
					 {
							public void stateChanged(ChangeEvent e)
							{
								action.setEnabled(marker.getMark()!=null);
							}
					 };
					 // Called once directly so the enabled state matches the marker before any
					 // change event arrives.
					 actionUpdater.stateChanged(null);

						marker.addChangeListener(actionUpdater);
                        // Binds Ctrl+J in the component's input map to the name
                        // "jump-to-related-token", and the returned action carries the same key as
                        // its accelerator property.
                        textComponent.getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK),
                            "jump-to-related-token");
						return action;
        }
}
