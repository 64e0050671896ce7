/*
 * Decodes a JPEG from a file, path string or stream, shrinks it so its longer side equals the
 * configured maximum while keeping the aspect ratio, and re-encodes it as JPEG at a configured
 * quality. Calls flow from resizeAndSave to resize to readImage, then to saveJPEG. Images whose
 * longer side is already below the maximum are written back at their original size.
 */
package com.zennevel.server.util;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 *  Takes a picture file and resizes it so that the longest side is maxDimension 
 */
public class JPEGResizer
{
	/**
	 * Target length in pixels for the longer side of the output image.
	 */
	protected int m_maxDimension = 128;
	/**
	 * JPEG quality handed to the encoder, normally between 0 and 1; the one-argument constructor
	 * keeps 0.8.
	 */
	protected float m_jpegLevel = 0.8f;

	public JPEGResizer( int maxDimension )
	{
		m_maxDimension = maxDimension;
	}

	public JPEGResizer( int maxDimension, float jpegLevel )
	{
		m_maxDimension = maxDimension;
		m_jpegLevel = jpegLevel;
	}

	protected BufferedImage readImage( File srcFile )
		throws Exception
	{
		// The stream is closed in the finally block even if decoding throws, so the file handle is
		// released either way.
		FileInputStream in = new FileInputStream( srcFile );
		try
		{
			return readImage( in );
		}
		finally
		{
			in.close();
		}
	}

	protected BufferedImage readImage( FileInputStream srcStream )
		throws Exception
	{
		JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder( new BufferedInputStream( srcStream ) );

		return decoder.decodeAsBufferedImage();
	}

	protected BufferedImage readImage( String srcFile )
		throws Exception
	{
		return readImage( new File( srcFile ) );
	}

	protected BufferedImage resize( BufferedImage src )
		throws Exception
	{
		Image image = null;
		BufferedImage dstImage = null;
		int w, h;

		// Square images take the width branch. Example: an 800x600 image with a maximum of 128
		// gives w=128 and h=(int)(600*(128/800.0))=96.
		if ( src.getHeight() > src.getWidth() )
		{
			// Only a strictly smaller side returns the source unchanged; an image whose long side
			// equals the maximum is still redrawn.
			if ( m_maxDimension > src.getHeight() )
			{// Source image is already smaller, so don't make it any larger
				return src;
			}

			// The -1 lets the scaler keep the aspect ratio for the other side. The other side is
			// also computed here, with fractions truncated, so the destination buffer matches the
			// scaled image.
			image = src.getScaledInstance( -1, m_maxDimension, Image.SCALE_SMOOTH );
			h = m_maxDimension;
			w = (int)( src.getWidth() * ( m_maxDimension / (double)src.getHeight() ) );
		}
		else
		{
			if ( m_maxDimension > src.getWidth() )
			{// Source image is already smaller, so don't make it any larger
				return src;
			}

			image = src.getScaledInstance( m_maxDimension, -1, Image.SCALE_SMOOTH );
			w = m_maxDimension;
			h = (int)( src.getHeight() * ( m_maxDimension / (double)src.getWidth() ) );
		}

		// The scaled Image is drawn into a new buffer of the source's image type so the encoder
		// gets a BufferedImage; disposing the Graphics releases its resources.
		dstImage = new BufferedImage( w, h, src.getType() );
		Graphics dstGraphics = dstImage.getGraphics();

		dstGraphics.drawImage( image, 0, 0, null );
		dstGraphics.dispose();

		return dstImage;
	}

	protected BufferedImage resize( File src )
		throws Exception
	{
		return resize( readImage( src ) );
	}

	protected BufferedImage resize( String src )
		throws Exception
	{
		return resize( readImage( src ) );
	}

	public long resizeAndSave( File srcFile, File dstFile )
		throws Exception
	{
		saveJPEG( resize( srcFile ), dstFile );
		// Returns the size in bytes of the source file, not of the written output.
		return srcFile.length();
	}

	public long resizeAndSave( String srcFile, String dstFile )
		throws Exception
	{
		saveJPEG( resize( srcFile ), dstFile );
		return new File( srcFile ).length();
	}

	protected void saveJPEG( BufferedImage image, File dstFile )
		throws Exception
	{
		FileOutputStream out = new FileOutputStream( dstFile );
		try
		{
			saveJPEG( image, out );
		}
		finally
		{
			out.close();
		}
	}

	protected void saveJPEG( BufferedImage image, FileOutputStream toOutputStream )
		throws Exception
	{
		BufferedOutputStream out = new BufferedOutputStream( toOutputStream );
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder( out );
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam( image );
		param.setQuality( m_jpegLevel, false );
		encoder.setJPEGEncodeParam( param );
		encoder.encode( image );
		// The buffered wrapper is not closed here, and the caller closes only the underlying
		// stream, so without this flush the last buffered bytes would never reach the file.
		out.flush();
	}

	protected void saveJPEG( BufferedImage image, String toFile )
		throws Exception
	{
		saveJPEG( image, new File( toFile ) );
	}
}
