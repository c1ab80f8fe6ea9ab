/*
 * Chooses where a download is written: it picks a storage root with enough free space, adds the
 * requested subdirectory, then derives a file name and extension from the record, request headers,
 * URL and content type. chooseFullPath drives the chain getDestinationDir, getExternalDestination,
 * getStorageDirectory, findStorageDirectory, and each candidate root is probed by hasWritableSpace
 * with a real test write plus a StatFs check. A shortage of space or a directory that cannot be
 * created surfaces as StorageException code 488 or 492. The final path is kept distinct from an
 * existing file, or its .temp sibling, by a timestamp suffix.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadPaths {

	private static final String LOGTAG = "InfoHelpers";

	public static Random random = new Random(SystemClock.uptimeMillis());

	/**
	 * Matches only a quoted filename after the attachment disposition, so attachment;
	 * filename="a.pdf" yields a.pdf, while unquoted or inline forms yield no name.
	 */
	private static final Pattern contentDispositionPattern = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

	/**
	 * Returns the first quoted attachment filename, or null when the header has no match.
	 */
	private static String parseContentDispositionName(String contentDisposition) {
		try {
			Matcher m = contentDispositionPattern.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
		}

		return null;
	}

	/**
	 * Takes the first usable source in this order: hint, Content-Disposition, Content-Location,
	 * then the URL, keeping only the text after the last slash. Content-Location and the URL are
	 * skipped when they end in a slash or contain '?', and a URL with no slash at all is not used.
	 * If nothing qualifies, the name becomes the Utils.md5 value of the url plus an underscore and
	 * a random int, which may be negative.
	 */
	private static String resolveFileName(String url, String hint,
			String contentDisposition, String contentLocation, int destination) {
		String filename = null;

		if (filename == null && hint != null && !hint.endsWith("/")) {
			DebugLog.trace(LOGTAG, "getting filename from hint");
			// For hint dir/a.zip the index is 4 and the name is a.zip; a hint with no slash gives
			// index 0 and is used whole.
			int index = hint.lastIndexOf('/') + 1;
			if (index > 0) {
				filename = hint.substring(index);
			} else {
				filename = hint;
			}
		}

		if (filename == null && contentDisposition != null) {
			filename = parseContentDispositionName(contentDisposition);
			if (filename != null) {
				DebugLog.trace(LOGTAG,
						"getting filename from content-disposition");
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
			}
		}

		if (filename == null && contentLocation != null) {
			String decodedContentLocation = Uri.decode(contentLocation);
			if (decodedContentLocation != null
					&& !decodedContentLocation.endsWith("/")
					&& decodedContentLocation.indexOf('?') < 0) {
				DebugLog.trace(LOGTAG,
						"getting filename from content-location");
				int index = decodedContentLocation.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = decodedContentLocation.substring(index);
				} else {
					filename = decodedContentLocation;
				}
			}
		}

		if (filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null && !decodedUrl.endsWith("/")
					&& decodedUrl.indexOf('?') < 0) {
				int index = decodedUrl.lastIndexOf('/') + 1;
				if (index > 0) {
					DebugLog.trace(LOGTAG, "getting filename from uri");
					filename = decodedUrl.substring(index);
				}
			}
		}

		if (filename == null) {
			int randomint = new Random().nextInt();
			filename = Utils.md5(url) + "_" + randomint;
		}
		return filename;
	}

	/**
	 * Maps a MIME type to a dotted extension. MimeTypeMap is asked first. Failing that, text/html
	 * gives .html, and other text types give .txt only with useDefault. A type with exactly one
	 * slash after its first character and no backslash gives its subtype, so application/x-foo
	 * gives .x-foo. A null type gives .bin only with useDefault; otherwise null is returned.
	 */
	private static String guessExtension(String contentType, boolean useDefault) {
		String extension = null;

		if (contentType != null) {
			extension = MimeTypeMap.getSingleton()
					.getExtensionFromMimeType(contentType);
			if (extension != null) {
				DebugLog.trace(LOGTAG, "adding extension from type");
				extension = "." + extension;
			} else {
				DebugLog.trace(LOGTAG, "couldn't find extension for "
						+ contentType);
			}
		}

		if (extension == null) {

			if (contentType != null
					&& contentType.toLowerCase().startsWith("text/")) {

				if (contentType.equalsIgnoreCase("text/html")) {

					DebugLog.trace(LOGTAG, "adding default html extension");
					extension = ".html";
				} else if (useDefault) {

					DebugLog.trace(LOGTAG, "adding default text extension");
					extension = ".txt";
				}
			} else if (contentType != null) {

				String contentTypeSub = null;
				int position = contentType.indexOf("/");
				if (position > 0 && contentType.indexOf('/', position + 1) < 0
						&& contentType.indexOf('\\') < 0) {

					contentTypeSub = contentType.substring(position + 1);
					extension = "." + contentTypeSub;
				}
			} else if (useDefault) {

				DebugLog.trace(LOGTAG, "adding default binary extension");
				extension = ".bin";
			}
		}

		return extension;
	}

	/**
	 * Returns the name's own extension from lastIndex, dot included, so a.zip with lastIndex 1
	 * gives .zip. The content type matters only when the name has no dot: the whole name is looked
	 * up as an extension, and if that does not map to the same type, guessExtension without
	 * defaults supplies one. For example, report with application/pdf gives .pdf. A dotless name
	 * with no usable type keeps an empty extension.
	 */
	private static String resolveExtension(String contentType, int destination,
			String fileName, int lastIndex) {

		String extension = lastIndex >= 0 ? fileName.substring(lastIndex) : "";

		if (contentType != null && TextUtils.isEmpty(extension)) {
			int dotIndex = fileName.lastIndexOf('.');
			String typeFromExt = null;

			String substring = fileName.substring(dotIndex + 1);
			typeFromExt = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(substring);

			if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(contentType)) {

				String guessed = guessExtension(contentType, false);
				if (guessed != null) {
					extension = guessed;
				}
			}
		}
		return extension;
	}

	/**
	 * Appends the extension. If that file, or a .temp file beside it, already exists, a hyphen and
	 * System.currentTimeMillis() are inserted before the extension.
	 */
	private static String uniqueFilePath(String pathWithoutExtension,
			String extension) {
		String finalFilePath = pathWithoutExtension + extension;
		if (new File(finalFilePath).exists()
				|| new File(finalFilePath + ".temp").exists()) {
			finalFilePath = pathWithoutExtension + "-"
					+ System.currentTimeMillis() + extension;
		}
		return finalFilePath;
	}

	/**
	 * Builds the full output path. APKs take their name from the record's getContentType() with a
	 * fixed .apk extension. Other files use the record's getMd5() when set, else resolveFileName,
	 * and then split off the extension. The directory comes from getDestinationDir first, so
	 * storage failures propagate as StorageException before any naming happens.
	 */
	public static String chooseFullPath(DownloadRecord baseResource,
			Context context, String parentPath, String url, String hint,
			String contentDisposition, String contentLocation,
			String contentType, int destination, long contentLength,
			boolean isApk, boolean external, String newExtension)
			throws StorageException {
		if (DebugLog.enabled) {
			Log.i("InfoHelpers", "chooseFullPath -> baseResource="
					+ baseResource + ", parentPath=" + parentPath + ", url="
					+ url + ", hint=" + hint + ", contentDisposition="
					+ contentDisposition + ", contentLocation="
					+ contentLocation + ", mimeType=" + contentType
					+ ", extHint=" + newExtension);
		}

		File fullPath = getDestinationDir(baseResource, context, parentPath,
				contentType, destination, contentLength, external);

		String extension;
		String filename;
		if (isApk) { // apk
			filename = baseResource.getContentType();
			extension = ".apk";
		} else {

			if (TextUtils.isEmpty(baseResource.getMd5())) {
				filename = resolveFileName(url, hint, contentDisposition,
						contentLocation, destination);
			} else {
				filename = baseResource.getMd5();
			}

			int lastIndex = filename.lastIndexOf('.');
			extension = resolveExtension(contentType, destination, filename,
					lastIndex);

			if (lastIndex >= 0) {
				filename = filename.substring(0, lastIndex);
			}
		}

		FileHelper.FileValidator validator = null;

		File filePath = new File(fullPath.getPath() + File.separator + filename);
		if (!validator.isValid(filePath)) {
			filename = Utils.md5(filename);
		}

		String fullFilePath = fullPath.getPath() + File.separator + filename;

		// A .bin extension, whether it came from the name or the type map, is replaced by
		// newExtension when given. Otherwise it takes the record URL's trailing extension, which
		// requires the last dot to follow the last slash with no backslash after it. So a URL
		// ending /p/file.tar gives .tar, while one ending /v1.2/file keeps .bin.
		if (".bin".equalsIgnoreCase(extension)) {
			if (!TextUtils.isEmpty(newExtension)) {
				extension = "." + newExtension;
			} else {
				String url2 = baseResource.getUrl();
				if (!TextUtils.isEmpty(url2)) {

					int lastPointIndex = url2.lastIndexOf('.');
					if (lastPointIndex > 0
							&& lastPointIndex > url2.lastIndexOf('/')
							&& url2.indexOf('\\', lastPointIndex) < 0) {
						extension = url2.substring(lastPointIndex);
						if (DebugLog.enabled) {
							DebugLog.debug(LOGTAG, "extension=" + extension);
						}
					}
				}
			}
		}

		return uniqueFilePath(fullFilePath, extension);
	}

	/**
	 * Returns the directory from getExternalDestination, which already includes the subdirectory
	 * and has been created; storage failures there propagate as StorageException.
	 */
	public static File getDestinationDir(DownloadRecord baseResource,
			Context context, String parentPath, String contentType,
			int destination, long contentLength, boolean external)
			throws StorageException {

		File base = getExternalDestination(context, baseResource, parentPath,
				contentLength, external);
		
		// A base under the data directory, taken as "/data" when none is reported, is made
		// readable to other processes (the package installer), as the files in it are.
		File systemPath = Environment.getDataDirectory();
		String sysPath = "/data";
		if (systemPath != null) {
			sysPath = systemPath.getPath();
		}
		String storage = base != null ? base.getPath() : null;
		if (storage != null && storage.startsWith(sysPath)) {
			FileUtils.setPermissions(new File(storage));
		}

		return base;
	}

	/**
	 * Probes a directory by writing a small file named temp.tmp~ into it, then compares free bytes
	 * with size. Returns true only if the directory exists and is writable, the write succeeds,
	 * and size is negative or at most the available bytes. Any Throwable leaves the result false.
	 * For size 10485760 with 5242880 bytes available, it returns false.
	 */
	public static boolean hasWritableSpace(String filePath, long size) {
		FileWriter writer = null;
		File path = null;
		boolean permit = false;
		try {
			File dir = new File(filePath);
			if (dir.exists() && dir.canWrite()) {
				path = new File(dir, "temp.tmp~");
				writer = new FileWriter(path);
				writer.write("Haha，测试");
				try {
					writer.close();
				} catch (Throwable ex) {
				}
				writer = null;
				long available = availableBytes(dir);
				if (size >= 0 && available < size) {
					return false;
				} else {
					return true;
				}
			}
		} catch (Throwable e) {
		} finally {
			try {
				if (null != writer) {
					writer.close();
					writer = null;
				}
			} catch (Throwable e) {
			}
			// Runs even after the returns above. It deletes the probe file with up to four
			// attempts 100 ms apart, stopping as soon as the file is gone.
			try {
				if (null != path && path.exists()) {
					for (int i = 0; i < 4; i++) {
						path.delete();
						if (!path.exists()) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (Throwable e) {
						}
					}
				}
			} catch (Throwable e) {
			}
		}
		return permit;
	}

	/**
	 * Searches for a root with room for contentLength. With external set, it first tries the
	 * non-removable primary external directory, then volumes that are emulated or not writable,
	 * then the primary volume. In either mode it then walks the volume list reversed, taking
	 * non-emulated writable volumes, and finally tries the external storage directory or the
	 * primary volume. Returns null when none passes, and whenever the volume list is null or empty
	 * at that stage.
	 */
	private static File findStorageDirectory(Context context,
			long contentLength, boolean external) {
		List<StorageVolumes.StorageVolume> rets;
		if (external) {
			if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
				String externalStorage = Environment.getExternalStorageDirectory().getPath();
				boolean removable = false;
				// Any Error from isExternalStorageRemovable leaves the storage treated as
				// non-removable.
				try {
					removable = Environment.isExternalStorageRemovable();
				} catch (Error e) {

				}
				if (!removable && hasWritableSpace(externalStorage, contentLength)) {
					return new File(externalStorage);
				}
			}
			rets = StorageVolumes.getVolumes(context);
			if (rets != null && rets.size() > 0) {
				for (StorageVolumes.StorageVolume nextValue : rets) {
					if (!nextValue.emulated && nextValue.writable) {
						continue;
					}
					if (hasWritableSpace(nextValue.path, contentLength)) {
						return new File(nextValue.path);
					}
				}
			}
			if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
				String primaryStorage = StorageVolumes.getPrimaryVolume().getPath();
				if (hasWritableSpace(primaryStorage, contentLength)) {
					return new File(primaryStorage);
				}
			}
		} else {
			rets = null;
		}

		if (rets == null) {
			rets = StorageVolumes.getVolumes(context);
		}
		if (rets != null && rets.size() > 0) {
			// Reverses the list in place before the scan, so later volumes are tried first.
			Collections.reverse(rets);
			Iterator<StorageVolumes.StorageVolume> iterator = rets.iterator();
			while (iterator.hasNext()) {
				StorageVolumes.StorageVolume nextValue = iterator.next();
				if (!nextValue.emulated && nextValue.writable) {
					if (hasWritableSpace(nextValue.path, contentLength)) {
						return new File(nextValue.path);
					}
				}
			}

			if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
				String externalStorage = StorageVolumes.getPrimaryVolume().getPath();
				String testDir = Environment.getExternalStorageDirectory().getPath();
				if (hasWritableSpace(testDir, contentLength)) {
					return new File(testDir);
				}
				if (hasWritableSpace(externalStorage, contentLength)) {
					return new File(externalStorage);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Wraps findStorageDirectory, turning a null result into StorageException 488.
	 */
	public static File getStorageDirectory(Context context,
			long contentLength, boolean external) throws StorageException {
		File path = findStorageDirectory(context, contentLength, external);
		if (path == null) {
			throw new StorageException(488,
					"not enough free space in internal download storage, unable to free any more");
		} else {
			return path;
		}
	}

	/**
	 * Calls super() with no message, so getMessage() returns null; the text lives only in the
	 * public message field.
	 */
	public static class StorageException extends Exception {
		private static final long serialVersionUID = 1L;
		public int errorCode;
		public String message;

		public StorageException(int errorCode, String message) {
			super();
			this.errorCode = errorCode;
			this.message = message;
		}
	}

	/**
	 * A null or empty subdir returns base itself.
	 */
	private static File joinSubdirectory(File base, String subdir) {
		if (!TextUtils.isEmpty(subdir)) {
			return new File(base, subdir);
		}
		return base;
	}

	/**
	 * Picks a root and fails with 488 if its available bytes are below contentLength; a negative
	 * length always passes. It then creates the subdirectory, falling back to base/Download if
	 * that fails. Only if the fallback also fails does it throw 492 naming the fallback path.
	 */
	private static File getExternalDestination(Context context,
			DownloadRecord baseResource, String subDir, long contentLength,
			boolean external) throws StorageException {

		File base = getStorageDirectory(context, contentLength, external);
		long space = availableBytes(base);
		if (DebugLog.enabled) {
			DebugLog.debug(LOGTAG,
					"getExternalDestination, path=" + base.getAbsolutePath()
							+ ", availableBytes=" + space + ", contentLength="
							+ contentLength);
		}

		if (space < contentLength) {
			throw new StorageException(488,
					"insufficient space on external media");
		}
		File result = joinSubdirectory(base, subDir);
		if (!result.isDirectory() && !result.mkdirs()) {
			result = new File(base.getPath() + "/Download");
			if (!result.isDirectory() && !result.mkdirs()) {
				throw new StorageException(
						492,
						"unable to create external downloads directory "
								+ result.getPath());
			}
		}
		return result;
	}

	/**
	 * Matches by prefix on absolute paths; a null file gives false.
	 */
	public static boolean isInCacheDir(Context context, File file) {
		return file != null
				&& file.getAbsolutePath().startsWith(
						context.getCacheDir().getAbsolutePath());
	}

	/**
	 * Holds back four blocks before converting to bytes: 1000 free blocks of 4096 bytes give 996 ×
	 * 4096 = 4079616. Fewer than four free blocks yield a negative result.
	 */
	public static long availableBytes(File destinationDir) {
		StatFs stat = new StatFs(destinationDir.getPath());
		long avail = (long) stat.getAvailableBlocks()
				- 4L;
		return avail * (long) stat.getBlockSize();
	}
}
