// Stand-in for the maker's application GUI: a frame whose closing calls close() and whose
// disposables are disposed with it.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import torn.util.Disposables;

public class CommonFrame extends JFrame {
    private final Disposables disposables = new Disposables();

    public CommonFrame(String title) {
        super(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Called when the user closes the window. */
    public void close() {
        dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
        disposables.disposeAll();
    }

    public Disposables getDisposables() {
        return disposables;
    }

    /** Puts the tool bar above the current content pane. */
    public void setToolBar(Component toolBar) {
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(toolBar, BorderLayout.NORTH);
        holder.add(getContentPane(), BorderLayout.CENTER);
        setContentPane(holder);
    }
}
