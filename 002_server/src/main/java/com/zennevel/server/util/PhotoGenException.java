/*
 * Unchecked exception that can wrap another exception and that controls whether a stack trace is
 * printed. The wrapping constructors turn printing on. The message-only constructors leave it off
 * unless asked. When printing is on and an exception is wrapped, printStackTrace shows the wrapped
 * exception's trace in place of this one's.
 */
package com.zennevel.server.util;

import java.io.PrintWriter;

public class PhotoGenException extends RuntimeException
{
	// Member Variables ========================================================
	protected boolean m_showStackTrace = false;
	protected Exception m_target;

	// Constructors ============================================================
	public PhotoGenException( Exception e )
	{
		m_target = e;
		m_showStackTrace = true;
	}	

	public PhotoGenException( Exception e, String txt )
	{
		super( txt );
		m_target = e;
		m_showStackTrace = true;
	}	

	public PhotoGenException( String txt )
	{
		super( txt );
	}	

	public PhotoGenException( String txt, boolean showStackTrace )
	{
		super( txt );
		m_showStackTrace = showStackTrace;
	}	

	// Methods =================================================================
	public void printStackTrace()
	{
		// With printing off nothing is written at all, so message-only errors stay quiet.
		if ( m_showStackTrace )
		{
			if ( m_target == null )
			{
				super.printStackTrace();
			}
			else
			{
				m_target.printStackTrace();
			}
		}
	}

	public void printStackTrace( PrintWriter writer )
	{
		if ( m_showStackTrace )
		{
			if ( m_target == null )
			{
				super.printStackTrace( writer );
			}
			else
			{
				m_target.printStackTrace( writer );
			}
		}
	}
}
