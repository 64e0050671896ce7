/*
 * Drives the original-image tab. On tab selection it takes the selected tree node's file list from
 * TreeManager, shows the date, display name and thumbnail of the file at the viewer's
 * selected-thumb index, and enables or disables the tab's controls. viewFullImage joins the
 * viewer's code base with the file's master path and opens the result as a document. tabSelected
 * must run before viewFullImage, because m_files is set only there.
 */
package com.zennevel.client.ui;

import com.zennevel.client.PhotoViewer;
import com.zennevel.client.parse.FileObject;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class OrigImageManager {
    private PhotoViewer  m_thinlet;
    private TreeManager  m_treeMgr;

    private Vector       m_files;

    public OrigImageManager(PhotoViewer thinlet, TreeManager treeMgr) {
        m_thinlet = thinlet;
        m_treeMgr = treeMgr;
    }

    public void tabSelected() {
        // Clears the old icon first, so a stale picture does not stay on screen when the list
        // turns out to be empty.
        m_thinlet.setIcon(m_thinlet.find("OrigImageName"), "icon", null);
        m_files = m_treeMgr.getFilesForSelectedNode();

        if (m_files.size() > 0)
            display();
        else {
            m_thinlet.setString(m_thinlet.find("OrigImageName"), "text",
                    "No image selected to view");
            enableFields(false);
        }
    }

    /**
     * Load the Original Image tab.
     */
    private void display() {
        FileObject file = (FileObject) m_files.elementAt(
                m_thinlet.getSelectedThumb());
        Object label = m_thinlet.find("OrigImageName");

        Object date = file.getAttribute("date");
        m_thinlet.setString(label, "text",
            "    " + date + ": " + file.getPrettyName());

        Image image = m_thinlet.loadImageURL(file.getThumbnailName(), 5 * 1000);
        // The icon is nulled before the new image is set, and it stays empty if the load returned
        // null.
        m_thinlet.setIcon(m_thinlet.find("OrigImageName"), "icon", null);
        if (image != null)
            m_thinlet.setIcon(m_thinlet.find("OrigImageName"), "icon", image);

        // The controls are enabled only when the thumbnail actually loaded.
        enableFields(image != null);
    }
    
    private void enableFields(boolean enabled) {       
        m_thinlet.setBoolean(m_thinlet.find("ViewBig"), "enabled", enabled);
        for (int i = 1; i <= 4; i++)
            m_thinlet.setBoolean(m_thinlet.find("OrigL" + i), "enabled", enabled);
    }

    /**
     * Show the original master image in a separate web page.
     */
    public void viewFullImage() {
        if (m_files.size() == 0)
            return;
        FileObject file =
            (FileObject) m_treeMgr.getFilesForSelectedNode().elementAt(m_thinlet.getSelectedThumb());
        // getMasterName starts with "/" and uses the root's "master" attribute in place of its
        // name. For example, a root with master "pics", a subdirectory "trip" and a file "a b.jpg"
        // give "/pics/trip/a%20b.jpg".
        String mastername = m_thinlet.getCodeBase() + file.getMasterName();
        try {
            URL url = new URL(mastername);
            m_thinlet.showDocument(url);
        }
        catch (MalformedURLException e) {
            // A malformed address is only logged to standard error; nothing is shown to the user.
            System.err.println("Malformed URL: " + mastername);
            e.printStackTrace(System.err);
        }
    }
}
