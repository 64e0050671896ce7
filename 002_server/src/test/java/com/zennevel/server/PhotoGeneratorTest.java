/*
 * Each test builds a fresh source tree of four JPEGs and a master properties file in a temporary
 * folder, runs PhotoGenerator with its log caught in a string, and inspects what it made. The
 * checks cover scaled thumbnails and screen pictures, the XML listing zipped into directory.zip,
 * which pictures a rerun remakes, removal of outputs whose source is gone, refused configurations,
 * and the exit codes of main in a child JVM.
 */
package com.zennevel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennevel.server.util.PhotoGenException;
import com.zennevel.server.util.XMLStack;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class PhotoGeneratorTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private File m_src;
    private File m_dest;
    private File m_props;

    @Before
    public void makeTree() throws Exception {
        // The destination ends in gallery, which becomes the listing's root name, while the source
        // folder name photos becomes its master attribute.
        m_src = new File(m_tmp.getRoot(), "photos");
        m_dest = new File(m_tmp.getRoot(), "web/gallery");
        jpeg(new File(m_src, "a.jpg"), 800, 600);
        jpeg(new File(m_src, "B.JPG"), 600, 800);
        jpeg(new File(m_src, "small.jpg"), 40, 30);
        jpeg(new File(m_src, "summer trip/c d.jpg"), 1000, 500);
        m_props = write(new File(m_tmp.getRoot(), "master.properties"),
            "sourceDirectory=" + m_src + "\ndestinationDirectory=" + m_dest
            + "\nmaxThumbnailDimension=100\nmaxDisplayDimension=400\njpegLevel=0.9\nfilelist="
            + new File(m_tmp.getRoot(), "directory.zip") + "\n");
    }

    static void jpeg(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Varied pixels give the picture detail, so its JPEG size depends on the quality
                // level, which the per-folder test compares.
                image.setRGB(x, y, (x * 7) ^ (y * 13) * 255);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    /**
     * The constructor reads the arguments and start does the work; the returned text is the
     * generator's log.
     */
    private String run(String[] args) {
        StringWriter text = new StringWriter();
        new PhotoGenerator(args, new PrintWriter(text)).start();
        return text.toString();
    }

    private String run() {
        return run(new String[] {m_props.getPath()});
    }

    /**
     * Reads a made picture back and reports it as width x height, for example 100x75.
     */
    private String size(String name) throws Exception {
        BufferedImage image = ImageIO.read(new File(m_dest, name));
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void makesThumbnailsAndScreenPicturesInTheMirroredTree() throws Exception {
        String out = run();
        // Limits 100 and 400 keep the aspect ratio: 800x600 becomes 100x75 and 400x300, 600x800
        // becomes 75x100, and 1000x500 becomes 100x50 and 400x200.
        assertEquals("100x75", size("t-a.jpg"));
        assertEquals("400x300", size("n-a.jpg"));
        assertEquals("75x100", size("t-B.JPG"));
        assertEquals("300x400", size("n-B.JPG"));
        assertEquals("100x50", size("summer trip/t-c d.jpg"));
        assertEquals("400x200", size("summer trip/n-c d.jpg"));
        // a picture smaller than the limit is not enlarged
        assertEquals("40x30", size("t-small.jpg"));
        // The log counts pictures per folder, 3 at the root and 1 in summer trip, then the totals
        // of 4 pictures and 2 directories.
        assertTrue(out, out.indexOf("PATH: / (3 pictures)") >= 0);
        assertTrue(out, out.indexOf("PATH: /summer trip/ (1 pictures)") >= 0);
        assertTrue(out, out.indexOf("Pictures processed 4") >= 0);
        assertTrue(out, out.indexOf("Directories processed 2") >= 0);
        assertTrue(out, out.indexOf("Elapsed time: 0:0") >= 0);
        // No file under the temporary folder may still be open once the run ends.
        assertEquals(0, openFiles());
    }

    /** Counts the files under the temporary folder that this process still holds open. */
    private int openFiles() throws Exception {
        int open = 0;
        // Linux lists this process's open descriptors here as symbolic links to the files they
        // refer to.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++) {
            try {
                // Link targets are real paths, so the temporary root is compared in canonical
                // form.
                if (Files.readSymbolicLink(fds[i].toPath()).startsWith(m_tmp.getRoot().getCanonicalPath())) {
                    open++;
                }
            } catch (IOException e) {
                // the handle closed while listing
            }
        }
        return open;
    }

    private Element listing() throws Exception {
        // The listing is the first entry of the zip, parsed as XML before the zip is closed in
        // finally.
        ZipFile zip = new ZipFile(new File(m_tmp.getRoot(), "directory.zip"));
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(zip.getInputStream(zip.entries().nextElement())).getDocumentElement();
        } finally {
            zip.close();
        }
    }

    /**
     * Looks only at direct element children, matching by their name attribute; the return after
     * fail is never reached but satisfies the compiler.
     */
    private static Element child(Element parent, String name) {
        for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
            if (parent.getChildNodes().item(i) instanceof Element) {
                Element e = (Element) parent.getChildNodes().item(i);
                if (name.equals(e.getAttribute("name"))) {
                    return e;
                }
            }
        }
        fail("no " + name);
        return null;
    }

    @Test
    public void writesTheListingWithNamesDatesAndNotes() throws Exception {
        // Covers the notes file's edge cases: extra spaces before a note, a blank line, a quoted
        // name with quotes and an ampersand in its note, a name listed twice where the later line
        // wins, and a name with no note, which gets an empty note attribute.
        write(new File(m_src, "descript.ion"),
            "a.jpg  At the beach\n\n\"summer trip\" The \"big\" trip & more\nB.JPG old\nB.JPG Portrait\nsmall.jpg\n");
        write(new File(m_src, "summer trip/descript.ion"), "\"c d.jpg\" Sea <view>\n");
        new File(m_src, "a.jpg").setLastModified(1063792800000L); // 2003-09-17 10:00 UTC
        run();
        Element root = listing();
        assertEquals("directory", root.getTagName());
        assertEquals("gallery", root.getAttribute("name"));
        assertEquals("photos", root.getAttribute("master"));
        // The root has no note attribute at all, unlike small.jpg's empty one.
        assertFalse(root.hasAttribute("note"));
        Element a = child(root, "a.jpg");
        assertEquals("file", a.getTagName());
        assertEquals("At the beach", a.getAttribute("note"));
        assertEquals("2003-09-17", a.getAttribute("date"));
        assertEquals("Portrait", child(root, "B.JPG").getAttribute("note"));
        assertEquals("", child(root, "small.jpg").getAttribute("note"));
        Element trip = child(root, "summer trip");
        assertEquals("directory", trip.getTagName());
        assertEquals("The \"big\" trip & more", trip.getAttribute("note"));
        // Quotes, ampersands and angle brackets survive the round trip through the XML.
        assertEquals("Sea <view>", child(trip, "c d.jpg").getAttribute("note"));

        StringWriter xml = new StringWriter();
        // XMLStack escapes the ampersand and angle brackets in tag values itself.
        new XMLStack(new PrintWriter(xml)).simpleTagValue("note", "Sea & <view>");
        assertEquals("<note>Sea &amp; &lt;view&gt;</note>", xml.toString().trim());
    }

    @Test
    public void aFolderPropertiesFileOverridesTheMastersForThatFolderOnly() throws Exception {
        // local gets its own master.properties; deeper below it has none.
        jpeg(new File(m_src, "local/e.jpg"), 800, 600);
        jpeg(new File(m_src, "local/deeper/f.jpg"), 800, 600);
        write(new File(m_src, "local/master.properties"), "maxThumbnailDimension=50\njpegLevel=0.1\n");
        run();
        // Thumbnail limit 50 scales 800x600 to 50x37.5, kept as 50x37, while the screen size still
        // uses the master's 400.
        assertEquals("50x37", size("local/t-e.jpg"));
        assertEquals("400x300", size("local/n-e.jpg"));
        // The override does not reach the subfolder, which uses the master's 100 again.
        assertEquals("100x75", size("local/deeper/t-f.jpg"));
        // At jpegLevel 0.1 the screen picture is less than half the size of the same picture made
        // at 0.9.
        assertTrue(new File(m_dest, "local/n-e.jpg").length() * 2
            < new File(m_dest, "local/deeper/n-f.jpg").length());
    }

    /**
     * A fixed time stamped on made pictures, so a remake shows as a changed time.
     */
    private static final long OLD = 1000000000000L;

    /** Marks the made pictures older than their sources, runs, and tells which were made again. */
    private String rerun(String flag) throws Exception {
        String[] names = {"t-a.jpg", "n-a.jpg", "t-B.JPG", "n-B.JPG"};
        // a.jpg becomes newer than its made pictures and so stale, B.JPG older and so up to date.
        new File(m_src, "a.jpg").setLastModified(OLD + 5000);
        new File(m_src, "B.JPG").setLastModified(OLD - 5000);
        for (int i = 0; i < names.length; i++) {
            new File(m_dest, names[i]).setLastModified(OLD);
        }
        run(flag == null ? new String[] {m_props.getPath()} : new String[] {m_props.getPath(), flag});
        String made = "";
        for (int i = 0; i < names.length; i++) {
            if (new File(m_dest, names[i]).lastModified() != OLD) {
                made += names[i] + " ";
            }
        }
        return made;
    }

    @Test
    public void rerunsRemakeOnlyWhatIsStaleOrAskedFor() throws Exception {
        run();
        // With no flag only the stale source is remade; NORMAL also remakes B.JPG's screen
        // picture, thumbnails its thumbnail, and ignorechanges remakes nothing, not even the stale
        // a.jpg.
        assertEquals("t-a.jpg n-a.jpg ", rerun(null));
        assertEquals("t-a.jpg n-a.jpg n-B.JPG ", rerun("NORMAL"));
        assertEquals("t-a.jpg n-a.jpg t-B.JPG ", rerun("thumbnails"));
        assertEquals("", rerun("ignorechanges"));
    }

    @Test
    public void deletesPagesAndPicturesWhoseSourceIsGone() throws Exception {
        run();
        // Outputs with no matching source: prefixed and unprefixed JPEGs, an HTML page and a
        // thumbnail in a subfolder; keep.txt is not one of the kinds removed.
        String[] stale = {"t-gone.jpg", "N-gone.jpg", "x.jpg", "index.html", "summer trip/t-old.jpg"};
        for (int i = 0; i < stale.length; i++) {
            write(new File(m_dest, stale[i]), "x");
        }
        write(new File(m_dest, "keep.txt"), "x");
        run();
        for (int i = 0; i < stale.length; i++) {
            assertFalse(stale[i], new File(m_dest, stale[i]).exists());
        }
        assertTrue(new File(m_dest, "keep.txt").exists());
        assertTrue(new File(m_dest, "t-a.jpg").exists());
        assertTrue(new File(m_dest, "summer trip/n-c d.jpg").exists());
    }

    private void assertRefused(String[] args, String message) {
        // The constructor alone refuses a bad configuration, before start is ever called.
        try {
            new PhotoGenerator(args, new PrintWriter(new StringWriter()));
            fail("accepted");
        } catch (PhotoGenException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void badConfigurationIsRefused() throws Exception {
        String missing = new File(m_tmp.getRoot(), "none.properties").getPath();
        assertRefused(new String[] {missing}, "Property file '" + missing + "' does not exist.");
        // A file holding only four of the keys is refused, naming jpegLevel.
        write(m_props, "sourceDirectory=a\ndestinationDirectory=b\nmaxThumbnailDimension=1\nmaxDisplayDimension=2\n");
        assertRefused(new String[] {m_props.getPath()}, "Property 'jpegLevel' not defined.");
    }

    private Process main(String props) throws Exception {
        // main runs in a separate JVM with the same class path so that its exit status can be
        // read; error output is merged into the read stream.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), PhotoGenerator.class.getName(), props)
            .redirectErrorStream(true).start();
    }

    @Test
    public void mainExitsWithMinusOneOnBadPropertiesAndOneOnAMissingSource() throws Exception {
        Process p = main(new File(m_tmp.getRoot(), "none.properties").getPath());
        // An exit status of -1 is seen by the parent as 255, its low eight bits.
        assertEquals(255, p.waitFor());
        String text = new String(p.getInputStream().readAllBytes());
        assertTrue(text, text.startsWith("Property file '"));

        // Moving the source folder away makes main exit with 1 and report the missing folder after
        // the version prefix.
        m_src.renameTo(new File(m_tmp.getRoot(), "moved"));
        p = main(m_props.getPath());
        assertEquals(1, p.waitFor());
        text = new String(p.getInputStream().readAllBytes());
        assertTrue(text, text.indexOf(PhotoGenerator.VERSION + " exiting: Source dir '" + m_src + "' does not exist.") >= 0);
    }

    @Test
    public void theExamplePropertiesFileReadsBackWithEveryRequiredKey() throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(text));
        try {
            // Prints an example properties file on standard output, captured here and loaded back
            // as Properties.
            PhotoGenerator.ExamplePropertiesFile();
        } finally {
            System.setOut(out);
        }
        Properties example = new Properties();
        example.load(new ByteArrayInputStream(text.toByteArray()));
        assertTrue(example.getProperty(PhotoGenerator.SRC_DIR).length() > 0);
        assertTrue(example.getProperty(PhotoGenerator.DEST_DIR).length() > 0);
        assertTrue(Integer.parseInt(example.getProperty(PhotoGenerator.THUMBNAIL_DIM)) > 0);
        assertTrue(Integer.parseInt(example.getProperty(PhotoGenerator.NORMAL_DIM)) > 0);
        float quality = Float.parseFloat(example.getProperty(PhotoGenerator.JPEG_LEVEL));
        // Quality must lie above 0 and at most 1.
        assertTrue(quality > 0 && quality <= 1);
    }
}
