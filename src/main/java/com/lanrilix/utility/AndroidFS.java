package com.lanrilix.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class AndroidFS {
	/**
	 * The whole asset as a string; a missing asset is a build fault, so it throws.
	 */
	public static String loadAssetAsString(String path, Context context) {
		try (InputStream in = context.getAssets().open(path)) {
			// "\\A" matches only at the start, so the one token is the whole stream.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read asset " + path, e);
		}
	}
}
