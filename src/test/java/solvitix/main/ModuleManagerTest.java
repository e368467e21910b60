/*
 * Starts the Object manager the way the program does: it registers a Session over a temporary
 * folder with WorkspaceManager, shows the session's MainFrame and opens the module through
 * ModuleManager by id, all on the event thread. It then checks that the module fills the frame's
 * content pane and that selecting and browsing objects changes the shown text. It also checks what
 * the Modules menu holds and that removing the session drops the module.
 */
package solvitix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static solvitix.editor.EditorTestSupport.collect;
import static solvitix.editor.EditorTestSupport.find;

import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvitix.modules.ObjectManager;
import solvitix.project.Session;

import palio.application.session.WorkspaceManager;

import torn.omea.framework.core.OmeaObjectId;

/** The program's start: the Object manager opened through ModuleManager in the session's MainFrame. */
public class ModuleManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensTheObjectManagerAndShowsTheSelectedObject() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(), "role designer\n");
        // Object 1 refers to object "other" through "$*other", the symbol the test later browses.
        Files.writeString(folder.newFile("1.main.palio").toPath(), "<p>$*other</p>");
        Files.writeString(folder.newFile("2.other.groovy").toPath(), "println 1");
        SwingUtilities.invokeAndWait(() -> {
            Session session = new Session(folder.getRoot());
            WorkspaceManager.addSession(session);
            MainFrame frame = MainFrame.getFrame(session);
            frame.setVisible(true);
            Module module = ModuleManager.openModule(session, "OBJECT_MANAGER");
            assertSame(frame.getContentPane(), module.getContentPane());

            // The object list is the first JList whose first element is an OmeaObjectId; the first
            // JEditorPane is the editor's text.
            JList<?> objects = (JList<?>) collect(frame).stream().filter(JList.class::isInstance)
                    .filter(l -> ((JList<?>) l).getModel().getElementAt(0) instanceof OmeaObjectId).findFirst().get();
            JEditorPane text = find(frame, JEditorPane.class);
            objects.setSelectedIndex(0);
            assertEquals("<p>$*other</p>", text.getText());
            ((ObjectManager) module).browse("object-code", "other");
            assertEquals("println 1", text.getText());
            assertEquals(1, objects.getSelectedIndex());

            // the Modules menu: designer modules only (no versioner, no admin ones)
            JMenu modules = frame.getJMenuBar().getMenu(0);
            assertEquals("Modules", modules.getText());
            // The first menu must be titled "Modules", hold 9 items and have "Object manager" at
            // index 1.
            assertEquals(9, modules.getItemCount());
            assertEquals("Object manager", modules.getItem(1).getText());

            // removing the session disposes its modules
            WorkspaceManager.removeSession(session);
            // After removal, the "OBJECT_MANAGER" provider returns a different module for the same
            // session, so the old one is no longer held for it.
            assertNotSame(module, ModuleManager.getAllModules().stream()
                    .filter(p -> p.getId().equals("OBJECT_MANAGER")).findFirst().get().getModule(session));
            frame.dispose();
        });
    }
}
