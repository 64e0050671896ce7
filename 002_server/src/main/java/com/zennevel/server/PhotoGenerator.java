/*
 * Builds a web photo gallery from a tree of JPEG files. For each source picture it writes a
 * smaller thumbnail copy and a display-size copy into a mirrored destination tree, and it writes
 * an XML listing of directories and files into a single zip entry. The constructor reads the
 * master properties, opens the zip and XML writer, and reads flags. start() then runs two phases.
 * buildPathTree scans the whole tree, setting directories, properties, descriptions and pictures
 * on each Path. Only after that does handlePath walk the same tree, resizing images and nesting
 * XML elements, because it relies on what the scan stored.
 */
package com.zennevel.server;

import com.zennevel.server.util.JPEGResizer;
import com.zennevel.server.util.Path;
import com.zennevel.server.util.PhotoGenException;
import com.zennevel.server.util.XMLStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implements FileFilter so the instance itself can be handed to listFiles; accept(File) keeps only
 * names ending in .jpg, compared case-insensitively.
 */
public class PhotoGenerator implements FileFilter {
    
    public static final String VERSION = "Photo Generator v1.1";
    public static final String COPYRIGHT = "Copyright (c) 2002 Alex Sample and Pat Example.  All rights reserved.";
    
    /**
     * The master settings, loaded once; each directory's property set chains to this one for keys
     * it does not define.
     */
    private Properties m_defaultProperties = new Properties();
    /**
     * The set that getInt, getFloat and getGlobalStr read. It starts as the master set and
     * handlePath switches it per directory, so resizer sizes and quality follow the directory
     * being processed.
     */
    private Properties m_currentProperties;
    private JPEGResizer m_thumbResizer;
    private JPEGResizer m_normalResizer;
    
    /**
     * These three flags are set from command-line words after the properties file name;
     * m_ignoreNewFiles blocks every resize, even when an overwrite flag is on.
     */
    private boolean m_overwriteNormal = false;
    private boolean m_overwriteThumbs = false;
    private boolean m_ignoreNewFiles  = false;
    
    /**
     * Both totals are accumulated during the scan phase and printed by start after a successful
     * run.
     */
    private int m_totalPics = 0;
    private int m_totalDirs = 0;
    private PrintWriter  m_out;
    private String       m_propertiesFilename;
    /**
     * Set only by the one-argument constructor, so start ends the JVM only on that path.
     */
    private boolean      m_systemExit = false;
    
    /**
     * The XML writer sits on a PrintWriter over the zip stream, so everything it writes lands in
     * the one zip entry opened in parseArgs.
     */
    private XMLStack m_xmlWriter;
    private ZipOutputStream m_zipOut;
    
    private Path m_root;
    /**
     * Formats last-modified times for the date attributes as four-digit year, month and day joined
     * by hyphens.
     */
    private Format m_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    public    static final String SRC_DIR      = "sourceDirectory";
    public    static final String DEST_DIR     = "destinationDirectory";
    public    static final String THUMBNAIL_DIM= "maxThumbnailDimension";
    public    static final String NORMAL_DIM   = "maxDisplayDimension";
    public    static final String JPEG_LEVEL   = "jpegLevel";
    /**
     * Destination copies are named by prefix plus the source file name; deleteOldDest and
     * rootNameFor depend on these prefixes to map copies back to sources.
     */
    private   static final String TN_PREFIX    = "t-";
    private   static final String N_PREFIX     = "n-";
    private   static final String DESCRIPTION_FILE = "descript.ion";
    private   static final String FILE_LIST_XML_ZIP = "directory.zip";
    private   static final String URL          = "http://www.photoapp.example";
    
    public static final String INDEX_PREFIX = "index";
    public static final String TREE_PREFIX  = "directory";
    public static final String HTML_POSTFIX = ".html";
    public static final String JPEG_POSTFIX = ".jpg";
    
    /**
     * The flag is set after parseArgs has run, so if configuration fails the exception reaches
     * main rather than an exit in start.
     */
    public PhotoGenerator(String args[]) {
        this(args, new PrintWriter(new OutputStreamWriter(System.out)));
        m_systemExit = true;
    }
    /**
     * parseArgs runs before m_out is assigned, so nothing called from parseArgs may print through
     * print or println.
     */
    public PhotoGenerator(String args[], PrintWriter out) {
        
        parseArgs(args);
        m_out = out;
    }
    public boolean accept(File dir) {
        return accept(dir, JPEG_POSTFIX);
    }
    /**
     * Matches the last postfix-length characters ignoring case; the name must be strictly longer
     * than the postfix. For "IMG.JPG" with ".jpg", 7 > 4 and the tail ".JPG" matches; a file named
     * just ".jpg" is rejected.
     */
    public boolean accept(File dir, String postfix) {
        
        int postfixLen = postfix.length();
        String name = dir.getName();
        int nameLen = name.length();
        if (nameLen <= postfixLen) {
            return false;
        }
        
        name = name.substring(nameLen - postfixLen, nameLen);
        return postfix.equalsIgnoreCase(name);
    }
    /**
     * Must run while a directory element is open in the XML writer, since each picture becomes a
     * self-closing file element inside it. Resizing happens before the element is written, and a
     * running count is printed as progress.
     */
    protected void buildPage(Path path) throws Exception {
        
        Date date;
        if (path.getNumOfPictures() > 0) {
            
            int numPics = path.getNumOfPictures();
            int currentPic = 0;
            for (int i = 0; i < numPics; i++) {
                
                createPictures(path, path.getPicture(i));
                m_xmlWriter.openTag("file");
                m_xmlWriter.writeAttribute("name", path.getPicture(i).getName());
                // The note is looked up by the exact file name in this directory's descript.ion
                // map; a picture with no line there has no description in the map.
                String note = xfn(path.getDescriptions().getProperty(path.getPicture(i).getName()));
                m_xmlWriter.writeAttribute("note", note);
                date  = new Date(path.getPicture(i).lastModified());
                m_xmlWriter.writeAttribute("date", m_dateFormat.format(date));
                m_xmlWriter.noElemEndOpenTag();
                currentPic += 1;
                print(currentPic + " ");
            }
        }
    }
    /**
     * Depth-first scan: resolves and checks directories, creates the destination (including
     * parents) if needed, loads local properties and descriptions, lists pictures, then recurses
     * via childPath for each subdirectory. No image work happens here, so a missing source
     * directory fails the run before anything is resized.
     */
    protected void buildPathTree(Path path) throws Exception {
        Enumeration pathElements;
        // m_currentProperties is still the master set during the whole scan, because handlePath
        // only runs afterwards; a directory's local file therefore cannot change sourceDirectory
        // or destinationDirectory.
        File src = new File(getSrcDir(path));
        println (src);
        File dest = new File(getDestDir(path));
        path.setSrcDirectory(src);
        path.setDestDirectory(dest);
        
        if (!src.exists()) {
            throw new PhotoGenException("Source dir '" + src + "' does not exist.");
        }
        if (!dest.exists()) {
            if (!dest.mkdirs()) {
                throw new PhotoGenException("Unable to create dest dir '" + dest + "'");
            }
        }
        // Create the properties for this tree
        m_totalDirs += 1;
        // Counted before properties are read, so a directory whose local file fails to load is
        // already included in the total.
        path.setProperties(readLocalProperties(src));
        
        // Create the descriptions for the pictures
        path.setDescriptions(readLocalDescriptions(src));
        
        // Create the list of pictures
        path.setPictures(src.listFiles(this));
        m_totalPics += path.getNumOfPictures();
        // Iterate over sub dirs
        pathElements = subdirsFor(src).elements();
        while (pathElements.hasMoreElements()) {
            buildPathTree(path.childPath(((File)pathElements.nextElement()).getName()));
        }
    }
    /**
     * Checks only that the five keys exist in the master file; values are not validated, so a
     * non-numeric size or quality shows up later as a parse exception in createResizers.
     */
    protected void checkProperties() {
        
        String obligatoryProps[] = {SRC_DIR, DEST_DIR, THUMBNAIL_DIM, NORMAL_DIM, JPEG_LEVEL};
        for (int i = 0; i < obligatoryProps.length; i++) {
            String property = obligatoryProps[i];
            if (!m_defaultProperties.containsKey(property)) {
                throw new PhotoGenException("Property '" + property + "' not defined.");
            }
        }
    }
    /**
     * Creates the picture from the given input picture. Returns an array of
     * files. Element 0 is the thumbnail that was created, element 1 is the
     * scaled image for normal view.
     */
    protected File[] createPictures(Path currentPath, File srcPic) throws Exception {
        
        // Both paths are returned whether or not a new copy was written.
        File[] returnPics = new File[2];
        String name = srcPic.getName();
        File thumbDest = new File(currentPath.getDestDirectory(), TN_PREFIX + name);
        // A destination that does not exist reports a lastModified of 0, so a new source picture
        // gets a thumbnail unless ignorechanges was given.
        if (shouldCreateThumbnail(srcPic, thumbDest)) {
            m_thumbResizer.resizeAndSave(srcPic, thumbDest);
        }
        returnPics[0] = thumbDest;
        File normalDest = new File(currentPath.getDestDirectory(), N_PREFIX + name);
        if (shouldCreateNormal(currentPath, srcPic, normalDest)) {
            m_normalResizer.resizeAndSave(srcPic, normalDest);
        }
        returnPics[1] = normalDest;
        return returnPics;
    }
    /**
     * Creates the two resizers
     */
    protected void createResizers() {
        
        // Reads the current directory's properties, so a local properties file can change the
        // sizes or JPEG quality for its directory and, through chaining, fall back to the master
        // values.
        float jpegQuality = getFloat(JPEG_LEVEL);
        
        m_thumbResizer = new JPEGResizer(getInt(THUMBNAIL_DIM), jpegQuality);
        m_normalResizer = new JPEGResizer(getInt(NORMAL_DIM), jpegQuality);
    }
    /**
     * This cleans out all pic files in the dest dir for which there is
     * no corresponding source file.
     */
    protected void deleteOldDest(Path currentPath) throws Exception {
        
        // Delete all pages in the dest
        File destDir = currentPath.getDestDirectory();
        File[] files = destDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if(accept(file, HTML_POSTFIX)) {
                file.delete();
            }
        }
        // Iterate through the dest pictures, deleting any that don't match an
        // extant picture from the source
        File[] picFiles = destDir.listFiles(this);
        for (int i = 0; i < picFiles.length; i++) {
            File file = picFiles[i];
            String rootName = rootNameFor(file);
            if (rootName == null) {
                file.delete(); // Doesn't have proper prefix
            }
            else if (!currentPath.containsPicture(rootName)) {
                file.delete();
            }
        }
    }
    
    /**
     * Prints a sample master file to standard output; main shows it after a configuration error so
     * the user sees the required keys.
     */
    public  static void ExamplePropertiesFile() {
        System.out.println("# Example master properties file");
        System.out.println(SRC_DIR + "=photos");
        System.out.println(DEST_DIR + "=web/gallery");
        System.out.println(THUMBNAIL_DIM + "=100");
        System.out.println(NORMAL_DIM + "=640");
        System.out.println(JPEG_LEVEL + "=0.8");
    }
    /**
     * Whole kilobytes, rounded down: 5000 bytes gives "(4KB)".
     */
    protected String fileSize(long length) {
        return "(" + ((int)length) / 1024 + "KB)";
    }
    protected String getDestDir(Path path) {
        return path.fileFrom(getGlobalStr(DEST_DIR));
    }
    protected float getFloat(String propertyName) {
        return Float.parseFloat(m_currentProperties.getProperty(propertyName));
    }
    protected String getGlobalStr(String propertyName) {
        return m_currentProperties.getProperty(propertyName);
    }
    protected int getInt(String propertyName) {
        return Integer.parseInt(m_currentProperties.getProperty(propertyName));
    }
    protected String getLocalStr(String propertyName) {
        return m_currentProperties.getProperty(propertyName);
    }
    protected String getSrcDir(Path path) {
        return path.fileFrom(getGlobalStr(SRC_DIR));
    }
    /**
     * Second phase, depth-first. It switches properties and rebuilds resizers, then opens a
     * directory element with its attributes. Next it cleans the destination and writes picture
     * elements, then handles children before closing the element. Recursing inside the open tag is
     * what makes the XML nesting mirror the directory tree.
     */
    protected void handlePath(Path currentPath) throws Exception {
        m_currentProperties = currentPath.getProperties();
        
        // Create resizers for the thumbnails and normal pictures
        createResizers();
        
        File dir;
        m_xmlWriter.openTag("directory");
        // The root element is named after the destination directory and also records the source
        // directory's name as master; other elements use the source directory's name.
        if (!currentPath.isRoot()) {
            dir = currentPath.getSrcDirectory();
        } else {
            dir = currentPath.getDestDirectory();
        }
        m_xmlWriter.writeAttribute("name", dir.getName());
        if (currentPath.isRoot()) {
            m_xmlWriter.writeAttribute("master", 
                                        currentPath.getSrcDirectory().getName());            
        }
        
        Path parentPath = currentPath.getParent();
        if (parentPath != null) {
            // A subdirectory's note comes from its parent's descript.ion, keyed by the
            // subdirectory name, so directories are described one level up.
            String note = xfn(parentPath.getDescriptions().getProperty(dir.getName()));
            m_xmlWriter.writeAttribute("note", note);
        }
        
        // The directory date is taken from the source directory, not the destination.
        Date date = new Date(currentPath.getSrcDirectory().lastModified());
        m_xmlWriter.writeAttribute("date", m_dateFormat.format(date));
        m_xmlWriter.endOpenTag();
        
        print(currentPath);
        print(" (" + currentPath.getNumOfPictures() + " pictures) ");
        deleteOldDest(currentPath);
        buildPage(currentPath);
        println("");
        
        Enumeration paths = currentPath.getChildren().elements();
        while (paths.hasMoreElements()) {
            Path child = (Path)paths.nextElement();
            handlePath(child);
        }
        m_xmlWriter.closeTag();
        
    }
    /**
     * Main entry point
     */
    public static void main(String[] args) {
        
        try {
            PhotoGenerator photoGen = new PhotoGenerator(args);
            photoGen.start();
        }
        catch (PhotoGenException e) {
            System.err.println(e.getMessage());
            ExamplePropertiesFile();
            System.exit(-1);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }
    /**
     * Two-digit form for clock fields: 7 gives "07", 42 gives "42".
     */
    protected String pad(int number) {
        if (number < 10) {
            return ("0" + number);
        }
        return String.valueOf(number);
    }
    /**
     * Parses arguments on command line, and sets values.  Throws exception if
     * invalid param.
     */
    protected void parseArgs(String[] args) {
        
        String master = "master.properties";
        if(args.length >= 1) {
            master = args[0];
        }
        
        File propFile = new File(master);
        
        if(!propFile.exists()) {
            throw new PhotoGenException("Property file '" + master + "' " + "does not exist.");
        }
        readDefaultProperties(master);
        // Read from the master set; the zip name defaults to directory.zip when the key is absent
        // or empty.
        String fileList = (String)m_currentProperties.get("filelist");
        
        if(fileList==null || fileList.length()<1) {
            fileList = FILE_LIST_XML_ZIP;
        }
        try {
            
            // The single entry inside the zip has the same name as the zip file itself.
            ZipEntry entry = new ZipEntry(fileList);
            m_zipOut       = new ZipOutputStream(new FileOutputStream(fileList));
            m_zipOut.setLevel(Deflater.BEST_COMPRESSION);
            m_zipOut.setMethod(ZipOutputStream.DEFLATED);
            
            try {
                m_zipOut.putNextEntry(entry);    
            }catch(IOException e) {
                throw new PhotoGenException(e, "Error creating zip file '" + fileList + "' for output.");
            }
            m_xmlWriter = new XMLStack(new PrintWriter(m_zipOut));
            m_xmlWriter.getPrintWriter().println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }catch(FileNotFoundException e) {
            throw new PhotoGenException(e, "Could not open filelist '" + fileList + "' for output.");
        }
        
        // Starts at 1 because argument 0 is the properties file; the words are matched ignoring
        // case and unknown words are ignored.
        for (int i = 1; i < args.length; i++) {
            if ("normal".equalsIgnoreCase(args[i])) {
                m_overwriteNormal = true;
            }
            if ("thumbnails".equalsIgnoreCase(args[i])) {
                m_overwriteThumbs = true;
            }
            if ("ignorechanges".equalsIgnoreCase(args[i])) {
                m_ignoreNewFiles = true;
            }
        }
    }
    protected void print(int integer) {
        m_out.print(integer);
        m_out.flush();
    }
    protected void print(Object obj) {
        m_out.print(obj);
        m_out.flush();
    }
    /**
     * The millisecond count is cast to int, then divided down to whole seconds. For 3725000 ms:
     * 3725 s gives 1 hour, 125 s remain, giving 2 minutes and 5 seconds, printed " 1:02:05". Under
     * an hour only minutes and seconds print, as in " 2:05".
     */
    protected void printElapsedtime(long elapsedtime) {
        int elapsed = (int)elapsedtime / 1000;
        int hours, minutes, seconds;
        
        hours = elapsed / 3600;
        elapsed = elapsed - (hours * 3600);
        minutes = elapsed / 60;
        elapsed = elapsed % 60;
        seconds = elapsed;
        print("Elapsed time:");
        if (hours > 0) {
            println(" " + hours + ":" + pad(minutes) + ":" + pad(seconds));
            
        } else {
            
            println(" " + minutes + ":" + pad(seconds));
        }
    }
    protected void println(Object obj) {
        m_out.println(obj);
        m_out.flush();
    }
    protected void println(String s) {
        m_out.println(s);
        m_out.flush();
    }
    protected void readDefaultProperties(String propsFilename) {
        
        File propertiesFile = new File(propsFilename);
        // Only the bare file name is kept; readLocalProperties looks for a file of that same name
        // in every source directory.
        m_propertiesFilename = propertiesFile.getName();
        
        // Read the properties file
        try {
            FileInputStream in = new FileInputStream(propertiesFile);
            m_defaultProperties.load(in);
            in.close();
        }
        catch (IOException e) {
            throw new PhotoGenException("Unable to read properties file '" + propsFilename + "' because " + e.getMessage());
        }
        // Check it makes sense
        checkProperties();
        // Start with default set of props
        m_currentProperties = m_defaultProperties;
    }
    /**
     * Each non-blank line is either `"file name" description` or `filename description`, split at
     * the first space. For example, `"my pic.jpg"  At the beach` maps "my pic.jpg" to "At the
     * beach". A line with no closing quote, or no space, is all file name, with an empty
     * description. A later line for the same file replaces an earlier one. A missing file gives an
     * empty map.
     */
    protected Properties readLocalDescriptions(File srcDirectory) {
        
        // Maps file names to their descriptions
        Properties overridingProps = new Properties();
        
        // Read local descriptions file from this same directory, if any
        File descFile = new File(srcDirectory, DESCRIPTION_FILE);
        // A directory without a descriptions file gets an empty map, so every note lookup there
        // finds nothing.
        if (!descFile.exists()) {
            return overridingProps;
        }
        // Read the local descriptions file
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(descFile)));
            String line = in.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() > 0) {
                    String filename;
                    String description;
                    int index;
                    if (line.charAt(0) == '"') {
                        int endQuote = line.indexOf('\"', 1);
                        if (endQuote == -1) {
                            // Appending the missing quote makes the substring below take
                            // everything after the opening quote as the file name.
                            line = line + '\"';
                            endQuote = line.length() - 1;
                        }
                        filename = line.substring(1, endQuote);
                        description = line.substring(endQuote + 1).trim();
                    } else {
                        index = line.indexOf(' ');
                        if (index == -1) {
                            // Adding a trailing space lets the same split code run, giving the
                            // whole line as file name and an empty description.
                            line = line + ' ';
                            index = line.length() - 1;
                        }
                        filename = line.substring(0, index);
                        description = line.substring(index + 1).trim();
                    }
                    overridingProps.put(filename, description);
                }
                line = in.readLine();
            }
            in.close();
            return overridingProps;
        }
        catch (IOException e) {
            throw new PhotoGenException("Unable to read local description file '" + descFile + "' because " + e.getMessage());
        }
    }
    /**
     * The returned set is built with the master set as its defaults, so lookups for keys missing
     * locally fall through to the master value. A directory without a local file gets an empty set
     * that behaves like the master.
     */
    protected Properties readLocalProperties(File srcDirectory) {
        
        // Create a new sub-properties with the global ones lurking
        Properties overridingProps = new Properties(m_defaultProperties);
        
        // Read local properties file from this same directory, if any
        File overridingPropFile = new File(srcDirectory, m_propertiesFilename);
        if (overridingPropFile.exists()) {
            // Read the properties file
            try {
                FileInputStream in = new FileInputStream(overridingPropFile);
                overridingProps.load(in);
                in.close();
            }
            catch (IOException e) {
                throw new PhotoGenException("Unable to read properties file '" + overridingPropFile + "' because " + e.getMessage());
            }
        }
        
        return overridingProps;
    }
    /**
     * Reads the whole file in 4096-byte chunks, decoding each as ISO-8859-1, where each byte maps
     * to one character, so chunk boundaries cannot split a character. A zero-length file returns
     * an empty string without opening it.
     */
    protected String readTextFile(File file) throws Exception{
        
        int pageSize = (int)file.length();
        if (pageSize == 0) {
            return "";
        }
        StringBuffer page = new StringBuffer(pageSize);
        FileInputStream fis = new FileInputStream(file);
        byte[] blob = new byte[4096];
        int got;
        while ((got = fis.read(blob)) > 0) {
            // Decode the bytes using code page iso-8859-1
            page.append(new String(blob, 0, got, "iso-8859-1"));
        }
        fis.close();
        return page.toString();
    }
    /**
     * Tries the thumbnail prefix, then the display prefix: "n-beach.jpg" gives "beach.jpg", and a
     * name with neither prefix gives null.
     */
    protected String rootNameFor(File file) {
        
        String name = rootNameFor(file, TN_PREFIX);
        if (name == null) {
            name = rootNameFor(file, N_PREFIX);
        }
        return name;
    }
    protected String rootNameFor(File file, String prefix) {
        
        String name = file.getName();
        // The prefix comparison ignores case, so "T-a.jpg" also maps to "a.jpg".
        if (prefix.equalsIgnoreCase(name.substring(0, prefix.length()))) {
            
            return name.substring(prefix.length(), name.length());
        }
        return null;
    }
    /**
     * Determines if the "normal" picture should be created based on date and
     * flags
     */
    protected boolean shouldCreateNormal(Path currentPath, File srcPic, File normalDest) throws Exception {
        
        long normalDestTime = normalDest.lastModified();
        // Check date on normal version
        if (m_overwriteNormal || srcPic.lastModified() > normalDestTime) {
            return !m_ignoreNewFiles;
        }
        return false;
    }
    /**
     * Determines if the thumbnail should be created based on date and flags
     */
    protected boolean shouldCreateThumbnail(File srcPic, File thumbDest) {
        
        // Check date on thumbnail
        if (m_overwriteThumbs || srcPic.lastModified() > thumbDest.lastModified()) {
            return !m_ignoreNewFiles;
        }
        return false;
    }
    /** App's main routine */
    protected void start() {
        
        long startTime;
        
        int returnCode = 0;
        
        startTime = System.currentTimeMillis();
        
        println("");
        println(VERSION);
        println(COPYRIGHT);
        println(URL);
        println("");
        
        try {
            startAtRoot();
            println(VERSION + " done.");
            println("");
            println("Pictures processed " + m_totalPics);
            println("Directories processed " + m_totalDirs);
        }
        catch (Exception e) {
            
            println("\n" + VERSION + " exiting: " + e.getMessage());
            e.printStackTrace(m_out);
            returnCode = 1;
        }
        // Flushing the PrintWriter first pushes buffered XML into the zip entry before closeEntry
        // finishes it; otherwise the buffered tail would be missing from the archive.
        m_xmlWriter.getPrintWriter().flush();
        printElapsedtime(System.currentTimeMillis() - startTime);
        try {
            
            m_zipOut.closeEntry();
            m_zipOut.close();
        }catch(IOException e) {
            System.err.println("Error closing zip output stream.");
            e.printStackTrace(m_out);
        }
        m_xmlWriter.getPrintWriter().close();
        
        if (m_systemExit) {
            System.exit(returnCode);
        }
    }
    /**
     * The scan must complete before handlePath, which reads the source and destination
     * directories, properties and pictures that buildPathTree stored on each Path.
     */
    protected void startAtRoot() throws Exception {
        
        m_root = new Path();
        println("Finding source directories");
        buildPathTree(m_root);
        println("");
        println("Creating thumbnails and screen size pictures...");
        handlePath(m_root);
    }
    /**
     * Returns directories only, in the order listFiles gives them, which is not guaranteed to be
     * sorted.
     */
    protected Vector subdirsFor(File parentDir) {
        
        Vector subdirs = new Vector();
        File[] files = parentDir.listFiles();
        
        for (int i = 0; i < files.length; i++) {
            File file;
            
            file = files[i];
            if (file.isDirectory()) {
                subdirs.addElement(file);
            }
        }
        return subdirs;
    }
    /**
     * Encodes spaces as %20 and ampersands as &amp; in a file name.
     */
    protected String wfn(String name) {
        // Returns null for null and the same string when there is nothing to encode. Otherwise "a
        // b&c" becomes "a%20b&amp;c".
        if (name == null) {
            return null;
        }
        if (name.indexOf('&') == -1 && name.indexOf(' ') == -1) {
            return name;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            switch (name.charAt(i)) {
                case ' ':
                    result.append("%20");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                default:
                    result.append(name.charAt(i));
                    break;
            }
        }
        return result.toString();
    }
    /**
     * Processes double quotes in a text used as an XML attribute value.
     */
    protected String xfn(String text) {
        // Returns null for null and the input unchanged when it has no double quote; only then is
        // the text rebuilt character by character.
        if (text == null) {
            return null;
        }
        if (text.indexOf('"') == -1) {
            return text;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case '"':
                    result.append("\"");
                    break;
                default:
                    result.append(text.charAt(i));
                    break;
            }
        }
        return result.toString();
    }
}
