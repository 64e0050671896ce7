/*
 * Stand-in for the old Sun JPEG codec's encoder: writes the image as a JPEG at the quality of
 * its JPEGEncodeParam with javax.imageio, then flushes the stream, which it leaves open.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
	private OutputStream m_out;
	private JPEGEncodeParam m_param = new JPEGEncodeParam();

	JPEGImageEncoder( OutputStream out )
	{
		m_out = out;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam( BufferedImage image )
	{
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam( JPEGEncodeParam param )
	{
		m_param = param;
	}

	public void encode( BufferedImage image )
		throws IOException
	{
		ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName( "jpeg" ).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
		param.setCompressionQuality( m_param.getQuality() );
		ImageOutputStream ios = ImageIO.createImageOutputStream( m_out );
		writer.setOutput( ios );
		writer.write( null, new IIOImage( image, null, null ), param );
		writer.dispose();
		ios.close();
		m_out.flush();
	}
}
