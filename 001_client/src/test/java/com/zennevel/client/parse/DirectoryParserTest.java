/*
 * Feeds DirectoryParser the start and end events of a small listing and checks the FileObject tree
 * it builds: parent links, types, names taken from notes, and the escaped URL paths of each
 * picture's thumbnail, screen and master files. MemObject attribute replacement is checked
 * separately.
 */
package com.zennevel.client.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class DirectoryParserTest {

    private static Hashtable attributes(String name, String note) {
        Hashtable attributes = new Hashtable();
        attributes.put("name", name);
        attributes.put("note", note);
        return attributes;
    }

    @Test
    public void nestsTheListingAndNamesEachPicturesFiles() {
        DirectoryParser parser = new DirectoryParser();
        Hashtable root = attributes("gallery", "");
        // The master attribute replaces the root's own name at the start of master paths: my
        // photos becomes /my%20photos.
        root.put("master", "my photos");
        parser.startElement("directory", root);
        parser.startElement("directory", attributes("summer trip", "Our trip"));
        parser.startElement("file", attributes("c d.jpg", "Sea view"));
        // Each endElement closes the most recently started element, so these two calls close c
        // d.jpg and then summer trip.
        parser.endElement();
        parser.endElement();
        parser.startElement("file", attributes("a.jpg", ""));
        parser.endElement();
        parser.endElement();

        FileObject gallery = parser.getRoot();
        assertNull(gallery.getParent());
        assertEquals(FileObject.DIRECTORY, gallery.getType());
        assertEquals(2, gallery.getSubElements().size());
        // The root holds a folder and a file, and only the file remains in this filtered list.
        Vector files = gallery.getOnlyFileChildren();
        assertEquals(1, files.size());
        FileObject a = (FileObject) files.elementAt(0);
        assertEquals(FileObject.FILE, a.getType());
        // An empty note leaves the file name as the pretty name.
        assertEquals("a.jpg", a.getPrettyName());
        assertEquals("/gallery/t-a.jpg", a.getThumbnailName());

        FileObject trip = (FileObject) gallery.getSubElements().elementAt(0);
        assertEquals("Our trip", trip.getPrettyName());
        FileObject cd = (FileObject) trip.getOnlyFileChildren().elementAt(0);
        assertSame(trip, cd.getParent());
        // Paths join the root name and folders with the file name, prefixed t- for the thumbnail
        // and n- for the screen picture, with spaces as %20.
        assertEquals("/gallery/summer%20trip/t-c%20d.jpg", cd.getThumbnailName());
        assertEquals("/gallery/summer%20trip/n-c%20d.jpg", cd.getScreenName());
        assertEquals("/my%20photos/summer%20trip/c%20d.jpg", cd.getMasterName());
        // Asked a second time to check that a repeat call gives the same path.
        assertEquals("/gallery/summer%20trip/t-c%20d.jpg", cd.getThumbnailName());
    }

    @Test
    public void attributesAreReplacedInPlace() {
        MemObject object = new MemObject();
        assertNull(object.getAttribute("name"));
        object.setAttribute("name", "a");
        object.setAttribute("date", "2004-06-05");
        // Setting name twice keeps a single value, the last one.
        object.setAttribute("name", "b");
        assertEquals("b", object.getAttribute("name"));
        assertEquals("2004-06-05", object.getAttribute("date"));
        assertNull(object.getAttribute("note"));
    }
}
