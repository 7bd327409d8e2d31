/*
 * Glide decoder that parses an SVG document from an InputStream with AndroidSVG and wraps the
 * result in a SimpleResource.
 */
package app.svg;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;

public class SvgStreamDecoder implements ResourceDecoder<InputStream, SVG> {

	@Override
	public Resource<SVG> decode(InputStream source, int width, int height)
			throws IOException {
		try {
			SVG svg = SVG.getFromInputStream(source);
			return new SimpleResource<>(svg);
		} catch (SVGParseException ex) {
			// Parse errors are rethrown as IOException, the only checked exception decode
			// declares, and the original cause is kept for Glide's failure handling.
			throw new IOException("Cannot load SVG from stream", ex);
		}
	}

	@Override
	public String getId() {
		// Glide includes this identifier in cache keys for results produced by this decoder.
		return "SvgDecoder.com.ahmadrosid.svgloader";
	}
}
