/*
 * Writes indented XML text to a PrintWriter, using a stack of open element names whose depth sets
 * the indentation. An element is written by openTag, any writeAttribute calls, then endOpenTag,
 * which pushes it so children and closeTag follow. It can instead end with noElemEndOpenTag, which
 * self-closes and pushes nothing. fullTag opens an element without attributes in one call.
 * Attribute values and simple text values pass through escapeString.
 */
package com.zennevel.server.util;

import java.io.PrintWriter;
import java.util.Stack;

public class XMLStack
{
	/**
	 * Entity replacements indexed by ASCII code, filled by the static block; a null slot means the
	 * character is copied unchanged.
	 */
	private static String[] xlateTable = new String[128];
	private PrintWriter m_writer;
	private Stack m_tagStack;
	private String m_currTag;
	private boolean m_multiline = false;
	private int m_tabWidth = 0; // zero or negative values cause tab characters to be used

	public static final String NewLine = System.getProperty( "line.separator" );

	public XMLStack( PrintWriter writer )
	{
		m_writer = writer;
		m_tagStack = new Stack();
	}

	public PrintWriter getPrintWriter()
	{
		return m_writer;
	}

	public void setTabWidth( final int value )
	{
		m_tabWidth = value;
	}

	public void setMultiline( boolean flag )
	{
		m_multiline = flag;
	}

	private String createTabString()
	{
		StringBuffer sb = new StringBuffer();
		// Depth 2 with a tab width of 4 gives 8 spaces; with a width of 0 or less it gives 2 tab
		// characters.
		int rep = ( ( m_tabWidth > 0 ) ? m_tagStack.size() * m_tabWidth : m_tagStack.size() );
		while ( rep-- > 0 )
		{
			if ( m_tabWidth > 0 )
			{
				sb.append( ' ' );
			}
			else
			{
				sb.append( '\t' );
			}
		}

		return sb.toString();
	}

	public void tabOver()
	{
		m_writer.print( createTabString() );	
	}

	public void openTag( String tag )
	{
		// The element is not pushed yet, so it and its attributes are indented at the parent's
		// depth.
		StringBuffer sb = new StringBuffer( createTabString() );

		m_currTag = tag;
		sb.append( '<' );
		sb.append( tag );
		if ( m_multiline )
		{
			sb.append( NewLine );
		}
		m_writer.print( sb.toString() );
	}

	public void writeAttribute( String name, String value )
	{
		StringBuffer sb = new StringBuffer();

		if ( m_multiline )
		{
			sb.append( createTabString() );	
		}
		else
		{
			sb.append( ' ' );
		}
		sb.append( name );
		sb.append( "=\"" );
		sb.append( escapeString( value ) );
		sb.append( "\"" );
		if ( m_multiline )
		{
			sb.append( NewLine );
		}
		m_writer.print( sb.toString() );
	}

	public void fullTag( String tag )
	{
		final String tab = createTabString();
		m_currTag = tag;

		m_tagStack.addElement( m_currTag );
		m_writer.print( new StringBuffer().append( tab ).append( '<' ).append( tag ).append( ">" ).append( NewLine ).toString() );
	}

	public void closeTag()
	{
		// Popping first makes the closing tag indent at the same depth as its opening tag.
		// m_currTag, the name written, is then reset to the new stack top.
		m_tagStack.pop();
		StringBuffer sb = new StringBuffer( createTabString() );

		sb.append( "</" );
		sb.append( m_currTag );
		sb.append( ">" );
		m_currTag = getParentTag();
		sb.append( NewLine );
		m_writer.print( sb.toString() );
	}

	public void endOpenTag()
	{
		String first = "";

		if ( m_multiline )
		{
			first += createTabString();
		}
		// Pushed after the indent is built, so a multiline '>' lines up with its own tag.
		m_tagStack.addElement( m_currTag );
		m_writer.print( first + ">" + NewLine );
	}

	public void noElemEndOpenTag()
	{
		String first = "";

		if ( m_multiline )
		{
			first += createTabString();
		}
		m_currTag = getParentTag();
		m_writer.print( first + "/>" + NewLine );
	}

	/**
	 * Also stores the result in m_currTag; an empty stack gives the empty string.
	 */
	private String getParentTag()
	{
		if ( m_tagStack.size() == 0 )
		{
			m_currTag = "";
		}
		else
		{
			m_currTag = (String)m_tagStack.peek();
		}

		return m_currTag;
	}

	public void simpleTagValue( String name, String value )
	{
		m_writer.print( new StringBuffer().append( createTabString() ).append( '<' ).append( name ).append( '>' ).append( escapeString( value ) ).append( "</" ).append( name ).append( ">" ).append( NewLine ).toString() );
	}

	public String escapeString( String s )
	{
		if ( s == null )
		{
			return "";
		}

		StringBuffer sb = null;
		int i = 0;
		int len = s.length();

		for ( int ix = 0; ix < len; ++ix )
		{
			char c = s.charAt( ix );

			// Characters from 128 upward enter this branch but have no table entry, so they are
			// left out of the result. Example: "a<b" becomes "a&lt;b".
			if ( ( c >= 128 ) || ( xlateTable[ c ] != null ) )
			{
				if ( sb == null )
				{
					sb = new StringBuffer();
				}

				if ( i < ix )
				{
					sb.append( s.substring( i, ix ) );
				}
				if ( ( c < 128 ) && ( xlateTable[ c ] != null ) )
				{
					sb.append( xlateTable[ c ] );
				}

				i = ix + 1;
			}
		}
		// With nothing to replace, the input string itself is returned and no buffer is built.
		if ( sb == null )
		{
			return s;
		}
		if ( i < len )
		{
			sb.append( s.substring( i ) );
		}

		return sb.toString();
    }

	static
	{
		xlateTable[ '&' ] = "&amp;";
		xlateTable[ '<' ] = "&lt;";
		xlateTable[ '>' ] = "&gt;";
		xlateTable[ '"' ] = "&quot;";
		xlateTable[ '\''] = "&apos;";
	}
}
