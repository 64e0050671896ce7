/*
 * Shows one screen-sized image at a time for the tree's selected node, captioned with its date,
 * display name and position. The current image is the viewer's selected-thumb index. next, prev,
 * first and last move that index within the list cached by tabSelected and then redraw. Every one
 * of these entry points clears the picture first, so a failed load leaves it empty. tabSelected
 * must run before any navigation call, because m_files is set only there.
 */
package com.zennevel.client.ui;

import com.zennevel.client.PhotoViewer;
import com.zennevel.client.parse.FileObject;

import java.awt.Image;
import java.util.Vector;

public class ScreenImageManager {
    private PhotoViewer  m_thinlet;
    private TreeManager  m_treeMgr;

    private Vector       m_files;

    public ScreenImageManager(PhotoViewer thinlet, TreeManager treeMgr) {
        m_thinlet = thinlet;
        m_treeMgr = treeMgr;
    }

    public void tabSelected() {
        removeAll();
        m_files = m_treeMgr.getFilesForSelectedNode();
        // With no files the caption and counter are reset, and the picture stays cleared.
        if (m_files.size() == 0) {
            m_thinlet.setString(m_thinlet.find("ImageDescription"), "text",
                "Select a directory that contains images");
            m_thinlet.setString(m_thinlet.find("ScreenImageNumber"), "text", "0 images");
        }
        else {
            display();
        }
    }

    private void display() {
        FileObject    file;
        file = (FileObject) m_files.elementAt(m_thinlet.getSelectedThumb());

        displayTitleLine(file);
        // Loads the "n-" prefixed screen version with a 20000 ms timeout argument, longer than the
        // 5000 ms used for thumbnails.
        Image image = m_thinlet.loadImageURL(file.getScreenName(), 20 * 1000);
        if (image != null) {
            Object pictureButton = m_thinlet.find("ScreenPicture");
            m_thinlet.setIcon(pictureButton, "icon", null);
            m_thinlet.setIcon(pictureButton, "icon", image);
        }
    }
    
    private void displayTitleLine(FileObject file) {
        String date = (String) file.getAttribute("date");
        m_thinlet.setString(m_thinlet.find("ImageDescription"), "text",
            date + ": " + file.getPrettyName());
        m_thinlet.setString(m_thinlet.find("ScreenImageNumber"), "text",
            "" + (m_thinlet.getSelectedThumb() + 1) + " of " + m_files.size());
    }

    private void removeAll() {
        Object pictureButton = m_thinlet.find("ScreenPicture");
        m_thinlet.setIcon(pictureButton, "icon", null);
    }

    public void next() {
        removeAll();
        if (m_files.size() > 0) {
            // Clamped at the last index: at index 11 of 12 files it stays 11 and the same image is
            // redrawn.
            m_thinlet.setSelectedThumb(
                    Math.min(m_thinlet.getSelectedThumb() + 1, m_files.size() - 1));
            display();
        }
    }

    public void prev() {
        removeAll();
        if (m_files.size() > 0) {
            m_thinlet.setSelectedThumb(
                    Math.max(m_thinlet.getSelectedThumb() - 1, 0));
            display();
        }
    }

    public void first() {
        removeAll();
        if (m_files.size() > 0) {
            m_thinlet.setSelectedThumb(0);
            display();
        }
    }

    public void last() {
        removeAll();
        if (m_files.size() > 0) {
            m_thinlet.setSelectedThumb(m_files.size() - 1);
            display();
        }
    }
}
