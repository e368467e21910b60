// Stand-in for the maker's application sessions: told of the workspace's sessions.
package palio.application.session;

import java.util.EventListener;

public interface WorkspaceListener extends EventListener {
    void sessionAdded(CommonSession session);

    void sessionRemoved(CommonSession session);

    void activeSessionChanged(CommonSession oldSession, CommonSession newSession);
}
