package com.fw.map;

import android.content.Context;

import com.amap.api.maps.model.Tile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Tiles for an Amap tile overlay from a URL template: its three %d are x, y and zoom, and "{$s}",
 * where the template has it, is the number of one of n servers (0 to n - 1), chosen by tile so the
 * requests spread over them. Each tile is fetched once and then read from the app's cache folder,
 * under name.
 */
public class TileProvider implements com.amap.api.maps.model.TileProvider {
	private static final int TILE_SIZE = 256;

	private Context context;
	private String name;
	private String url;
	private int n;

	public TileProvider(Context context, String name, String url, int n) {
		this.context = context;
		this.name = name;
		this.url = url;
		this.n = n;
	}

	/**
	 * Returns null when the tile cannot be had.
	 */
	@Override
	public Tile getTile(int x, int y, int zoom) {
		File file = new File(context.getCacheDir(), name + File.separator + zoom + "_" + x + "_" + y);
		try {
			byte[] data;
			// An existing file is used as it is and never fetched again.
			if (file.exists()) {
				data = read(new FileInputStream(file));
			} else {
				// n must be at least 1. The remainder is worked out even when the template has no
				// "{$s}", so n = 0 throws ArithmeticException, and this method does not catch it.
				// Example: x = 3, y = 4, n = 3 gives server 1. Locale.US keeps the digits ASCII.
				String address = String.format(Locale.US, url.replace("{$s}", String.valueOf((x + y) % n)), x, y, zoom);
				data = read(new URL(address).openStream());
				// The per-name folder may not exist yet on the first tile.
				file.getParentFile().mkdirs();
				// The file is created only after the whole body was read, so a failed download
				// leaves no cache file behind.
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return new Tile(TILE_SIZE, TILE_SIZE, data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
