/*
 * Static helpers that resolve hostnames, check and refresh access tokens, and describe, list, zip
 * and stream files for log and report screens, plus relay one API call to a managed probe. Each
 * token refresh runs its job on a named worker thread, waits up to two minutes, then interrupts it
 * if it is still running. The directory walkers recurse with one-element arrays as shared
 * counters, so totals gathered deep in the recursion reach the top-level caller. Zipping passes
 * every requested path through getSecureFile, checkReportsFolderPath and isFileExtensionAllowed
 * before copying it. The only state kept between calls is the two constants.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.server.framework.extprod.WebTokenRefresh;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtil {

	/**
	 * Base set of report extensions, matched case-sensitively by isFileExtensionAllowed; that
	 * method copies it on each call, so this set never grows.
	 */
	private static final Set<String> ALLOWED_EXTENSIONS = new HashSet<>(Arrays.asList("csv", "docx", "pdf", "xls", "xlsx"));
	/**
	 * Pattern for report creation times: day, short month name, year, 24-hour time and zone name,
	 * rendered in the system default zone.
	 */
	private static final String REPORTS_LIBRARY_DATE_FORMAT = "dd MMM, yyyy HH:mm:ss z";
	
	/**
	 * Returns the host's address text; "localhost" or any loopback result is replaced by the
	 * server's own AMServerStartup.ipaddress, and if lookup fails the hostname comes back
	 * unchanged.
	 */
	public static String getIPAddress(String hostname) {
		String hostIp = hostname;
		try {
			InetAddress address = InetAddress.getByName(hostname);
			if ("localhost".equalsIgnoreCase(hostname) || address.isLoopbackAddress()) {
				hostIp = AMServerStartup.ipaddress ;
			} else {
				hostIp = address.getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return hostIp;
	}
	
	/**
	 * Returns false when the name cannot be resolved, so an unknown host is never reported as
	 * loopback.
	 */
	public static boolean isLoopBackAddress(String hostname) {
		boolean isLoopBackAddress = false;
		try {
			InetAddress address = InetAddress.getByName(hostname);
			isLoopBackAddress = address.isLoopbackAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}
		return isLoopBackAddress;
	}
	
	/**
	 * True only when the expiry instant is strictly later than now; an expiry equal to the current
	 * millisecond counts as expired, and a null expiryDate throws a NullPointerException.
	 */
	public static boolean validateAccessToken(Timestamp expiryDate, long resID) {
		boolean result = false;
		long millis = expiryDate.getTime();

		long currentTime = System.currentTimeMillis();

		if (millis > currentTime) {
			result = true;
		}

		return result;
	}
	
	/**
	 * Loads the provider's settings, uses only the first array entry, and runs the refresh job on
	 * a thread. Every failure, including an empty array making getJSONObject(0) throw, is logged
	 * and swallowed, so callers get no signal of success or failure.
	 */
	public static void refreshAccessToken(long providerID, long resourceId) {
        try {
            JSONArray refreshArray = OAuthProviderUtil.getOAuthProviderDetails(providerID);
            JSONObject refreshObject = refreshArray.getJSONObject(0);
            OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(refreshObject);
            Thread t = new Thread(refreshObj);
            Date date = new Date();
			// Thread name carries the resource ID and current time so a stuck refresh can be
			// identified in thread dumps and logs.
			String threadName = "OAuthTokenRefresh#" + resourceId + "#" + date.toString();
			t.setName(threadName);
			AMLog.debug("CommonUtil :: ResourceID : "+resourceId+" :: refreshAccessToken() :: Going to refresh Access Token for provider with ID: "+providerID);
			t.start();
			try {
				// Blocks the caller for at most 2 * 60 * 1000 = 120000 ms; if the job finishes
				// sooner, join returns early.
				t.join(2 * 60 * 1000L);
			} catch (Exception e) {
				AMLog.debug("CommonUtil :: ResourceID : "+resourceId+" :: refreshAccessToken() :: Exception while refreshing the access token :: Error ="+e.getMessage());
				e.printStackTrace();
			}
			// interrupt only requests a stop; the job must respond to interruption itself, and
			// this method returns at once without waiting further.
			if (t.isAlive()) {
				try {
					AMLog.debug("CommonUtil :: ResourceID : "+resourceId+" :: refreshAccessToken() :: Thread " + threadName + "is running after timeout. Hence interrupting thread");
					t.interrupt();
				} catch (Exception e) {
					AMLog.debug("CommonUtil :: ResourceID : "+resourceId+" :: refreshAccessToken() :: Exception while interuppting thread: " + threadName + " :: Error ="+e.getMessage());
					e.printStackTrace();
				}
			}
        } catch (Exception e) {
            AMLog.debug("CommonUtil :: ResourceID : "+resourceId+" :: refreshAccessToken() :: Exception occurred while refreshing the access token :: Error ="+e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
	 * Same bounded-wait pattern as refreshAccessToken, but driven by the token ID; resourceid
	 * appears only in log messages, and errors are swallowed.
	 */
	public static void refreshWebToken(long resourceid, long tokenID) {
        try {
        	WebTokenRefresh webTokenRefreshJob = new WebTokenRefresh(tokenID);
            Thread webTokenRefreshThread = new Thread(webTokenRefreshJob);
            Date date = new Date();
            String threadName = "WebTokenRefresh#" + tokenID + "#" + date.toString();
            webTokenRefreshThread.setName(threadName);
            webTokenRefreshThread.start();
            try {
            	webTokenRefreshThread.join(2 * 60 * 1000L);
            } catch (Exception e) {
                AMLog.debug("CommonUtil :: refreshWebToken() :: "+resourceid+" :: Exception while refreshing the access token :: Error ="+e.getMessage());
                e.printStackTrace();
            }
            if (webTokenRefreshThread.isAlive()) {
                try {
                	AMLog.debug("CommonUtil :: refreshWebToken() :: "+resourceid+" :: Thread " + threadName + "is running after timeout. Hence interrupting thread");
                	webTokenRefreshThread.interrupt();
                } catch (Exception e) {
                	AMLog.debug("CommonUtil :: refreshWebToken() :: "+resourceid+" :: Exception while interuppting thread: " + threadName + " :: Error ="+e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns null rather than throwing when the path is not an existing directory; otherwise
	 * returns the tree with the count and byte total of every file that passed buildTree's filter.
	 */
	public static JSONObject initBuildDirectoryTree(String absolutePath) throws Exception {
		File root = AMSecurityUtil.getSecureFile(absolutePath, "", false);
		try {
			// The exception thrown here is caught right below and turned into a null result; only
			// failures from getSecureFile above propagate to the caller.
			if (!root.exists() || !root.isDirectory()) {
				throw new Exception("The provided path is not a valid directory.");
			}
		} catch (Exception e) {
			AMLog.debug("CommonUtil :: initBuildDirectoryTree() :: The provided path is not a valid directory or the path doesn't exist");
			return null;
		}

		// One-element arrays act as mutable counters that every recursive buildTree call
		// increments in place.
		int[] filesCount = { 0 };
		long[] totalSize = { 0 };

		JSONObject tree = buildTree(root, absolutePath, filesCount, totalSize);
		JSONObject result = new JSONObject();
		result.put("tree", tree);
		result.put("files_count", filesCount[0]);
		result.put("total_size", totalSize[0]);

		return result;
	}

	/**
	 * Builds one JSON node per entry: directories get a children array with subdirectories first,
	 * then files, each group sorted case-insensitively; file nodes carry a relative path,
	 * modification time and size and bump the shared counters.
	 */
	private static JSONObject buildTree(File file, String basePath, int[] filesCount, long[] totalSize) {
		AMLog.info("CommonUtil :: buildTree() :: Tree build initiated for the directory - "+basePath);
		JSONObject node = new JSONObject();
		node.put("name", file.getName());
		node.put("type", file.isDirectory() ? "directory" : "file");

		if (file.isDirectory()) {
			File[] subFiles = file.listFiles();
			// listFiles returns null for an unreadable directory; that node then has no children
			// key at all rather than an empty array.
			if (subFiles != null) {
				List<File> directories = new ArrayList<>();
				List<File> files = new ArrayList<>();
				for (File subFile : subFiles) {
					// Directories are always kept, even if they hold no matching files; a file is
					// kept only for .txt, .log or a numbered rotation, so "server.log.12" is kept
					// while "server.log.gz" is dropped.
					if (subFile.isDirectory()) {
						directories.add(subFile);
					} else if (subFile.getName().toLowerCase().endsWith(".txt") 
							|| subFile.getName().toLowerCase().endsWith(".log")
							|| subFile.getName().toLowerCase().matches(".*\\.(txt|log)\\.\\d+$")) {
						files.add(subFile);
					}
				}
				directories.sort(Comparator.comparing(item -> item.getName().toLowerCase()));
				files.sort(Comparator.comparing(item -> item.getName().toLowerCase()));
				JSONArray children = new JSONArray();
				for (File dir : directories) {
					children.put(buildTree(dir, basePath, filesCount, totalSize));
				}
				for (File f : files) {
					children.put(buildTree(f, basePath, filesCount, totalSize));
				}
				node.put("children", children);
			}
		} else {
			String relativePath = getRelativePath(file.getAbsolutePath(), basePath);
			if (relativePath != null) {
				node.put("relativePath", relativePath);
			}
			Date lastModified = new Date(file.lastModified());
			 // A new formatter per call, since SimpleDateFormat is not thread-safe; it renders in
			 // the default locale and time zone.
			 SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
		     node.put("last_modified", dateFormat.format(lastModified));
			long fileSize = file.length();
			node.put("file_size", fileSize);
			// Only files that passed the filter reach this branch, so the totals exclude skipped
			// files.
			filesCount[0]++;
			totalSize[0] += fileSize;
		}
		return node;
	}

	/**
	 * Prefix check ignores case on Windows only; the remainder has backslashes turned to slashes,
	 * so base "C:\logs" and file "C:\logs\app\a.log" give "/app/a.log". The result is kept only if
	 * it matches the pattern configured under "am.logs.filepath", otherwise null and the node gets
	 * no relativePath.
	 */
	private static String getRelativePath(String absolutePath, String basePath) {
		boolean isWithinBasePath = AppManagerUtil.isWindows() ? absolutePath.toLowerCase().startsWith(basePath.toLowerCase()) : absolutePath.startsWith(basePath);
		if (!isWithinBasePath) {
			AMLog.debug("CommonUtil :: getRelativePath() :: Absolute path is not within the base path.");
			return null;
		}
		String relativePath = absolutePath.substring(basePath.length()).replace("\\", "/");
		if (AMSecurityUtil.matchPattern(relativePath, "am.logs.filepath",true)) {
			return relativePath;
		}
		AMLog.debug("CommonUtil :: getRelativePath() :: Relative path does not match the regex pattern. Relative Path: "+relativePath);
		return null;
	}
	
	/**
	 * Creates the reports folder if missing, then returns a flat map of its folder tree with
	 * totals of file count and bytes; any failure is logged and rethrown wrapped.
	 */
	public static JSONObject getFoldersInDirectoryWithFileInfo() throws Exception {
		try {
			File rootDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, "/");
            String basePath = rootDir.getCanonicalPath();
			if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
			if (!rootDir.isDirectory()) {
				throw new Exception("Invalid directory: " + rootDir.getName());
			}
			// Index 0 accumulates the file count and index 1 the byte total across the whole
			// recursion.
			long[] totalFileInfo = new long[2];
			totalFileInfo[0] = 0;
			totalFileInfo[1] = 0;
            JSONObject folders = iterateFolders(new JSONObject(), rootDir, basePath, true, totalFileInfo);
            JSONObject toReturn = new JSONObject();
			toReturn.put("folders", folders);
			toReturn.put("totalFiles", totalFileInfo[0]);
			toReturn.put("totalSize", totalFileInfo[1]);
			
			AMLog.debug("CommonUtil :: getFoldersInDirectory() :: totalFiles = " + totalFileInfo[0] + " :: totalSize = " + totalFileInfo[1]);
			AMLog.info("CommonUtil :: getFoldersInDirectory() :: Folders in directory: " + folders);
			return toReturn;
		} catch (Exception e) {
			AMLog.debug("CommonUtil :: getFoldersInDirectory() :: Exception while getting folders in directory :: Error =" + e.getMessage());
			throw new Exception(e);
		}
	}
	
	/**
	 * Fills one flat map: the root is keyed by the full base path, every other folder by its
	 * canonical path with the base text removed, so base "/r" and folder "/r/a/b" give key "/a/b".
	 * Each folder lists its direct subfolder keys in childIds; files are only counted, never
	 * listed.
	 */
	private static JSONObject iterateFolders(JSONObject folders, File file, String basepath, boolean isRoot, long[] totalFileInfo) throws Exception {
		try {
			if (file.isDirectory()) {
				JSONObject node = new JSONObject();
				if (isRoot) {
					// Root's display name is the last segment of the base path, split on either
					// slash style.
					String[] paths = basepath.split("(\\\\|/)");
					node.put("groupName", paths[paths.length - 1]);
				} else {
					node.put("groupName", file.getName());
				}
				String key = file.getCanonicalPath().replace(basepath, "");
				node.put("groupId", isRoot ? basepath : key);
				node.put("root", isRoot);
				JSONArray children = new JSONArray();
				node.put("childIds", children);
				folders.put(isRoot ? basepath : key, node);
				File[] subFiles = file.listFiles();
				if (subFiles != null) {
					for (File subFile : subFiles) {
						// Per-child try, so one unreadable entry is logged and skipped while its
						// siblings are still walked.
						try {
							if (subFile.isDirectory()) {
								children.put(subFile.getCanonicalPath().replace(basepath, ""));
							}
							iterateFolders(folders, subFile, basepath, false, totalFileInfo);
						} catch (Exception e) {
							AMLog.debug("CommonUtil :: iterateFolders() :: Exception while iterating folders :: " + subFile.getAbsolutePath() + " :: Error =" + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			} else {
				totalFileInfo[0]++;
				totalFileInfo[1] += file.length();
			}
			return folders;
		} catch (Exception e) {
			AMLog.debug("CommonUtil :: iterateFolders() :: Exception while iterating folders :: Error =" + e.getMessage());
			throw new Exception(e);
		}
	}
	
	/**
	 * Lists only the direct children of rootDir, not subfolders. A null listing, from a missing or
	 * unreadable directory, throws here and is rethrown wrapped.
	 */
	public static JSONArray getFilesInDirectory(File rootDir) throws Exception {
		try {
			JSONArray files = new JSONArray();
			for (File file : rootDir.listFiles()) {
				try {
					if (file.isFile()) {
						String fileName = file.getName();
						int dotIndex = fileName.lastIndexOf('.');
						// Lower-cased extension is only what gets stored in the output; the allow
						// check below uses the name's own case.
						String fileExtension = dotIndex > -1 ? fileName.substring(dotIndex + 1).toLowerCase() : "";

						if (isFileExtensionAllowed(fileName, null)) {
							putFileInfoInArray(file, fileExtension, files);
						} else if ("zip".equalsIgnoreCase(fileExtension)) {
							// A zip is listed only when its grandparent folder is named "DashBoard
							// Html", case-insensitively, as in ".../DashBoard Html/x/report.zip";
							// zips elsewhere are skipped.
							Path  greatParent = Paths.get(file.getParent()).getParent();
							if(greatParent != null && (greatParent.toFile().getName().equalsIgnoreCase("DashBoard Html"))) {
								putFileInfoInArray(file, fileExtension, files);
							}else {
								AMLog.info("CommonUtil :: getFilesInDirectory() :: ZIP file is in different location hence skipping to retrieve details::" + file.getAbsolutePath());
							}
						} else {
							AMLog.info("CommonUtil :: getFilesInDirectory() :: File extension not supported hence skipping to retrieve details::" + file.getAbsolutePath());
						}
					} else {
						AMLog.info("CommonUtil :: getFilesInDirectory() :: Not a file hence skipping to retrieve details::" + file.getAbsolutePath());
					}
				} catch (Exception e) {
					AMLog.debug("CommonUtil :: getFilesInDirectory() :: Exception while getting file details :: " + file.getAbsolutePath() + " :: Error =" + e.getMessage());
					e.printStackTrace();
				}
			}
			AMLog.info("CommonUtil :: getFilesInDirectory() :: Files in directory: " + files);
			return files;
		} catch (Exception e) {
			AMLog.debug("CommonUtil :: getFilesInDirectory() :: Exception while getting files in directory :: Error =" + e.getMessage());
			throw new Exception(e);
		}
	}
	
    /**
     * Extension is the text after the last dot, compared case-sensitively: "a.pdf" passes, "a.PDF"
     * and "a.tar.gz" fail, and "noext" gives an empty extension and fails. additionalFormats is a
     * comma list, so "zip, html" adds "zip" and "html".
     */
    public static boolean isFileExtensionAllowed(String fileName, String additionalFormats) {
        if (StringUtils.isBlank(fileName)) {
            return false;
        }

        String fileExtension = StringUtils.substringAfterLast(fileName, ".");
        if (StringUtils.isBlank(fileExtension)) {
            return false;
        }

        Set<String> allowed = new HashSet<>(ALLOWED_EXTENSIONS);
        if (StringUtils.isNotBlank(additionalFormats)) {
            allowed.addAll(Arrays.stream(additionalFormats.split(","))
                    .map(String::trim)
                    .collect(Collectors.toSet()));
        }

        if (!allowed.contains(fileExtension)) {
            AMLog.debug("CommonUtil :: isFileExtensionAllowed() :: Unsupported file extension: " + fileExtension);
            return false;
        }

        return true;
    }
	
	/**
	 * Appends name, size, canonical path, extension and creation time, both as text in the system
	 * zone and as epoch millis; readAttributes can throw IOException, which getFilesInDirectory
	 * catches for each file.
	 */
	private static void putFileInfoInArray(File file, String fileExtension, JSONArray files) throws IOException {
		JSONObject fileInfo = new JSONObject();
		fileInfo.put("name", file.getName());
		fileInfo.put("size", file.length());
		fileInfo.put("fullPath", file.getCanonicalPath());
		fileInfo.put("extension", fileExtension);
		Path inPath = Paths.get(file.getCanonicalPath());
		BasicFileAttributes attrs = Files.readAttributes(inPath, BasicFileAttributes.class);
		if (attrs != null) {
			fileInfo.put("createdTime", DateTimeFormatter.ofPattern(REPORTS_LIBRARY_DATE_FORMAT)
							.format(Instant.ofEpochMilli(attrs.creationTime().toMillis()).atZone(ZoneId.systemDefault())));
			fileInfo.put("createdTimeMillis", attrs.creationTime().toMillis());
		}
		files.put(fileInfo);
	}
	
	/**
	 * Writes the archive into the reports folder and returns it. A listed path is zipped only if
	 * it is an existing regular file under that folder with an allowed extension or zip; paths
	 * that fail these checks are only logged, while exceptions set downloadFailed.
	 */
	public static File getFilesInZIP(JSONArray filesList, String zipFileName, AtomicBoolean downloadFailed) throws Exception {
		try {
			File zipFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, zipFileName);
			// Resources close in reverse order, so the zip stream finishes the archive before the
			// file stream closes, and both close before the file is returned.
			try (FileOutputStream fos = new FileOutputStream(zipFile); ZipOutputStream zos = new ZipOutputStream(fos)) {
				for (int i = 0; i < filesList.length(); i++) {
					try {
						String fileName = filesList.getString(i);
						File fileToZip = AMSecurityUtil.getSecureFile(fileName, "", false);
						if (fileToZip.exists() && fileToZip.isFile() && checkReportsFolderPath(fileToZip.getCanonicalPath()) && isFileExtensionAllowed(fileName, "zip")) {
							// Entries are named by file name alone, so two files with the same
							// name in different folders make putNextEntry throw a duplicate-entry
							// error; the second is then skipped and downloadFailed is set.
							zos.putNextEntry(new ZipEntry(fileToZip.getName()));
							try (InputStream in = Files.newInputStream(fileToZip.toPath())) {
								IOUtils.copy(in, zos);
							}
							zos.closeEntry();
						} else {
							AMLog.info("CommonUtil :: getFilesInZIP() :: File not found: " + fileName + " or invalid path: "+fileToZip.getCanonicalPath());
						}
					} catch (Exception e) {
						downloadFailed.set(true);
						AMLog.info("CommonUtil :: getFilesInZIP() :: Exception while zipping file: " + filesList.getString(i) + " :: Error =" + e.getMessage());
					}
				}
				AMLog.debug("CommonUtil :: getFilesInZIP() :: Files zipped successfully to " + zipFile.getAbsolutePath());
			}
			return zipFile;
		} catch (Exception e) {
			downloadFailed.set(true);
			AMLog.debug("CommonUtil :: getFilesInZIP() :: Exception while zipping files :: Error =" + e.getMessage());
			throw new Exception(e);
		}
	}
	
	/**
	 * Copies the file into the output and flushes, but leaves the output open for the caller; copy
	 * errors are only printed. When deleteFile is true the file is removed in finally, even after
	 * a failed copy.
	 */
	public static void sendFileContentToOutputStream(OutputStream output, File file, boolean deleteFile) {
		try {
			try (InputStream input = Files.newInputStream(file.toPath())) {
				IOUtils.copy(input, output);
				output.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (deleteFile) {
				try {
                    FileUtils.forceDelete(file);
                } catch (IOException e) {
                	AMLog.debug("CommonUtil :: sendFileContentToOutputStream() :: Exception while deleting file: " + file.getAbsolutePath() + " :: Error =" + e.getMessage());
                }
            }
		}
	}
	
	/**
	 * Only servers with a non-empty MAS ID are accepted; the request waits up to 60000 ms, and a
	 * blank htmlresponse throws instead of returning empty text.
	 */
	public static String getHTMLResponseForAPIFromProbe(Integer serverID, String apiPath, String method,
			HashMap<String, String> params) throws Exception {
		if (!EnterpriseUtil.getMASIdfromServerID(serverID).isEmpty()) {
			// Casting to long before multiplying by RANGE keeps a large server ID from overflowing
			// int arithmetic.
			HashMap<String, Object> responseMap = EnterpriseUtil.getManagedServerResponseUsingSyncKey(((long) serverID) * EnterpriseUtil.RANGE, apiPath, method, params, 60000, false);
			if (StringUtils.isNotBlank((String) responseMap.get("htmlresponse"))) {
				return responseMap.get("htmlresponse").toString();
			} else {
				throw new Exception("No response from probe API.");
			}
		} else {
			throw new Exception("Invalid Probe ID");
		}
	}
	
	/**
	 * Plain string-prefix test against the reports folder's canonical path; blank input, or an
	 * IOException while resolving that folder, gives false.
	 */
	public static boolean checkReportsFolderPath(String canonicalPath) {
		try {
			return StringUtils.isNotBlank(canonicalPath) && canonicalPath.startsWith(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
			AMLog.debug("CommonUtil :: checkReportsFolderPath() :: Exception while checking reports folder path :: " + canonicalPath + " :: Error =" + e.getMessage());
		}
		return false;
	}
}
