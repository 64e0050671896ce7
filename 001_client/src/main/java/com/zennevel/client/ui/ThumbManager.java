/*
 * Pages through a file list 25 thumbnails at a time, filling widgets image0 to image24 with
 * thumbnail icons and display-name tooltips and clearing the slots that are not used. m_pos holds
 * the index of the first file on the page and is always a multiple of 25. The page methods move
 * it, store it as the viewer's selected thumb, and reload the page. loadThumbs must be called
 * before tabSelected or any page method will do anything useful, since only it sets the cached
 * list and note. While thumbnails load, the cursor shows a numbered image that counts down the
 * thumbnails still to come.
 */
package com.zennevel.client.ui;

import com.zennevel.client.PhotoViewer;
import com.zennevel.client.parse.FileObject;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Vector;

public class ThumbManager {
    /**
     * Page size; it is also the number of imageN slots and of countdown cursors.
     */
    private static int MAX_THUMBS = 25;

    private PhotoViewer m_thinlet;
    private int         m_pos = 0;

    private Vector      m_files;
    private String      m_note;
    private Cursor[]    m_cursors = null;

    public ThumbManager(PhotoViewer thinlet) {
        m_thinlet = thinlet;

        // Initialize the cursors shown while thumbnails are loading.
        m_cursors = new Cursor[MAX_THUMBS];
        try {
            Point hotspot = new Point(0, 10);

            // Looked up by reflection, so a runtime without createCustomCursor throws here and the
            // catch falls back to wait cursors.
            Method m = Toolkit.class.getMethod("createCustomCursor",
                    new Class[] { Image.class, Point.class, String.class });

            for (int i = 0; i < MAX_THUMBS; i++) {
                // Slot i uses image (i+1).gif, so slot 0 shows 1.gif. ConstWidgets must already
                // have been given the viewer.
                Image cursorImg = ConstWidgets.getImage((i + 1) + ".gif");
                m_cursors[i] =  (Cursor) m.invoke(Toolkit.getDefaultToolkit(),
                        new Object[] { cursorImg, hotspot, "" + i });
            }
        }
        catch (Exception t) {
            // Custom cursors are not available; fall back to the wait cursor.
            System.out.println("This Java version does not support customer cursors.");
            // Any exception, even one from a single image, replaces all 25 cursors with the wait
            // cursor.
            for (int i = 0; i < MAX_THUMBS; i++) {
                m_cursors[i] = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            }
        }
    }

    public void tabSelected() {
        // Rounds the selected index down to the start of its page: index 57 gives 50.
        m_pos = (m_thinlet.getSelectedThumb() / MAX_THUMBS) * MAX_THUMBS;
        loadThumbs(m_files, m_note, false);
    }

    public void loadThumbs(Vector files, String note, boolean selectFirst) {
        // A new list starts on the first page; otherwise the current m_pos is kept.
        if (selectFirst)
            m_pos = 0;
        m_files = files;
        m_note = note;

        loadThumbsImpl(files, note);
    }

    /**
     * Load the Browser tab.
     */
    private void loadThumbsImpl(Vector files, String note) {
        m_thinlet.setString(m_thinlet.find("DirectoryDescription"), "text", note);
        // The page end is exclusive and capped by the list size: m_pos 50 with 62 files gives 62,
        // so 12 thumbnails are shown.
        int endPos = Math.min(m_pos + MAX_THUMBS, files.size());
        for (int i = m_pos; i < endPos; i++) {
            // endPos - i - 1 counts the thumbnails still to load. With 12 to load, the first uses
            // 12.gif and the last uses 1.gif.
            m_thinlet.setCursor(m_cursors[endPos - i - 1]);   
            // Slot widgets are numbered relative to the page, so image0 holds the file at m_pos.
            Object position = m_thinlet.find("image" + (i - m_pos));
            FileObject file = (FileObject) files.elementAt(i);
            loadThumb(file, position);
        }

        // Slots past the last file are emptied, so a short final page shows nothing left over from
        // the previous page.
        for (int i = endPos - m_pos; i < MAX_THUMBS; i++) {
            clearThumb(m_thinlet.find("image" + i));
        }
        
        Object screenImageLabel = m_thinlet.find("ScreenImageNumbers");
        if (files.size() > 0) {
            // Example: m_pos 50 and endPos 62 with 62 files reads "51 thru 62 of 62 images".
            m_thinlet.setString(screenImageLabel, "text", "" + (m_pos + 1) +
                " thru " + endPos + " of " + m_files.size() + " images");

            m_thinlet.setBoolean(m_thinlet.find("FirstThumb"), "visible", true);
            m_thinlet.setBoolean(m_thinlet.find("PrevThumb"), "visible", true);
            m_thinlet.setBoolean(m_thinlet.find("NextThumb"), "visible", true);
            m_thinlet.setBoolean(m_thinlet.find("LastThumb"), "visible", true);
            m_thinlet.setBoolean(m_thinlet.find("ClickThumbButton"), "visible", true);
        }
        else {
            m_thinlet.setString(screenImageLabel, "text", "Select a directory with images.");
            m_thinlet.setBoolean(m_thinlet.find("FirstThumb"), "visible", false);
            m_thinlet.setBoolean(m_thinlet.find("PrevThumb"), "visible", false);
            m_thinlet.setBoolean(m_thinlet.find("NextThumb"), "visible", false);
            m_thinlet.setBoolean(m_thinlet.find("LastThumb"), "visible", false);
            m_thinlet.setBoolean(m_thinlet.find("ClickThumbButton"), "visible", false);
        }
        
        m_thinlet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Load a thumbnail from the server into a button object.
     * Note that this is a blocking call controlled by the timeout
     * parameter.
     */
    private void loadThumb(FileObject file, Object image) {
        String note = file.getPrettyName();
        m_thinlet.setString(image, "tooltip", note);

        // A blocking load bounded by a 5000 ms timeout argument for each thumbnail.
        Image icon = m_thinlet.loadImageURL(file.getThumbnailName(), 5 * 1000);

        // Clear the icon before setting the new one.
        if (icon == null)
            clearThumb(image);
        else {
            m_thinlet.setIcon(image, "icon", null);
            m_thinlet.setIcon(image, "icon", icon);
        }
    }

    private void clearThumb(Object image) {
        m_thinlet.setIcon(image, "icon", null);
        m_thinlet.setString(image, "tooltip", null);
    }

    public void nextPage() {
        if (m_files == null)
            return;
        // Advances only if the next page would start inside the list. With 50 files and m_pos 25,
        // the next start would be 50, which is not below 50, so nothing happens.
        if (m_pos + MAX_THUMBS < m_files.size()) {
            m_pos += MAX_THUMBS;
            jump();
        }
    }


    public void prevPage() {
        if (m_files == null)
            return;
        // Moves back only when the current page is not the first one.
        if (m_pos >= MAX_THUMBS) {
            m_pos -= MAX_THUMBS;
            jump();
        }
    }

    public void firstPage() {
        if (m_files == null)
            return;
        m_pos = 0;
        jump();
    }

    public void lastPage() {
        if (m_files == null)
            return;
        // Start of the page that holds the last file: 62 files give (61/25)*25 = 50. An empty list
        // gives 0, because -1/25 truncates to 0.
        m_pos = ((m_files.size() - 1) / MAX_THUMBS) * MAX_THUMBS;
        jump();
    }

    private void jump() {
        // Stores the page start as the selected thumb, so the views that read that index begin at
        // the first file of this page.
        m_thinlet.setSelectedThumb(m_pos);
        // Reloads with the cached list and note; false keeps the new m_pos.
        loadThumbs(m_files, m_note, false);
    }
    
    public int getPos() {
        return m_pos;
    }

}
