package com.zennevel.client.parse;

import java.util.Enumeration;
import java.util.Vector;

/**
 * In-memory representation of the photo gallery in a hierachical form.
 * This is built by parsing the index file in the photo gallery
 * parser object.
 *
 * This representation is equivalent to the actual directory structure
 * in the file system but with additional properties. To make the
 * parsing easier, the FileObject is a MemObject (i.e. it can
 * have both sub-children and properties).
 */
public class FileObject extends MemObject {
    public static final int DIRECTORY = 0;
    public static final int FILE = 1;

    private int m_type;
    private String m_cachePathName = null;

    /**
     * type is DIRECTORY or FILE. parent is null only for the root.
     */
    public FileObject(int type, FileObject parent) {
        m_type = type;
        m_parent = parent;
    }

    /**
     * Only direct children are returned, in parse order. Subdirectories are skipped.
     */
    public Vector getOnlyFileChildren() {
        Vector result = new Vector();
        Enumeration e = getSubElements().elements();
        while (e.hasMoreElements()) {
            FileObject obj = (FileObject) e.nextElement();
            if (obj.m_type == FileObject.FILE) {
                result.addElement(obj);
            }
        }
        return result;
    }

    /**
     * Thumbnails sit beside the file in the normal path with a "t-" prefix. For example, "beach
     * day.jpg" under /gallery gives "/gallery/t-beach%20day.jpg".
     */
    public String getThumbnailName() {
        String dir = getDirPath(false);
        return dir + "/t-" + webFileName((String) getAttribute("name"));
    }

    /**
     * Same as the thumbnail path but with the "n-" prefix.
     */
    public String getScreenName() {
        String dir = getDirPath(false);
        return dir + "/n-" + webFileName((String) getAttribute("name"));
    }

    /**
     * Unlike the other names, this uses the master path, where the root's "master" attribute
     * replaces its name.
     */
    public String getMasterName() {
        String dir = getDirPath(true);
        return dir + "/" + webFileName((String) getAttribute("name"));
    }

    /**
     * The walk runs from this object up to the root and collects only directory names, so a file's
     * own name never enters its path. Only the non-master result is cached. The master path is
     * rebuilt on every call.
     */
    protected String getDirPath(boolean forMaster) {
        if (m_cachePathName != null && forMaster == false)
            return m_cachePathName;

        Vector pathVector = new Vector();
        FileObject obj = this;
        while (obj != null) {
            if (obj.m_type == FileObject.DIRECTORY) {
                // The master root is the real path for the master child.
                if (forMaster && obj.getParent() == null)
                    pathVector.addElement(obj.getAttribute("master"));
                else
                    pathVector.addElement(obj.getAttribute("name"));
            }
            obj = (FileObject) obj.getParent();
        }

        StringBuffer pathBuffer = new StringBuffer();
        // Names were collected child-first, so they are appended in reverse to get root-first. For
        // example, root "gallery" and subdirectory "summer trip" give "/gallery/summer%20trip".
        for (int i = pathVector.size() - 1; i >= 0; i--) {
            pathBuffer.append("/");
            pathBuffer.append(pathVector.elementAt(i));
        }
        String result = webFileName(pathBuffer.toString());
        if (forMaster == false)
            m_cachePathName = result;
        return result;
    }

    /**
     * An empty note counts as absent, and the name is used instead.
     */
    public String getPrettyName() {
        String name = (String) getAttribute("note");
        if (name == null || name.length() == 0)
            name = (String) getAttribute("name");
        return name;
    }

    /**
     * Only spaces are escaped, as %20. Every other character passes through unchanged.
     */
    protected String webFileName(String filename) {
        if (filename.indexOf(' ') == -1)
            return filename;

        StringBuffer buffer = new StringBuffer();
        int len = filename.length();
        for (int i = 0; i < len; i++) {
            switch (filename.charAt(i)) {
                case ' ':
                    buffer.append("%20");
                    break;

                default:
                    buffer.append(filename.charAt(i));
                    break;
            }
        }
        return buffer.toString();
    }

    public int getType() {
        return m_type;
    }
}
