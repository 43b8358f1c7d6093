/*
 * Shows one image centred in a label, in a window with no title bar or border, placed at the
 * top-left corner at 1024 by 768. Typing any key while the window has focus hides and disposes it.
 */
package com.cydezo.cyclone.driver;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ImageViewer extends JFrame {
    private static final long serialVersionUID = 1L;

    public ImageViewer(ImageIcon image) {
        setUndecorated(true);
        initComponents();
        // initComponents has to run first because it creates the label; the placeholder text it
        // sets is then cleared so only the image shows.
        imageLabel_.setIcon(image);
        imageLabel_.setText("");
        pack();
        // Called after pack, so this fixed 1024 by 768 replaces the packed size.
        setBounds(0, 0, 1024, 768);
    }

    private void initComponents() {
        imageLabel_ = new JLabel();

        setTitle("Image Viewer");
        // A KeyListener on the frame only receives keys while the frame holds keyboard focus.
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent evt) {
                formKeyTyped(evt);
            }

        });
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        addWindowStateListener(new WindowStateListener() {

            @Override
            public void windowStateChanged(WindowEvent evt) {
                formWindowStateChanged(evt);
            }
        });

        imageLabel_.setHorizontalAlignment(SwingConstants.CENTER);
        imageLabel_.setText("Image");
        getContentPane().add(imageLabel_, BorderLayout.CENTER);

        pack();
    }

    private void formWindowStateChanged(WindowEvent evt) {
    }

    private void formKeyTyped(KeyEvent evt) {
        setVisible(false);
        dispose();
    }

    private void exitForm(WindowEvent evt) {
    }
    private JLabel imageLabel_;

    public static void main(String args[]) {
        // The image path is resolved against the working directory.
        new ImageViewer(new ImageIcon("Mouse Movement Test Image.png")).setVisible(true);
    }
}
