/*
 * Stand-in for the web browser that hosts the viewer applet: no browser here runs applets. It
 * plays the <APPLET> tag given on its command line, in a window of its own:
 *
 *   AppletBrowser <codebase folder> code=<class> archive=<jar>,<jar> <param>=<value> ...
 *
 * The code class is loaded from the archive jars, which lie in the codebase, by a class loader
 * that, like a browser's, also finds resources as URLs relative to the codebase. showStatus text
 * goes to the window's title, and each URL given to showDocument is printed on standard output.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AppletBrowser implements AppletStub, AppletContext
{
	private URL m_codeBase;
	private Hashtable m_params;
	private Applet m_applet;
	private Frame m_frame;

	public AppletBrowser( URL codeBase, Hashtable params )
	{
		m_codeBase = codeBase;
		m_params = params;
	}

	public static void main( String[] args )
		throws Exception
	{
		if ( args.length < 1 )
		{
			System.err.println( "usage: AppletBrowser <codebase folder> code=<class> archive=<jars> [<param>=<value> ...]" );
			System.exit( 2 );
		}
		Hashtable params = new Hashtable();
		for ( int i = 1; i < args.length; i++ )
		{
			int eq = args[ i ].indexOf( '=' );
			params.put( args[ i ].substring( 0, eq ).toLowerCase(), args[ i ].substring( eq + 1 ) );
		}
		new AppletBrowser( new File( args[ 0 ] ).getAbsoluteFile().toURI().toURL(), params ).show();
	}

	/**
	 * Loads the applet, shows it in a window, then calls init and start.
	 */
	public void show()
		throws Exception
	{
		Vector jars = new Vector();
		StringTokenizer archive = new StringTokenizer( "" + getParameter( "archive" ), "," );
		while ( archive.hasMoreTokens() )
		{
			jars.addElement( new URL( m_codeBase, archive.nextToken().trim() ) );
		}
		URL[] urls = new URL[ jars.size() ];
		jars.copyInto( urls );
		ClassLoader loader = new CodeBaseLoader( urls, m_codeBase );
		m_applet = (Applet)loader.loadClass( getParameter( "code" ) ).getDeclaredConstructor().newInstance();
		m_applet.setStub( this );

		m_frame = new Frame( "Applet " + getParameter( "code" ) );
		m_frame.add( m_applet );
		m_frame.setSize( 900, 700 );
		m_frame.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				m_applet.stop();
				m_applet.destroy();
				System.exit( 0 );
			}
		} );
		m_frame.setVisible( true );
		m_applet.init();
		m_applet.start();
		m_frame.validate();
	}

	// AppletStub =============================================================
	public boolean isActive()
	{
		return m_applet != null;
	}

	public URL getDocumentBase()
	{
		return m_codeBase;
	}

	public URL getCodeBase()
	{
		return m_codeBase;
	}

	public String getParameter( String name )
	{
		return (String)m_params.get( name.toLowerCase() );
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize( int width, int height )
	{
		if ( m_frame != null )
		{
			m_frame.setSize( width, height );
		}
	}

	// AppletContext ==========================================================
	public AudioClip getAudioClip( URL url )
	{
		return Applet.newAudioClip( url );
	}

	public Image getImage( URL url )
	{
		return Toolkit.getDefaultToolkit().getImage( url );
	}

	public Applet getApplet( String name )
	{
		return null;
	}

	public Enumeration getApplets()
	{
		Vector applets = new Vector();
		applets.addElement( m_applet );
		return applets.elements();
	}

	public void showDocument( URL url )
	{
		System.out.println( url );
	}

	public void showDocument( URL url, String target )
	{
		showDocument( url );
	}

	public void showStatus( String status )
	{
		if ( m_frame != null )
		{
			m_frame.setTitle( status );
		}
	}

	public void setStream( String key, InputStream stream )
	{
	}

	public InputStream getStream( String key )
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return new Vector().iterator();
	}

	/**
	 * Finds classes and resources in the archive jars first, then any other resource as a URL
	 * relative to the codebase, where %20 stands for a space. As with an applet, nothing outside
	 * the codebase is reached.
	 */
	private static class CodeBaseLoader extends URLClassLoader
	{
		private URL m_base;

		CodeBaseLoader( URL[] jars, URL base )
		{
			super( jars );
			m_base = base;
		}

		public URL findResource( String name )
		{
			URL url = super.findResource( name );
			if ( url != null )
			{
				return url;
			}
			try
			{
				url = new URL( m_base, name );
				if ( !url.toString().startsWith( m_base.toString() ) )
				{
					return null;
				}
				url.openStream().close();
				return url;
			}
			catch ( IOException e )
			{
				return null;
			}
		}
	}
}
