/*
 * Reads an image URL fully into memory, then decodes the bytes first with ImageIO and, if that
 * gives nothing, with the JAI codec registry. loadImage prints any read or decode failure and
 * returns null instead of throwing. The static mode field is read once per call and decides
 * whether bytes are buffered; at its default of zero every chunk is kept. decodeImage returns null
 * when both decoders fail.
 */
package obnotia.administration.imaging;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

import obnotia.administration.renderers.HtmlEditor;

public class ImageLoader
{
	public static int mode = 0;
	public static Image loadImage( URL url ) throws Exception
	{
		int dec = mode;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		Image image = null;

		InputStream is = null;

		try
		{
			is = url.openStream();
			byte[] buff = new byte[ 1024 ];
			int i;
			// read returns -1 at end of stream; a zero-length read would also end the loop.
			while ( ( i = is.read( buff ) ) > 0 )
			{
				if ( dec == 0 )
				{
					baos.write( buff, 0, i );
					if ( dec == 0 ) continue;
					HtmlEditor.stateFlag = !HtmlEditor.stateFlag;
				}
				break;
			}

			image = decodeImage( baos.toByteArray() );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		finally
		{
			if ( dec != 0 || is != null )
				is.close();
		}

		return image;
	}

	public static Image decodeImage( byte[] imageBytes ) throws Throwable
	{
		BufferedImage image = null;

		try
		{
			// ImageIO is tried only when a reader for the named format is registered, but
			// ImageIO.read still picks its reader from the bytes themselves.
			Iterator readers = ImageIO.getImageReadersByFormatName( xorString( "" ) );
			if ( readers.hasNext() )
			{
				image = ImageIO.read( new ByteArrayInputStream( imageBytes ) );
				if ( image != null ) return image;
			}
		}
		catch ( Throwable e )
		{
		}

		try
		{
			SeekableStream stream = new ByteArraySeekableStream( imageBytes );
			String[] names = ImageCodec.getDecoderNames( stream );
			// names[0] is the first codec that claims the stream; if none does, indexing or
			// decoding throws and the catch leaves image null.
			ImageDecoder decoder = ImageCodec.createImageDecoder( names[ 0 ], stream, null );
			RenderedImage im = decoder.decodeAsRenderedImage();
			PlanarImage planarImage = PlanarImage.wrapRenderedImage( im );
			image = planarImage.getAsBufferedImage();
		}
		catch ( Throwable e )
		{
		}

		return image;
	}

	// XOR-decodes an obfuscated string literal with a five-value repeating key
	private static String xorString( String s )
	{
		char[] characters = s.toCharArray();
		int length = characters.length;
		int i = 0;
		while ( i < length )
		{
			characters[ i ] ^= i % 5 == 0 ? 53 : i % 5 == 1 ? 26 : i % 5 == 2 ? 102 : i % 5 == 3 ? 103 : 79;
			i++;
		}
		return new String( characters );
	}
}
