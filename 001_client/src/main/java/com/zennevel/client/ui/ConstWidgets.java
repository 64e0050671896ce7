/*
 * Caches images by name in a static table shared by every instance, loading each name once through
 * the viewer set by the latest constructor call, which must happen before any getImage call.
 */
package com.zennevel.client.ui;

import com.zennevel.client.PhotoViewer;

import java.awt.Image;
import java.util.Hashtable;

public class ConstWidgets {
    private static Hashtable s_cache = new Hashtable();
    private static PhotoViewer s_thinlet;
    
    public ConstWidgets(PhotoViewer thinlet) {
        s_thinlet = thinlet;
    }
    
    public static Image getImage(String name) {
        Image icon = (Image) s_cache.get(name);
        if (icon == null) {
            icon = s_thinlet.loadImageURL(name, 5 * 1000);
            s_cache.put(name, icon);
        }
        return icon;
    }
}
