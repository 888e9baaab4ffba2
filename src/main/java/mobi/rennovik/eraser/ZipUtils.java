package mobi.rennovik.eraser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the path database out of assets/db.zip. The zip holds the SQLite file as the entry
 * "cachedata.<version>", and the database's text values are stored in ZipEscape form.
 */
public class ZipUtils {
	static final String DB_ENTRY_PREFIX = "cachedata.";

	/**
	 * Reverses the text, so applying it twice gives the text back; null stays null.
	 */
	public static String ZipEscape(String text) {
		return text == null ? null : new StringBuilder(text).reverse().toString();
	}

	/**
	 * Copies the database entry into out, closes out, and returns the entry's version, or 0 when
	 * the zip holds no database.
	 */
	public static int upZipFile(InputStream zipIn, OutputStream out) throws IOException {
		try {
			ZipInputStream zis = new ZipInputStream(zipIn);
			int version = nextDbVersion(zis);
			byte[] buffer = new byte[8192];
			for (int len; version > 0 && (len = zis.read(buffer)) > 0;) {
				out.write(buffer, 0, len);
			}
			return version;
		} finally {
			out.close();
		}
	}

	/**
	 * The version of the database entry, without extracting it; 0 when there is none.
	 */
	public static int getZipVersion(InputStream zipIn) throws IOException {
		return nextDbVersion(new ZipInputStream(zipIn));
	}

	private static int nextDbVersion(ZipInputStream zis) throws IOException {
		for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
			if (entry.getName().startsWith(DB_ENTRY_PREFIX)) {
				try {
					return Integer.parseInt(entry.getName().substring(DB_ENTRY_PREFIX.length()));
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}
}
