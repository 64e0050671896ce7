/*
 * Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), which no JDK here has and no
 * registry serves. Only what JPEGResizer calls is here; javax.imageio does the work.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec
{
	public static JPEGImageDecoder createJPEGDecoder( InputStream src )
	{
		return new JPEGImageDecoder( src );
	}

	public static JPEGImageEncoder createJPEGEncoder( OutputStream dest )
	{
		return new JPEGImageEncoder( dest );
	}
}
