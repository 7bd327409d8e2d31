package app.svg;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import i.c.a.j.i.k_2;

import java.io.IOException;
import java.io.InputStream;

public class SvgStreamDecoder implements i.c.a.j.e_2<InputStream, SVG> {

	@Override
	public k_2<SVG> a(InputStream source, int width, int height)
			throws IOException {
		// Parse failures are rethrown as IOException; width and height are ignored.
		try {
			SVG svg = SVG.getFromInputStream(source);
			return new i.c.a.j.k.c<>(svg);
		} catch (SVGParseException ex) {
			throw new IOException("Cannot load SVG from stream", ex);
		}
	}

	@Override
	public String getId() {
		// Identifier string for this decoder; changing it changes the identity it reports.
		return "SvgDecoder.com.ahmadrosid.svgloader";
	}
}
