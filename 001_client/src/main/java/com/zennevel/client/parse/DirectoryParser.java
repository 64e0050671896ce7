/*
 * Builds a FileObject tree from parser callbacks. Each startElement creates a node, typed FILE
 * when the tag is "file" and DIRECTORY otherwise, attaches it to the node on top of the context
 * stack, and pushes it so that nested elements become its children. endElement pops that node
 * again. The first element becomes the root returned by getRoot, which is null until a start
 * element arrives.
 */
package com.zennevel.client.parse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Parse the directory structure file.
 */
public class DirectoryParser extends ThinletXmlParser {
    private Stack       m_context = new Stack();
    private FileObject  m_root;

    public FileObject getRoot() {
        return m_root;
    }

    public void startElement(String tag, Hashtable attributes) {
        FileObject obj;
        // An empty stack means this is the outermost element, so the node has no parent and is
        // recorded as the root.
        if (m_context.size() == 0) {
            obj = new FileObject(
                tag.compareTo("file") == 0 ? FileObject.FILE : FileObject.DIRECTORY,
                null);
            m_root = obj;
        }
        else {
            FileObject parent = (FileObject) m_context.peek();
            obj = new FileObject(
                    tag.compareTo("file") == 0 ? FileObject.FILE : FileObject.DIRECTORY,
                    parent);
            parent.addSubElement(obj);
        }
        // Pushed before the attributes are copied; each push must be matched by one endElement, or
        // later elements attach to the wrong parent.
        m_context.push(obj);

        Enumeration attrValues = attributes.keys();
        while (attrValues.hasMoreElements()) {
            String key = (String) attrValues.nextElement();
            String value = (String) attributes.get(key);
            if (value != null) {
                if (key.compareTo("date") == 0) {
                    value.intern();
                }
            }
            // Keys are interned and stored through setAttribute, which overwrites an existing
            // key's value; null values are stored as well.
            obj.setAttribute(key.intern(), value);
        }
    }

    public void endElement() {
        m_context.pop();
    }
}
