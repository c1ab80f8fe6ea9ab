/*
 * Text-file helpers. They find the first or every line starting with a prefix, read a whole file
 * or stream, read the nth line, and delete a directory tree. The reading methods catch exceptions,
 * log them, and return "" or what they have collected so far, and they close their reader in a
 * finally block through closeQuietly.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils2 {

	
	/**
	 * Returns "" for an empty path, a missing file, or no matching line; the FileReader is closed
	 * by readFirstLineWithPrefix.
	 */
	public static String readFirstLineWithPrefixFromFile(String path,String prefix){
		if(!TextUtils.isEmpty(path)){
			File f = new File(path);
			if(f.exists()){
				try{
					return readFirstLineWithPrefix(new FileReader(f), prefix);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	public static  String readFirstLineWithPrefix(Reader in,String prefix){
		if (in == null || prefix == null)
			return "";
		String line = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(in);
			while ((line = br.readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the wrapped Reader passed in by the caller.
			closeQuietly(br);
		}
		return "";
	}
	
	public static String readFileText(String filePath){
		return !TextUtils.isEmpty(filePath)?readFileText(new File(filePath)):"";
	}

	public static String readFileText(File file) {
		if (file == null || !file.exists()) {
			return "";
		}
		try {
			// The stream is handed to readStreamText, which closes it when reading ends.
			return readStreamText(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String readStreamText(InputStream in) {
		if (in != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			try {
				String line;
				while ((line = br.readLine()) != null) {
					// Every line, including the last, is followed by "\n"; line endings in the
					// input are normalized this way.
					builder.append(line).append("\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(br);
			}
			// If a read fails partway, the text read up to that point is returned.
			return builder.toString();
		}
		return "";
	}

	/**
	 * Returns an empty list for an empty path or prefix, or a missing file; the lines keep their
	 * file order.
	 */
	public static List<String> readLinesWithPrefix(String filePath, String prefix) {

		List<String> array = new ArrayList<String>();
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(prefix)) {
			return array;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return array;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(prefix)) {
					array.add(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return array;
	}

	/**
	 * Children are deleted before their directory, and the walk stops with false at the first
	 * child that cannot be deleted. A path that does not exist counts as success.
	 */
	public static boolean deleteRecursively(File dir) {
		boolean res;
		if (!dir.exists()) {
			res = true;
		} else {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; children != null && i < children.length; i++) {
					boolean success2 = deleteRecursively(new File(dir,
							children[i]));
					if (!success2) {
						return false;
					}
				}
			}
			res = dir.delete();
		}
		return res;
	}

	/**
	 * lineNo is 1-based: for lineNo 3 the counter goes 2, 1, 0, so the third line is returned.
	 * Values below 1, or a stream shorter than lineNo, give "".
	 */
	public static String readLineAt(InputStream in, int lineNo) {
		if (in == null || lineNo < 1) {
			return "";
		}
		BufferedReader reader = null;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			while ((line = reader.readLine()) != null) {
				if (--lineNo == 0) {
					return line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return "";
	}

	public static String readFirstLine(InputStream in) {
		return readLineAt(in, 1);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
