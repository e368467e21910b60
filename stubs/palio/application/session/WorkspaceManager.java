// Stand-in for the maker's application sessions: the open sessions and the active one.
package palio.application.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WorkspaceManager {
    /** a set: adding a listener twice keeps it once */
    private static final Set<WorkspaceListener> listeners = new CopyOnWriteArraySet<>();
    private static final List<CommonSession> sessions = new ArrayList<>();
    private static CommonSession active;

    public static void addWorkspaceListener(WorkspaceListener l) {
        listeners.add(l);
    }

    public static void removeWorkspaceListener(WorkspaceListener l) {
        listeners.remove(l);
    }

    /** Adds the session and makes it the active one. */
    public static void addSession(CommonSession session) {
        sessions.add(session);
        for (WorkspaceListener l : listeners) {
            l.sessionAdded(session);
        }
        setActiveSession(session);
    }

    public static void removeSession(CommonSession session) {
        if (sessions.remove(session)) {
            for (WorkspaceListener l : listeners) {
                l.sessionRemoved(session);
            }
            if (session == active) {
                setActiveSession(sessions.isEmpty() ? null : sessions.get(0));
            }
        }
    }

    private static void setActiveSession(CommonSession session) {
        CommonSession old = active;
        active = session;
        if (old != session) {
            for (WorkspaceListener l : listeners) {
                l.activeSessionChanged(old, session);
            }
        }
    }
}
