/*
 * Declares the parser callbacks: subclasses must handle element starts with their attributes and
 * element ends, while character data is ignored by default.
 */
package com.zennevel.client.parse;

import java.util.Hashtable;

abstract public class ThinletXmlParser {
    public abstract void startElement(String name, Hashtable attributes);

    public abstract void endElement();

    public void characters(String str) {
        // Ignore by default.
    }
}
