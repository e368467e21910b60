package solvitix.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * A titled pane laid out by the form builder of its subclass. The form is built when the pane is
 * first shown, so the subclass's constructor may prepare what defineLayout() places.
 */
public abstract class FormsPane extends JPanel implements Disposable {
    protected final Disposables disposables = new Disposables();
    private final String title;

    protected FormsPane(String title) {
        super(new BorderLayout());
        this.title = title;
    }

    protected abstract DefaultFormBuilder defineLayout();

    public String getTitle() {
        return title;
    }

    public void addNotify() {
        // The form is built only on the first addNotify; a pane that is removed and added again
        // keeps its form.
        if (getComponentCount() == 0) {
            DefaultFormBuilder builder = defineLayout();
            builder.setDefaultDialogBorder();
            add(builder.getPanel(), BorderLayout.CENTER);
        }
        super.addNotify();
    }

    /**
     * Disposes what subclasses registered in disposables.
     */
    public void dispose() {
        disposables.disposeAll();
    }
}
