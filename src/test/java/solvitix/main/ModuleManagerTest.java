package solvitix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
        Files.writeString(folder.newFile("1.main.palio").toPath(), "<p>$*other</p>");
        Files.writeString(folder.newFile("2.other.groovy").toPath(), "println 1");
        SwingUtilities.invokeAndWait(() -> {
            Session session = new Session(folder.getRoot());
            WorkspaceManager.addSession(session);
            MainFrame frame = MainFrame.getFrame(session);
            frame.setVisible(true);
            Module module = ModuleManager.openModule(session, "OBJECT_MANAGER");
            assertSame(frame.getContentPane(), module.getContentPane());

            JList<?> objects = (JList<?>) find(frame, JList.class).stream()
                    .filter(l -> ((JList<?>) l).getModel().getElementAt(0) instanceof OmeaObjectId).findFirst().get();
            JEditorPane text = (JEditorPane) find(frame, JEditorPane.class).get(0);
            objects.setSelectedIndex(0);
            assertEquals("<p>$*other</p>", text.getText());
            ((ObjectManager) module).browse("object-code", "other");
            assertEquals("println 1", text.getText());
            assertEquals(1, objects.getSelectedIndex());

            // the Modules menu: designer modules only (no versioner, no admin ones)
            JMenu modules = frame.getJMenuBar().getMenu(0);
            assertEquals("Modules", modules.getText());
            assertEquals(9, modules.getItemCount());
            assertEquals("Object manager", modules.getItem(1).getText());

            // removing the session disposes its modules
            WorkspaceManager.removeSession(session);
            assertNotSame(module, ModuleManager.getAllModules().stream()
                    .filter(p -> p.getId().equals("OBJECT_MANAGER")).findFirst().get().getModule(session));
            frame.dispose();
        });
    }

    private static List<Component> find(Container container, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
