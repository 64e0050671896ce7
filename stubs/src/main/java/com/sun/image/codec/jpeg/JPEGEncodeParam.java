/*
 * Stand-in for the old Sun JPEG codec's encoding parameters: holds the quality that
 * JPEGImageEncoder gives to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	private float m_quality = 0.75f;

	public void setQuality( float quality, boolean forceBaseline )
	{
		m_quality = quality;
	}

	float getQuality()
	{
		return m_quality;
	}
}
