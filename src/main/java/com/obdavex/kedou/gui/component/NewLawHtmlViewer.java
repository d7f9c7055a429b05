/*
 * A read-only HTML dialog for any Window owner. It is laid out like LawHtmlViewer but has no agree
 * or refuse buttons, so closing it only disposes it.
 */
package com.obdavex.kedou.gui.component;

import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class NewLawHtmlViewer extends JDialog {
    private JEditorPane htmlPane;

    public NewLawHtmlViewer(Window window, String title, String page){
        super(window, title);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.5,0.6);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        // Must come before setText so that the markup is rendered as HTML.
        htmlPane.setContentType("text/html");
        htmlPane.setText(page);

        JScrollPane scrollPane = new JScrollPane(htmlPane);
        add(scrollPane, BorderLayout.CENTER);
    }
}
