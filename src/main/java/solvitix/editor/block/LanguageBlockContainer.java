package solvitix.editor.block;

import java.util.ArrayList;

/**
 * The blocks of a line, one after another.
 */
public class LanguageBlockContainer extends ArrayList<LanguageBlock> {
}
