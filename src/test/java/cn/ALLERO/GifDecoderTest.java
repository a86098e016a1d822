package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	final List<Integer> reports = new ArrayList<>();
	boolean ok;
	/**
	 * The status is kept in ok; each index is appended in the order reported.
	 */
	final GifAction action = (status, index) -> { ok = status; reports.add(index); };

	/** a 40x30 GIF by the JDK's encoder: each frame's left half in its colour, right half in white */
	static byte[] gif(int[] colours, int[] delaysCs) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int f = 0; f < colours.length; f++) {
			int c = colours[f];
			// Two-entry palette: index 0 is the frame's colour split into bytes, index 1 is white
			// (-1 is 0xff). For example, 0xff0000 gives r 0xff, g 0, b 0.
			IndexColorModel model = new IndexColorModel(8, 2, new byte[]{(byte) (c >> 16), -1}, new byte[]{(byte) (c >> 8), -1}, new byte[]{(byte) c, -1});
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED, model);
			for (int y = 0; y < 30; y++)
				for (int x = 0; x < 40; x++)
					img.getRaster().setSample(x, y, 0, x < 20 ? 0 : 1);
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
			IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
			gce.setAttribute("disposalMethod", "none");
			gce.setAttribute("userInputFlag", "FALSE");
			gce.setAttribute("transparentColorFlag", "FALSE");
			// The GIF delay is in hundredths of a second; the decoder gives milliseconds, so 5
			// becomes 50 and 12 becomes 120.
			gce.setAttribute("delayTime", "" + delaysCs[f]);
			gce.setAttribute("transparentColorIndex", "0");
			root.appendChild(gce);
			meta.setFromTree("javax_imageio_gif_image_1.0", root);
			writer.writeToSequence(new IIOImage(img, null, meta), null);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void decodesEveryFrameWithItsSizeColoursAndDelay() throws Exception {
		GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(gif(new int[]{0xff0000, 0x0000ff}, new int[]{5, 12})), action);
		decoder.run();

		assertTrue(ok);
		// One report per frame with its 1-based count, then -1 at the end.
		assertEquals(List.of(1, 2, -1), reports);
		assertEquals(2, decoder.getFrameCount());
		GifFrame first = decoder.getFrame(), second = first.nextFrame;
		assertEquals(40, first.image.getWidth());
		assertEquals(30, first.image.getHeight());
		assertEquals(Color.RED, first.image.getPixel(5, 5));
		assertEquals(Color.WHITE, first.image.getPixel(35, 25));
		assertEquals(Color.BLUE, second.image.getPixel(19, 29));
		assertEquals(50, first.delay);
		assertEquals(120, second.delay);
	}

	@Test
	public void reportsABrokenStreamAsFailed() throws Exception {
		byte[] whole = gif(new int[]{0x00ff00}, new int[]{10});
		// Two broken inputs: the whole GIF less its last 12 bytes, and bytes that are no GIF at
		// all.
		for (byte[] broken : new byte[][]{java.util.Arrays.copyOf(whole, whole.length - 12), "PNG not a gif".getBytes()}) {
			reports.clear();
			new GifDecoder(new ByteArrayInputStream(broken), action).run();
			assertFalse(ok);
			// A broken stream gives only the final -1 report, with a false status.
			assertEquals(List.of(-1), reports);
		}
	}
}
