// Stand-in for the maker's editor framework: an editor shows the content of one item at a time.
package torn.editor.context;

import javax.swing.event.ChangeListener;

public interface Editor {
    String getContentType();

    Object getEditedItem();

    Object getContent();

    void clearContent();

    void setContent(Object item, Object content);

    void addContentChangeListener(ChangeListener l);

    void removeContentChangeListener(ChangeListener l);
}
