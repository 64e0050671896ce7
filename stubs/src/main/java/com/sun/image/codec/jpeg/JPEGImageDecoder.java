/*
 * Stand-in for the old Sun JPEG codec's decoder: reads the JPEG from its stream with
 * javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class JPEGImageDecoder
{
	private InputStream m_in;

	JPEGImageDecoder( InputStream in )
	{
		m_in = in;
	}

	public BufferedImage decodeAsBufferedImage()
		throws IOException
	{
		BufferedImage image = ImageIO.read( m_in );
		if ( image == null )
		{
			throw new IOException( "Not a JPEG image" );
		}
		return image;
	}
}
