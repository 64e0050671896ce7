package com.zennevel.server.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A path of segments in the picture tree, with its pictures, directories and settings.
 */
public class Path implements Comparable
{
	// Member Variables ==========================================================
	protected Vector m_segments = null; // The string segments of this path
	protected Path m_parent = null; // The parent path
	protected Vector m_children = new Vector(); // All child paths
	protected String m_comment = ""; // Comment about this path
	protected File[] m_pictures = null; // A list of the picture files in this path
	protected Hashtable m_pictureNames = null; // Set to quickly lookup picture names
	protected File m_srcDirectory = null; // Directory containing image source files
	protected File m_destDirectory = null; // Directory containing generated image files
	protected Properties m_properties; // Properties for this path
	protected Properties m_descriptions; // Descriptions of pictures this path.

	public static final char WEB_SEP = '/'; // The web path separator char
	public static final String WEB_SEP_STR = "/"; // THe web path separator string

	// Constructors ==============================================================
	/**
	 * Create an empty path.
	 */
	public Path()
	{
		m_segments = new Vector();
	}

	/**
	 * Creates a path based on the string, which is a set of segment strings separated by a '/' character.
	 */
	public Path( final String path )
	{
		this();
		parsePath( path );
	}

	/**
	 * Creates a path with the given parent path.
	 */
	public Path( final Path parent )
	{
		m_parent = parent;
		m_segments = new Vector();
	}

	/**
	 * The main constructor, creates a Path with the specified Path and segments vector.
	 */
	protected Path( final Path parent, final Vector segs )
	{
		m_parent = parent;
		m_segments = segs;
	}


	// Methods ===================================================================

	/**
	 * Builds the set of picture names to the index in m_pictures
	 */
	protected void buildPictureNameSet()
	{
		// This must be rebuilt whenever m_pictures changes, because lookups read this table and
		// not the array. If two files share a name, the later index wins.
		m_pictureNames = new Hashtable( m_pictures.length );

		for( int i = 0; i < m_pictures.length; ++i )
		{
			m_pictureNames.put( m_pictures[ i ].getName(), new Integer( i ) );
		}
	}

	/**
	 * Creates a new path with this one as the parent, and registers it as a child of this one.
	 */
	public Path childPath( final String segment )
	{
		// Cloning keeps the child's segments separate from this path's, so adding the segment
		// never changes the parent.
		final Vector newSegs = (Vector)m_segments.clone();

		newSegs.addElement( segment );

		final Path child = new Path( this, newSegs );

		// Registering the child is what lets findPath reach it. The Path(Path) constructor does
		// not register.
		m_children.addElement( child );

		return child;
	}

	/**
	 * Compares this object to pther object for order.  The ordering is based on its web path string.
	 */
	public int compareTo( final Object o )
	{
		if ( o instanceof Path )
		{
			final Path p = (Path)o;

			// Ordering follows the web string, so "/a/" sorts before "/a/b/", which sorts before
			// "/b/".
			return webFrom( WEB_SEP_STR ).compareTo( p.webFrom( WEB_SEP_STR ) );
		}

		throw new ClassCastException();
	}

	/**
	 * Answers the question is the passed in picture in the list of picture file names?
	 */
	public boolean containsPicture( final String pictureName )
	{
		// Requires setPictures to have been called first, because m_pictureNames is null until
		// then.
		return m_pictureNames.containsKey( pictureName );
	}

	/**
	 * Two paths are equal if their segments are equal.
	 */
	public boolean equals( final Object other )
	{
		if ( other instanceof Path )
		{
			// Only segments are compared, so paths with the same segments under different parents
			// are equal.
			return m_segments.equals( ( (Path)other ).m_segments );
		}
	
		return false;
	}

	/**
	 * Answers the relative file path from the passed in file
	 */
	public String fileFrom( final String basePath )
	{
		return new StringBuffer().append( basePath ).append( path( File.separatorChar, ( basePath.length() == 0 ) || ( basePath.charAt( basePath.length() - 1 ) != File.separatorChar ) ) ).toString();
	}

	/**
	 * Searches this Path and all sub-paths beneath it for one that equals the passed in path.
	 */
	public Path findPath( final Path p )
	{
		// The search is depth-first. This path is checked before its children, and the first match
		// is returned.
		if ( equals( p ) )
		{
			return this;
		}

		final Enumeration e = m_children.elements();
		while ( e.hasMoreElements() )
		{
			final Path found = ( (Path)e.nextElement() ).findPath( p );
			if ( found != null )
			{
				return found;
			}
		}

		return null;
	}

	/**
	 * Answers the Vector of sub-Paths of this Path
	 */
	public Vector getChildren()
	{
		return m_children;
	}

	/**
	 * Answers the comment about this path
	 */
	public String getComment()
	{
		return m_comment;
	}

	/**
	 * Answers the set of descriptions about each picture
	 */
	public Properties getDescriptions()
	{
		return m_descriptions;
	}

	/**
	 * Answers the directory containing the resized files for this path
	 */
	public File getDestDirectory()
	{
		return m_destDirectory;
	}

	/**
	 * Answers the simple name of this path element
	 */
	public String getName()
	{
		// Throws for a root path, since it has no segments.
		return (String)m_segments.elementAt( m_segments.size() - 1 );
	}

	/**
	 * Answers the number of stored pictures
	 */
	public int getNumOfPictures()
	{
		return m_pictures.length;
	}

	/**
	 * Answers the parent path
	 */
	public Path getParent()
	{
		return m_parent;
	}

	/**
	 * Answers the numbered picture
	 */
	public File getPicture( final int i )
	{
		return m_pictures[ i ];
	}

	/**
	 * Answers the set of picture names that are stored in this Path
	 */
	public Hashtable getPictureNames()
	{
		return m_pictureNames;
	}

	/**
	 * Answers the Properties object that holds the set of high level settings for this Path
	 */
	public Properties getProperties()
	{
		return m_properties;
	}

	/**
	 * Answers the root Path, which recursively searches for one with a null parent.
	 */
	public Path getRoot()
	{
		return ( ( m_parent == null ) ? this : m_parent.getRoot() );
	}

	/**
	 * Answers the directory where the original files for this path reside
	 */
	public File getSrcDirectory()
	{
		return m_srcDirectory;
	}

	/**
	 * Answers the question, if the passed in picture in in the pictures of this path, what is its position in the ordered
	 * sequence on pictures?
	 */
	public int indexOf( final String pictureFile )
	{
		final Integer val = (Integer)m_pictureNames.get( pictureFile );
	
		return ( ( val != null ) ? val.intValue() : -1 );
	}

	/**
	 * Answers whether this path has no segments.
	 */
	public boolean isRoot()
	{
		return m_segments.size() == 0;
	}

	/**
	 * Parses the path, and sets the internal state to store the different path segments.
	 */
	public void parsePath( final String path )
	{
		// StringTokenizer skips empty tokens, so "//a//b/" yields the segments a and b. The tokens
		// are appended to any segments already held.
		StringTokenizer parser = new StringTokenizer( path, WEB_SEP_STR );
		while ( parser.hasMoreTokens() )
		{
			m_segments.addElement( parser.nextToken() );
		}
	}

	/**
	 * The main path method, it prints out the path using the pass in separator.
	 */
	protected String path( final char sep, final boolean addSep )
	{
		// Every segment is followed by sep, with an optional leading sep. Segments a,b with '/'
		// and addSep give "/a/b/", and a root gives just "/" or "".
		StringBuffer sb = new StringBuffer( 64 );

		if ( addSep )
		{
			sb.append( sep );		
		}

		Enumeration e = m_segments.elements();
		while ( e.hasMoreElements() )
		{
			sb.append( e.nextElement() );
			sb.append( sep );
		}

		return sb.toString();
	}

	/**
	 * Answers the index of the picture within the pictures file list but as a string starting at one, yeah, really hacky
	 */
	public String printIndexOf( final String pictureFile )
	{
		final Integer val = (Integer)m_pictureNames.get( pictureFile );
	
		// The index is one-based, so the first picture gives "1". An unknown name gives an empty
		// string.
		return ( ( val != null ) ? String.valueOf( val.intValue() + 1 ) : "" );
	}

	/**
	 * Sets the comment for this path.
	 */
	public void setComment( final String comment )
	{
		m_comment = comment;
	}

	/**
	 * Sets the picture descriptions for this path.
	 */
	public void setDescriptions( final Properties descriptions )
	{
		m_descriptions = descriptions;
	}

	/**
	 * Sets the destination directory for this path.
	 */
	public void setDestDirectory( final File dDir )
	{
		m_destDirectory = dDir;
	}

	/**
	 * Sets the set of picture files conatined by this path, as well as creating an internal lookup structure for them.
	 */
	public void setPictures( final File[] pictures )
	{
		m_pictures = pictures;
		buildPictureNameSet();
	}

	/**
	 * Sets the properties set for this path.
	 */
	public void setProperties( final Properties properties )
	{
		m_properties = properties;
	}

	/**
	 * Sets the source directory for this path.
	 */
	public void setSrcDirectory( final File sDir )
	{
		m_srcDirectory = sDir;
	}

	/**
	 * The simple 'human-readable' string version of this path, it is the web path prefixed by the string PATH:
	 */
	public String toString()
	{
		return webFrom( "PATH: " );
	}

	/**
	 * web path is always Unix style, foes without saying
	 */
	public String webFrom( final String base )
	{
		// A separator is added only when base does not already end in one. On segments a,b,
		// webFrom("") gives "/a/b/" and webFrom("x/") gives "x/a/b/".
		final boolean addSep = ( base.length() == 0 ) || ( base.charAt( base.length() - 1 ) != '/' );

		return new StringBuffer().append( base ).append( path( WEB_SEP, addSep ) ).toString();
	}
}
