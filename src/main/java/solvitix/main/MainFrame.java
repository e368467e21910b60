package solvitix.main;

import java.awt.Container;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.session.WorkspaceManager;

/** The main window of a session: it shows the active module with its menu bar and the Modules menu. */
public class MainFrame extends CommonFrame {
    /**
     * One frame per session; the number of open frames decides when the program exits.
     */
    private static final Map<Session, MainFrame> frames = new HashMap<>();

    private final Session session;
    private final JMenu modulesMenu = new JMenu(Language.getText("main.modules"));

    private MainFrame(Session session) {
        super(Language.getText("main.title"));
        this.session = session;
        // The Modules menu lists only modules shown in this session, fixed when the frame is made.
        for (ModuleManager.ModuleProxy proxy : ModuleManager.getAllModules()) {
            if (proxy.canBeShown(session)) {
                modulesMenu.add(ModuleManager.openModuleAction(session, proxy.getId(), false));
            }
        }
        setJMenuBar(new JMenuBar());
        getJMenuBar().add(modulesMenu);
        setSize(1024, 768);
    }

    /** The session's main frame, made on first call. */
    public static MainFrame getFrame(Session session) {
        return frames.computeIfAbsent(session, MainFrame::new);
    }

    /** Shows the module's pane and its menu bar, with the Modules menu first. */
    public void activateModule(String title, Container contentPane, JMenuBar menuBar) {
        setTitle(Language.getText("main.title-module", title));
        // Index 0 puts Modules first; a JMenu has one parent, so this takes it off the previous
        // module's bar.
        menuBar.add(modulesMenu, 0);
        setJMenuBar(menuBar);
        setContentPane(contentPane);
        // The content pane is swapped on a visible frame, so layout and painting are redone.
        validate();
        repaint();
    }

    /** Closing the window ends the session (its modules are disposed); closing the last one ends the program. */
    @Override
    public void close() {
        // The frame leaves the map before the exit check, so closing the last frame always exits.
        frames.remove(session);
        WorkspaceManager.removeSession(session);
        dispose();
        if (frames.isEmpty()) {
            System.exit(0);
        }
    }

    /** Signs in to the instance folder given as the first argument and opens the Object manager. */
    public static void main(String[] args) {
        // The session and frame are built on the event dispatch thread; the instance folder must
        // be args[0].
        SwingUtilities.invokeLater(() -> {
            Session session = new Session(new File(args[0]));
            WorkspaceManager.addSession(session);
            getFrame(session).setVisible(true);
            ModuleManager.openModule(session, "OBJECT_MANAGER");
        });
    }
}
