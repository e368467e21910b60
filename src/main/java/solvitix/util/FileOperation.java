/*
 * Lets the user pick a file in a Swing chooser and runs the caller's read or write operation on a
 * stream opened for that file. Both variants share one static chooser, so the folder used last
 * carries over to the next call. The stream is closed once the operation returns. An IOException
 * from opening the file or from the operation is shown to the user and turned into null, the same
 * result as cancelling.
 */
package solvitix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import palio.application.util.Messages;

/** Reads or writes a file the user chooses; the chooser keeps its last folder. */
public class FileOperation {
    public interface FileLoadOperation {
        Object perform(InputStream stream, File fileName) throws IOException;
    }

    public interface SaveFileOperation {
        Object perform(OutputStream stream, File fileName) throws IOException;
    }

    private static final JFileChooser chooser = new JFileChooser();

    /** @return the operation's result, null when cancelled or failed (the error is shown) */
    public static Object performFileOperation(JFrame parent, FileLoadOperation operation) {
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        try (InputStream stream = new FileInputStream(file)) {
            return operation.perform(stream, file);
        } catch (IOException ex) {
            Messages.showErrorMessage(ex);
            return null;
        }
    }

    public static Object performFileOperation(JFrame parent, SaveFileOperation operation) {
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // FileOutputStream creates or truncates the chosen file before the operation writes
        // anything, so a failing operation can leave the file empty or partly written.
        try (OutputStream stream = new FileOutputStream(file)) {
            return operation.perform(stream, file);
        } catch (IOException ex) {
            Messages.showErrorMessage(ex);
            return null;
        }
    }
}
