/*
 * Builds a photo-browsing user interface on Thinlet inside an applet. start parses the layout,
 * reads a zipped directory listing through a DirectoryParser, and then creates the tree,
 * thumbnail, screen-image and original-image managers. The public event methods then pass UI
 * actions on to those managers. Resources come from the class loader through getResource, their
 * bytes are kept in an MRU cache by getContent, and images are decoded by the AWT Toolkit while
 * the caller waits on a shared lock. The event handlers use the managers, which are only assigned
 * once start has parsed the directory without error.
 */
package com.zennevel.client;

import com.zennevel.client.parse.DirectoryParser;
import com.zennevel.client.parse.ThinletXmlParser;
import com.zennevel.client.ui.ConstWidgets;
import com.zennevel.client.ui.OrigImageManager;
import com.zennevel.client.ui.ScreenImageManager;
import com.zennevel.client.ui.ThumbManager;
import com.zennevel.client.ui.TreeManager;
import com.zennevel.client.util.MRUCache;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import thinlet.Thinlet;

/**
 * Acts as the Thinlet root and the place where UI actions are routed. It also forwards Thinlet's
 * XML parse callbacks to whichever parser was last installed.
 */
public class PhotoViewer extends Thinlet {

  public static final String AD_INDEX =
      "http://photos.example/advertisers.properties";

  /**
   * Stores only successful lookups, so a name that is not found is searched again on every call.
   */
  private final Hashtable m_name2component = new Hashtable();
  private ThinletXmlParser m_xmlParser;
  private TreeManager m_treeMgr;
  private ThumbManager m_thumbMgr;
  private ScreenImageManager m_scrImageMgr;
  private OrigImageManager m_origImageMgr;

  private final Applet m_applet;
  /**
   * With grouping separators, 12345678 is shown as "12,345,678" in an English locale.
   */
  private final Format m_comma = new DecimalFormat("#,###");
  private String m_codeBase = null;
  private final String m_javaVersion;
  /**
   * Holds an absolute index into the selected node's file list, not a position on the current
   * thumbnail page.
   */
  private int m_selThumbIndex = 0;

  /**
   * The monitor that loadImageBytes waits on and WaitingImageObserver notifies.
   */
  private final Object m_imageLock = new Object();
  private final WaitingImageObserver m_waitingObserver =
      new WaitingImageObserver();
  private final MRUCache m_mruCache = new MRUCache(300, 8000);

  public PhotoViewer(Applet applet) {
    m_applet = applet;
    m_javaVersion = System.getProperty("java.version");
    // The whole UI is built during construction, not later by the applet.
    start();
  }

  public void start() {
    System.out.println("java version=" + m_javaVersion);
    System.out.println("codebase=" + getCodeBase());
    // Constructed with this viewer and then dropped, before the layout XML is parsed.
    new ConstWidgets(this);
    try {
      Object root = parse(getResource("PhotoViewer.xml"));
      add(root);
      String directoryPath = m_applet.getParameter("directory");
      if (directoryPath == null || directoryPath.length() < 1) {
        System.err.println("PhotoViewer Thinlet is missing the "
            + "'directory' parameter on the Applet tag.");
        System.err.println("This is a problem with the HTML "
            + "page that contains the <APPLET> tag.");
      } else {
        try {
          // Only the first entry of the zipped listing is read, because getNextEntry is called
          // once.
          ZipInputStream zis = new ZipInputStream(getResource(directoryPath));
          zis.getNextEntry();
          try {
            DirectoryParser dirParser = new DirectoryParser();
            // Must come before parseXML, because the overridden startElement, endElement and
            // characters hand each callback to m_xmlParser.
            installParser(dirParser);
            parseXML(zis);
            m_thumbMgr = new ThumbManager(this);
            // The thumbnail manager is created first because the tree manager is given it.
            m_treeMgr = new TreeManager(this, m_thumbMgr, dirParser.getRoot());
            m_treeMgr.build(TreeManager.DATE);
            m_scrImageMgr = new ScreenImageManager(this, m_treeMgr);
            m_origImageMgr = new OrigImageManager(this, m_treeMgr);
            // The managers must exist before the first node is selected, since selection drives
            // the thumbnails.
            updateTechInfo();
            m_treeMgr.nodeSelected();
            // Runs last, so an ad failure cannot stop the viewer from starting.
            loadAdPages();
          } catch (Exception ex) {
            System.err.println("An error occured trying to read "
                + "the zipped directory contents.");
            System.err.println("The full request is: "
                + getCodeBase()
                + "/"
                + directoryPath);
            ex.printStackTrace(System.err);
          } finally {
            // Closes the zip stream whether parsing succeeded or threw.
            zis.close();
          }
        } catch (Exception ex) {
          System.err.println("The 'directory' parameter in the "
              + "Applet tag does not specifiy a file that can be found.");
          System.err.println("The full request is: "
              + getCodeBase()
              + "/"
              + directoryPath);
          ex.printStackTrace(System.err);
        }
      }
    } catch (Exception ex) {
      System.err.println("Failed to initialize "
          + "PhotoViewer thinlet.  Possible causes:");
      System.err.println("    a. PhotoViewer.xml is not in the PhotoViewer.jar file.");
      System.err.println("    b. PhotoViewer.xml is not a proper "
          + "Thinlet xml user interface definition file.");
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Reads a properties index in which numberOfAdvertisers=2 means keys ad1 and ad2, each naming a
   * resource parsed as a Thinlet panel and added to the tab pane. A missing count, a missing
   * resource (null bytes) or a bad panel throws and ends the loop. Panels added before that point
   * stay.
   */
  private void loadAdPages() {
    try {
      byte[] adBytes = getContent(AD_INDEX);
      Properties p = new Properties();
      p.load(new ByteArrayInputStream(adBytes));
      Integer nAd = Integer.valueOf((String) p.get("numberOfAdvertisers"));
      for (int i = 0; i < nAd.intValue(); i++) {
        String sAd = (String) p.get("ad" + (i + 1));
        ByteArrayInputStream adStream =
            new ByteArrayInputStream(getContent(sAd));
        Object adPanel = parse(adStream);
        add(find("tabbedpane"), adPanel);
      }
    } catch (Exception ex) {
      System.out.println("Could not load adverstisers pages.  Using default");
    }
  }

  public void showDocument(URL url) {
    m_applet.getAppletContext().showDocument(url);
  }

  /**
   * Computed once, with one trailing '/' removed so callers can append "/" plus a path. A null
   * codebase becomes the text "null".
   */
  public String getCodeBase() {
    if (m_codeBase == null) {
      m_codeBase = "" + m_applet.getCodeBase();
      if (m_codeBase.endsWith("/")) {
        m_codeBase = m_codeBase.substring(0, m_codeBase.length() - 1);
      }
    }
    return m_codeBase;
  }

  /**
   * Tabs 0 to 3 map to thumbnails, screen image, original image and technical info. Any other
   * index is ignored.
   */
  public void tabChanged() {
    int selTab = getInteger(find("tabbedpane"), "selected");
    if (selTab == 0) {
      m_thumbMgr.tabSelected();
    } else if (selTab == 1) {
      m_scrImageMgr.tabSelected();
    } else if (selTab == 2) {
      m_origImageMgr.tabSelected();
    } else if (selTab == 3) {
      updateTechInfo();
    }
  }

  public void firstScreenImage() {
    m_scrImageMgr.first();
  }

  public void prevScreenImage() {
    // Focus moves to the button before the image changes, so keyboard navigation stays on it.
    requestFocus(find("PrevButton"));
    m_scrImageMgr.prev();
  }

  public void nextScreenImage() {
    requestFocus(find("NextButton"));
    m_scrImageMgr.next();
  }

  public void lastScreenImage() {
    m_scrImageMgr.last();
  }

  public void firstThumbPage() {
    m_thumbMgr.firstPage();
  }

  public void prevThumbPage() {
    requestFocus(find("PrevThumb"));
    m_thumbMgr.prevPage();
  }

  public void nextThumbPage() {
    requestFocus(find("NextThumb"));
    m_thumbMgr.nextPage();
  }

  public void lastThumbPage() {
    m_thumbMgr.lastPage();
  }

  /**
   * The suffix after "image" is an offset within the current page. With page position 20, "image3"
   * selects 23, but only if 23 is below the node's file count. A non-numeric suffix throws, and
   * the selection is reset to 0.
   */
  public void thumbClicked(String name) {
    String choice = name.substring("image".length());
    try {
      int n = Integer.valueOf(choice).intValue();
      if (n + m_thumbMgr.getPos() < m_treeMgr.getFilesForSelectedNode().size()) {
        setSelectedThumb(n + m_thumbMgr.getPos());
        setInteger(find("tabbedpane"), "selected", 1);
        m_scrImageMgr.tabSelected();
      }
    } catch (Exception x) {
      setSelectedThumb(0);
      x.printStackTrace(System.err);
    }
  }

  public void sortByDate() {
    // Reset first because the old index may be past the end of the rebuilt node's file list.
    setSelectedThumb(0);
    m_treeMgr.build(TreeManager.DATE);
    m_treeMgr.nodeSelected();
  }

  public void sortByCategory() {
    setSelectedThumb(0);
    m_treeMgr.build(TreeManager.CATEGORY);
    // A category rebuild selects the first tree row explicitly, while a date rebuild only reports
    // the current selection.
    selectFirstDirectory();
  }

  private void selectFirstDirectory() {
    Object dirTree = find("DirectoryTree");
    Object[] rows = getItems(dirTree);
    // An empty tree leaves nothing selected and does not notify the tree manager.
    if (rows != null && rows.length > 0) {
      setBoolean(rows[0], "selected", true);
      m_treeMgr.nodeSelected();
    }
  }

  /**
   * Rebuilds every row on each call. It is called at startup and each time tab 3 is shown.
   */
  public void updateTechInfo() {
    Object techInfo = find("TechnicalInfo");
    removeAll(techInfo);
    // Requests a collection before the memory figures are read, though the JVM may ignore it.
    System.gc();
    if (m_javaVersion.startsWith("1.1")) {
      addTechRow("Java version", m_javaVersion
          + " (OLD Java version.  To update, click "
          + "the 'Java' button on top.)");
    } else {
      addTechRow("Java version", m_javaVersion);
    }
    addTechRow("Java vendor", System.getProperty("java.vendor"));
    addTechRow("Operating System", System.getProperty("os.name"));
    addTechRow("Operating System Version", System
        .getProperty("os.version"));
    addTechRow("Processor", System.getProperty("os.arch"));
    // Throwable is caught so that a failing thread count skips that row instead of aborting the
    // table.
    try {
      addTechRow("Number of running threads", "" + Thread.activeCount());
    } catch (Throwable t) {
      System.err.println("Could not get active thread count.");
    }
    addTechRow("Total memory", ""
        + m_comma.format(new Long(Runtime.getRuntime().totalMemory())));
    addTechRow("Free memory", ""
        + m_comma.format(new Long(Runtime.getRuntime().freeMemory())));
    // Every call drops all cached content, so images are fetched again afterwards.
    m_mruCache.clear();
  }

  public String getJavaVersion() {
    return m_javaVersion;
  }

  protected void addTechRow(String name, String value) {
    Object row = Thinlet.create("row");
    Object nameCell = Thinlet.create("cell");
    Object value_cell = Thinlet.create("cell");
    setString(nameCell, "text", name);
    setString(value_cell, "text", value);
    add(row, nameCell);
    add(row, value_cell);
    // The find cache avoids a tree search for every row added.
    add(find("TechnicalInfo"), row);
  }

  public Object find(String name) {
    Object component = m_name2component.get(name);
    if (component == null) {
      component = super.find(name);
      if (component != null) {
        m_name2component.put(name, component); // put in cache
      }
    }
    return component;
  }

  public void installParser(ThinletXmlParser xmlParser) {
    m_xmlParser = xmlParser;
  }

  protected void startElement(String qName, Hashtable attributes) {
    m_xmlParser.startElement(qName, attributes);
  }

  protected void endElement() {
    m_xmlParser.endElement();
  }

  public void characters(String s) {
    m_xmlParser.characters(s);
  }

  public InputStream getResource(String path) {
    if (path.startsWith("/")) {
      // Class loader resource names take no leading '/', so "/a.xml" becomes "a.xml".
      path = path.substring(1);
    }
    // A missing resource gives a null stream here, and BufferedInputStream only fails on its first
    // read.
    return new BufferedInputStream(getClass().getClassLoader()
        .getResourceAsStream(path));
  }

  public byte[] getContent(String uri) {
    try {
      // A cache hit returns the stored array itself without reading again.
      byte[] content = m_mruCache.get(uri);
      if (content != null) {
        return content;
      }
      InputStream is = getResource(uri);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int ichar;
      int count = 0;
      while ((ichar = is.read()) != -1) {
        out.write(ichar);
        count++;
        // The status line updates every 100 bytes, at 100, 200 and so on.
        if (count % 100 == 0) {
          m_applet.showStatus("Loading (" + count + ") " + uri);
        }
      }
      is.close();
      content = out.toByteArray();
      m_mruCache.put(uri, content);
      m_applet.showStatus("Ready");
      return content;
    } catch (Exception ex) {
      System.err.println("Could not find uri: " + uri);
    }
    // Any read failure is reported by returning null.
    return null;
  }

  public void viewFullImage() {
    m_origImageMgr.viewFullImage();
  }

  public void setSelectedThumb(int selThumbIndex) {
    m_selThumbIndex = selThumbIndex;
  }

  public int getSelectedThumb() {
    return m_selThumbIndex;
  }

  public void gotoURL(String goto_url) {
    try {
      showDocument(new URL(goto_url));
    } catch (MalformedURLException ex) {
      ex.printStackTrace(System.err);
    }
  }

  public Image loadImageURL(String iconurl, long timeout) {
    Image img = null;
    byte[] bytes = new byte[0];
    try {
      bytes = getContent(iconurl);
    } catch (Exception ex) {
      System.err.println("url not found: " + iconurl);
      ex.printStackTrace(System.err);
    }
    // Null bytes from a failed fetch give a null image instead of an exception.
    if (bytes != null) {
      img = loadImageBytes(bytes, timeout);
    }
    return img;
  }

  private Image loadImageBytes(byte[] bytes, long timeout) {
    // createImage decodes lazily, and asking for the height with the observer attached starts the
    // load.
    Image img = Toolkit.getDefaultToolkit().createImage(bytes);
    synchronized (m_imageLock) {
      try {
        img.getHeight(m_waitingObserver);
        // Waits at most timeout milliseconds and then returns the image whether or not it is
        // complete. An interrupt ends the wait early.
        m_imageLock.wait(timeout);
      } catch (InterruptedException ex) {
      }
    }
    return img;
  }

  public Image getIcon(String iconurl, boolean largeicon) {
    try {
      // Large icons get 1000 ms to finish loading, small ones 50 ms.
      return loadImageURL(iconurl, (largeicon ? 1000 : 50));
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    return null;
  }

  /**
   * The image is being loaded. imageUpdate is called every time new bits are
   * available. Once the image is complete, waiters on the image lock are
   * notified and no further updates are requested.
   * 
   * @see java.awt.image.ImageObserver
   */
  private class WaitingImageObserver implements ImageObserver {
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
        int width, int height) {
      // notifyAll requires holding the monitor. An update without ALLBITS keeps returning true, so
      // a waiter whose image never completes is released only by its timeout.
      synchronized (m_imageLock) {
        if ((infoflags & ALLBITS) != 0) {
          m_imageLock.notifyAll();
          return false;
        } else {
          return true;
        }
      }
    }
  }

}
