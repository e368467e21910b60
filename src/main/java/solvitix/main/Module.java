package solvitix.main;

import java.awt.Container;

import javax.swing.JMenuBar;

/**
 * A module of the designer, made per session by ModuleManager and shown in the session's MainFrame
 * (in this package it shadows java.lang.Module).
 */
public interface Module {
    String getTitle();

    Container getContentPane();

    /** A new menu bar of the module's menus; the frame adds its Modules menu. */
    JMenuBar createMenuBar();

    void requestFocus();

    void dispose();
}
