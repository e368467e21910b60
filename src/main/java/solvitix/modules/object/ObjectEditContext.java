/*
 * Loads and stores the text of instance objects for the editing framework. load reads an object
 * through the instance context and builds a DocumentContent from its type key and from the content
 * attribute of the object its tag reference points to. store hands the edited tag text to the
 * instance's save. Both methods wrap their library errors in StorageException, so callers handle a
 * single failure type.
 */
package solvitix.modules.object;

import java.io.IOException;

import solvitix.editor.DocumentContent;
import solvitix.project.Session;

import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/** The edit context of the objects of the session's instance: their content is a DocumentContent. */
public class ObjectEditContext extends EditContext {
    private final Session session;

    public ObjectEditContext(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** The object's edited text, null when no editor holds it. */
    public String getItemContent(OmeaObjectId id) {
        DocumentContent content = (DocumentContent) getContent(id);
        return content == null ? null : content.getTag();
    }

    @Override
    protected Object load(Object item) throws StorageException {
        OmeaContext context = session.palio().context();
        try {
            OmeaObject object = context.get((OmeaObjectId) item);
            // The object-type reference is cast to SimplePool.Id and its key to Long, and the text
            // is cast to String. An object whose references or attribute have other types fails
            // with ClassCastException here rather than StorageException.
            return new DocumentContent((Long) ((SimplePool.Id) object.getReference("object-type")).getKey(),
                    (String) context.get(object.getReference("tag")).getAttribute("content"));
        } catch (OmeaException e) {
            throw new StorageException(e.getMessage(), e);
        }
    }

    @Override
    protected void store(Object item, Object content) throws StorageException {
        try {
            session.palio().save((OmeaObjectId) item, ((DocumentContent) content).getTag());
        } catch (IOException e) {
            throw new StorageException(e.toString(), e);
        }
    }
}
