/*
 * Builds one small gallery for the whole class by running PhotoGenerator on generated JPEGs,
 * writing its pictures and the directory.zip listing into the test classes folder, which then
 * serves as the applet codebase. Each test calls start, which wraps a plain Applet around an
 * AppletBrowser stub holding that codebase and the parameters, captures standard output and error,
 * and constructs the PhotoViewer. The helpers then fire component actions through Thinlet's
 * private invoke method and read widget properties back, so every helper needs start to have set
 * m_viewer first. restore puts the real streams back after each test.
 */
package com.zennevel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import browser.AppletBrowser;
import com.zennevel.server.PhotoGenerator;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import thinlet.Thinlet;

/**
 * Runs the viewer as AppletLauncher builds it, on a gallery that PhotoGenerator writes into the
 * test classes folder, where the viewer's class loader finds it.
 */
public class PhotoViewerTest {

    /**
     * A class rule, so the source pictures and properties made once in makeGallery stay for every
     * test and are removed after the last one.
     */
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();
    /**
     * Folder the test classes were loaded from; the generated gallery and directory.zip are
     * written here, and its URL is the viewer's codebase.
     */
    private static File s_codeBase;

    private PhotoViewer m_viewer;
    /**
     * Collect what the viewer prints; AppletBrowser's showDocument prints URLs to standard output,
     * so the link tests look for them here.
     */
    private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream m_err = new ByteArrayOutputStream();
    private final PrintStream m_stdout = System.out;
    private final PrintStream m_stderr = System.err;

    /**
     * Writes a blank 160 by 120 JPEG and sets its modification time, which is the date the
     * viewer's year and month tree groups by; mkdirs lets it create the summer trip subfolder.
     */
    private static void jpeg(File file, long date) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(date);
    }

    /**
     * Unlike jpeg this creates no folders, so a descript.ion can only be written after a picture
     * has made its folder.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @BeforeClass
    public static void makeGallery() throws Exception {
        s_codeBase = new File(PhotoViewerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The source folder is named photos because the listing records it as the master folder,
        // and the ViewBig test expects the master picture at codebase plus photos/p1.jpg.
        File src = s_tmp.newFolder("photos");
        // Twenty-seven pictures fill one page of 25 thumbnails and spill 2 onto a second page.
        for (int i = 1; i <= 27; i++) {
            // The deprecated Date constructor counts years from 1900 and months from 0, so this is
            // 2004-06-05 at noon local time.
            jpeg(new File(src, "p" + i + ".jpg"), new java.util.Date(104, 5, 5, 12, 0).getTime());
        }
        // 2003-07-04, in a folder and file whose names contain spaces, giving the tree a second,
        // older year and exercising %20 in URLs.
        jpeg(new File(src, "summer trip/c d.jpg"), new java.util.Date(103, 6, 4, 12, 0).getTime());
        // Notes per name; the quoted form allows the space in summer trip, and p1.jpg's note later
        // shows up as its tooltip and description.
        write(new File(src, "descript.ion"), "p1.jpg First one\n\"summer trip\" Our trip\n");
        write(new File(src, "summer trip/descript.ion"), "\"c d.jpg\" Sea view\n");
        File props = s_tmp.newFile("master.properties");
        // The filelist is written into the codebase under the same name the tests pass as the
        // directory parameter.
        write(props, "sourceDirectory=" + src + "\ndestinationDirectory=" + new File(s_codeBase, "gallery")
            + "\nmaxThumbnailDimension=60\nmaxDisplayDimension=200\njpegLevel=0.8\nfilelist="
            + new File(s_codeBase, "directory.zip") + "\n");
        // Runs the generator once from an anonymous subclass's instance initializer, discarding
        // its log.
        new PhotoGenerator(new String[] {props.getPath()}, new PrintWriter(new StringWriter())) {
            {
                start();
            }
        };
    }

    /**
     * Starts a viewer for the given listing name, or with no directory parameter at all when it is
     * null.
     */
    private PhotoViewer start(String directory) throws Exception {
        Hashtable params = new Hashtable();
        if (directory != null) {
            params.put("directory", directory);
        }
        Applet applet = new Applet();
        applet.setStub(new AppletBrowser(s_codeBase.toURI().toURL(), params));
        // The streams are replaced before the constructor runs, so messages printed while the
        // viewer starts are captured too.
        System.setOut(new PrintStream(m_out, true));
        System.setErr(new PrintStream(m_err, true));
        m_viewer = new PhotoViewer(applet);
        return m_viewer;
    }

    @After
    public void restore() {
        System.setOut(m_stdout);
        System.setErr(m_stderr);
    }

    /** Does what Thinlet does when the user acts on a component: calls its action method. */
    private void act(Object component, Object part) throws Exception {
        // invoke is private in Thinlet, hence reflection with setAccessible; the "action" key
        // selects the component's action handler, and part carries the tree node, or null for a
        // button.
        Method invoke = Thinlet.class.getDeclaredMethod("invoke", Object.class, Object.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(m_viewer, component, part, "action");
    }

    private void click(String name) throws Exception {
        act(m_viewer.find(name), null);
    }

    private Object tree() {
        return m_viewer.find("DirectoryTree");
    }

    /**
     * Clears the currently selected node first so only the new one is selected when the tree's
     * action runs with that node as its part.
     */
    private void select(Object node) throws Exception {
        m_viewer.setBoolean(m_viewer.getSelectedItem(tree()), "selected", false);
        m_viewer.setBoolean(node, "selected", true);
        act(tree(), node);
    }

    private String text(String name) {
        return m_viewer.getString(m_viewer.find(name), "text");
    }

    /**
     * Tree levels run year, month, day: this picks the first day of June in 2004, the newest year.
     */
    private void selectDay() throws Exception {
        Object june = m_viewer.getItem(m_viewer.getItem(tree(), 0), 0);
        select(m_viewer.getItem(june, 0));
    }

    @Test
    public void startListsTheYearsNewestFirstWithTheLatestMonthSelected() throws Exception {
        start("directory.zip");
        Object[] years = m_viewer.getItems(tree());
        assertEquals(2, years.length);
        assertEquals("2004", m_viewer.getString(years[0], "text"));
        assertTrue(m_viewer.getBoolean(years[0], "expanded"));
        assertEquals("2003", m_viewer.getString(years[1], "text"));
        assertFalse(m_viewer.getBoolean(years[1], "expanded"));
        assertEquals("June", m_viewer.getString(m_viewer.getSelectedItem(tree()), "text"));
        assertEquals("Select a directory with images.", text("ScreenImageNumbers"));
        assertEquals(8, m_viewer.getCount(m_viewer.find("TechnicalInfo")));
        assertTrue(m_out.toString().indexOf("Could not load adverstisers pages.  Using default") >= 0);
    }

    @Test
    public void withoutTheDirectoryParameterItSaysSoAndStillShowsTheLayout() throws Exception {
        // The missing parameter is reported on standard error, yet the tabbed layout is still
        // built.
        start(null);
        assertTrue(m_err.toString().startsWith("PhotoViewer Thinlet is missing the 'directory' parameter"));
        assertTrue(m_err.toString().indexOf("This is a problem with the HTML page") > 0);
        assertNotNull(m_viewer.find("tabbedpane"));
    }

    @Test
    public void selectingADayShowsItsThumbnails() throws Exception {
        start("directory.zip");
        selectDay();
        assertEquals("1 thru 25 of 27 images", text("ScreenImageNumbers"));
        assertEquals("gallery", text("DirectoryDescription"));
        // Slots follow the text order of the names, p1, p10, p11 and so on, so image1 is p10.jpg;
        // a picture with a note shows the note as its tooltip, others their file name.
        assertEquals("First one", m_viewer.getString(m_viewer.find("image0"), "tooltip"));
        assertEquals("p10.jpg", m_viewer.getString(m_viewer.find("image1"), "tooltip"));
        assertNotNull(m_viewer.getIcon(m_viewer.find("image24"), "icon"));
    }

    @Test
    public void theFolderTreeAndBack() throws Exception {
        start("directory.zip");
        // Switches the tree to folders; the root folder is then selected, expanded and its 27
        // pictures listed.
        m_viewer.sortByCategory();
        Object root = m_viewer.getSelectedItem(tree());
        assertEquals("gallery", m_viewer.getString(root, "text"));
        assertTrue(m_viewer.getBoolean(root, "expanded"));
        assertEquals("1 thru 25 of 27 images", text("ScreenImageNumbers"));
        // The root's first child is summer trip, described by its note from descript.ion.
        select(m_viewer.getItem(root, 0));
        assertEquals("Our trip", text("DirectoryDescription"));
        assertEquals("1 thru 1 of 1 images", text("ScreenImageNumbers"));
        m_viewer.sortByDate();
        assertEquals("2004", m_viewer.getString(m_viewer.getItem(tree(), 0), "text"));
        assertEquals("June", m_viewer.getString(m_viewer.getSelectedItem(tree()), "text"));
    }

    @Test
    public void thumbnailPagesOf25() throws Exception {
        start("directory.zip");
        selectDay();
        click("NextThumb");
        assertEquals("26 thru 27 of 27 images", text("ScreenImageNumbers"));
        // The second page has only 2 pictures, so the third slot is left without an icon.
        assertNull(m_viewer.getIcon(m_viewer.find("image2"), "icon"));
        click("NextThumb");
        // Next on the last page and Prev on the first leave the page unchanged.
        assertEquals("26 thru 27 of 27 images", text("ScreenImageNumbers"));
        click("PrevThumb");
        assertEquals("1 thru 25 of 27 images", text("ScreenImageNumbers"));
        click("PrevThumb");
        assertEquals("1 thru 25 of 27 images", text("ScreenImageNumbers"));
        click("LastThumb");
        assertEquals("26 thru 27 of 27 images", text("ScreenImageNumbers"));
        click("FirstThumb");
        assertEquals("1 thru 25 of 27 images", text("ScreenImageNumbers"));
    }

    @Test
    public void aThumbnailOpensItsPictureAndTheButtonsStopAtTheEnds() throws Exception {
        start("directory.zip");
        selectDay();
        // image2 is the third slot, p11.jpg in text order, and opening it moves to tab 1; with no
        // note the description is the date then the file name.
        click("image2");
        assertEquals(1, m_viewer.getInteger(m_viewer.find("tabbedpane"), "selected"));
        assertEquals("3 of 27", text("ScreenImageNumber"));
        assertEquals("2004-06-05: p11.jpg", text("ImageDescription"));
        assertNotNull(m_viewer.getIcon(m_viewer.find("ScreenPicture"), "icon"));
        click("NextButton");
        assertEquals("4 of 27", text("ScreenImageNumber"));
        // Next past the last picture and Prev before the first stay where they are.
        m_viewer.lastScreenImage();
        click("NextButton");
        assertEquals("27 of 27", text("ScreenImageNumber"));
        m_viewer.firstScreenImage();
        click("PrevButton");
        assertEquals("1 of 27", text("ScreenImageNumber"));
        assertEquals("2004-06-05: First one", text("ImageDescription"));
    }

    @Test
    public void theOriginalTabOpensTheMasterPicture() throws Exception {
        start("directory.zip");
        selectDay();
        click("image0");
        // Selecting tab 2 and then acting on the tabbed pane does what a user switching to the
        // original picture tab does.
        m_viewer.setInteger(m_viewer.find("tabbedpane"), "selected", 2);
        click("tabbedpane");
        assertEquals("    2004-06-05: First one", text("OrigImageName"));
        assertNotNull(m_viewer.getIcon(m_viewer.find("OrigImageName"), "icon"));
        assertTrue(m_viewer.getBoolean(m_viewer.find("ViewBig"), "enabled"));
        // ViewBig hands the master picture URL to showDocument, which AppletBrowser prints, so the
        // output holds codebase plus photos/p1.jpg.
        click("ViewBig");
        String codeBase = s_codeBase.toURI().toURL().toString();
        assertTrue(m_out.toString(), m_out.toString().indexOf(codeBase + "photos/p1.jpg\n") > 0);
    }

    @Test
    public void theTechnicalTabListsTheMachine() throws Exception {
        start("directory.zip");
        // Tab 3 lists the machine: each row pairs a label with a value, checked here against the
        // JVM's own java.version and os.arch.
        m_viewer.setInteger(m_viewer.find("tabbedpane"), "selected", 3);
        click("tabbedpane");
        Object[] rows = m_viewer.getItems(m_viewer.find("TechnicalInfo"));
        String[] names = {"Java version", "Java vendor", "Operating System", "Operating System Version",
            "Processor", "Number of running threads", "Total memory", "Free memory"};
        assertEquals(names.length, rows.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], m_viewer.getString(m_viewer.getItem(rows[i], 0), "text"));
        }
        assertEquals(System.getProperty("java.version"), m_viewer.getString(m_viewer.getItem(rows[0], 1), "text"));
        assertEquals(System.getProperty("os.arch"), m_viewer.getString(m_viewer.getItem(rows[4], 1), "text"));
    }

    @Test
    public void theJavaButtonShowsTheJavaPage() throws Exception {
        start("directory.zip");
        // The Java button goes to the Java download page through showDocument, which prints the
        // URL on its own line.
        click("Java");
        assertTrue(m_out.toString(), m_out.toString().indexOf("\nhttps://www.java.com/download/\n") > 0);
    }
}
