/*
 * A modal-less agreement dialog that shows an HTML page above two buttons. Agreeing marks consent
 * in App.config, saves it and disposes the dialog. Refusing ends the whole process. The two
 * constructors build identical content, one for a Frame owner and one for a Dialog owner, so a
 * change to one must be copied into the other.
 */
package com.obdavex.kedou.gui.component;

import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LawHtmlViewer extends JDialog {
    private JEditorPane htmlPane;

    public LawHtmlViewer(Frame component, String title, String page){
        super(component, title);
        // Sizing and centring use ratios 0.5 and 0.6, which ComponentUtil applies.
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.5,0.6);
        // Closing from the title bar only disposes the dialog, so neither agreement is recorded
        // nor does the process exit.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        // The content type is set before setText so that the page is parsed as HTML and not shown
        // as raw markup.
        htmlPane.setContentType("text/html");
        htmlPane.setText(page);

        JScrollPane scrollPane = new JScrollPane(htmlPane);
        add(scrollPane, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();
        JButton agreeBtn = new JButton("同意");
        agreeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The agreement flag is set before save() so that the saved config contains it.
                App.config.setAgree();
                App.config.save();
                LawHtmlViewer.this.dispose();
            }
        });
        btnPanel.add(agreeBtn);

        JButton notAgreeBtn = new JButton("不同意");
        notAgreeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exits with status 0 at once, without saving anything.
                System.exit(0);
            }
        });
        btnPanel.add(notAgreeBtn);
        add(btnPanel, BorderLayout.SOUTH);
    }
    /**
     * Same build as the Frame constructor, for dialogs opened from another dialog.
     */
    public LawHtmlViewer(Dialog component, String title, String page){
        super(component, title);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.5,0.6);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        htmlPane.setText(page);

        JScrollPane scrollPane = new JScrollPane(htmlPane);
        add(scrollPane, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();
        JButton agreeBtn = new JButton("同意");
        agreeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                App.config.setAgree();
                App.config.save();
                LawHtmlViewer.this.dispose();
            }
        });
        btnPanel.add(agreeBtn);

        JButton notAgreeBtn = new JButton("不同意");
        notAgreeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        btnPanel.add(notAgreeBtn);
        add(btnPanel, BorderLayout.SOUTH);
    }
}
