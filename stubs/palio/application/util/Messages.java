// Stand-in for the maker's application helpers: error messages shown to the user.
package palio.application.util;

import javax.swing.JOptionPane;

import solvitix.util.Language;

public class Messages {
    public static void showErrorMessage(Exception ex) {
        String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        JOptionPane.showMessageDialog(Utils.getArbitraryParentFrame(), message, Language.getText("common.error"), JOptionPane.ERROR_MESSAGE);
    }
}
