/*
 * Renders an SVG document once, in the constructor, through a Batik ImageTranscoder whose
 * writeImage override keeps the image in a field for getImage.
 */
package com.rs.xbrl.common.gui.jung;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * An SVG document rendered to an image of the given size.
 */
public class SvgImage {

	/**
	 * Set by the writeImage callback during transcoding; it stays null if the transcoder never
	 * calls writeImage.
	 */
	private BufferedImage image;

	/**
	 * @throws IOException when the URL is null or the document can't be read or rendered
	 */
	public SvgImage(URL url, int width, int height) throws IOException {
		if (url == null) {
			throw new IOException("No SVG document");
		}
		ImageTranscoder transcoder = new ImageTranscoder() {
			@Override
			public BufferedImage createImage(int w, int h) {
				// ARGB keeps the transparent parts of the drawing transparent.
				return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			}

			@Override
			public void writeImage(BufferedImage img, TranscoderOutput output) {
				image = img;
			}
		};
		// Both hints are given, so the drawing is scaled to exactly this size.
		transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, (float) width);
		transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, (float) height);
		try {
			// The output is null because the writeImage override keeps the image instead of
			// writing it anywhere.
			transcoder.transcode(new TranscoderInput(url.toString()), null);
		} catch (TranscoderException e) {
			// Batik failures are rethrown as IOException, so callers handle a single exception
			// type.
			throw new IOException(e.getMessage(), e);
		}
	}

	public Image getImage() {
		return image;
	}
}
