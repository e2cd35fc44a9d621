/*
 * Rolls log files over for Log4j in one of two modes, chosen by whether max is -1. In time mode,
 * timeRollover renames the active file to a name carrying the current timestamp and the next free
 * index, and timeBasedPurge deletes siblings older than retainPeriod units. In size mode,
 * sizeBasedPurge deletes the lowest-indexed backups until fewer than max remain, shifts the rest
 * down by one, and returns the index the active file is renamed to. When zipBeforeDelete is set,
 * each purged file is first copied into a zip chosen by prepareArchive, which starts a new archive
 * every numDays, keeps at most numArchives, and renumbers them from 1. The Builder normalises the
 * configuration, partly from Startup.properties, and sets every field once.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.appender.rolling.AbstractRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescription;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescriptionImpl;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.FileRenameAction;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.lookup.StrSubstitutor;

/**
 * Registered in the Core category under this name, so a Log4j configuration selects this strategy
 * by name and creates it through newBuilder and Builder.build.
 */
@Plugin(name = "APMCustomLogRolloverStrategy", category = "Core", printObject = true)
public class APMCustomLogRolloverStrategy extends AbstractRolloverStrategy {
    /**
     * Number of units a time-mode backup is kept; the builder sets it to -1 in size mode.
     */
    private final int retainPeriod;
    /**
     * DAYS, HOURS or MINUTES in time mode, null in size mode; it also picks the timestamp format
     * and the regex used to find backups.
     */
    private final String unit;
    /**
     * -1 selects time rollover; otherwise the highest backup index kept, which the builder forces
     * to at least 1.
     */
    private final int max;

    /**
     * When true, files are copied into a zip archive before they are deleted by either purge.
     */
    private final boolean zipBeforeDelete;
    /**
     * Archive folder relative to the logs folder, with any leading ../logs/ removed by the
     * constructor.
     */
    private final String archiveDir;
    /**
     * Zip name pattern holding %d{dd-MM-yyyy} and %i, which createNewZipFile and
     * getRegexFromNamePattern both substitute.
     */
    private final String archiveNamePattern;
    /**
     * Age in whole days of the newest archive after which prepareArchive starts a new one.
     */
    private final int numDays;

    /**
     * Upper bound on kept archives; prepareArchive treats zero or less as no limit, though the
     * builder supplies at least 1.
     */
    private final int numArchives;

    private static final Logger LOGGER = AMLogConstants.LOGGER;

    @PluginBuilderFactory
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Takes already-normalised values from Builder.build; the ../logs/ prefix is stripped in both
     * separator styles so the folder resolves against the logs folder, turning ../logs/logs_backup
     * into logs_backup.
     */
    protected APMCustomLogRolloverStrategy(int retainPeriod, String unit, int max, boolean zipBeforeDelete, String archiveDir, String archiveNamePattern, int numDays, int numArchives, StrSubstitutor strSubstitutor) {
        super(strSubstitutor);
        this.retainPeriod = retainPeriod;
        this.unit = unit;
        this.max = max;
        this.zipBeforeDelete = zipBeforeDelete;
        this.archiveDir = archiveDir.replace("../logs/", "").replace("..\\logs\\", "");
        this.archiveNamePattern = archiveNamePattern;
        this.numDays = numDays;
        this.numArchives = numArchives;
    }

    public int getRetainPeriod() {
        return retainPeriod;
    }

    public String getUnit() {
        return unit;
    }

    public int getMax() {
        return max;
    }

    public boolean isZipBeforeDelete() {
        return zipBeforeDelete;
    }

    public String getArchiveDir() {
        return archiveDir;
    }

    public String getArchiveNamePattern() {
        return archiveNamePattern;
    }

    public int getNumDays() {
        return numDays;
    }

    public int getNumArchives() {
        return numArchives;
    }

    /**
     * Called by the rolling manager on each trigger; a null result means no rollover happens.
     */
    @Override
    public RolloverDescription rollover(RollingFileManager manager) throws SecurityException {
        if (manager == null) {
            return null;
        }
        if (max == -1) {
            return timeRollover(manager);
        } else {
            return sizeRollover(manager);
        }
    }

    /**
     * Builds a rename of the active file to the file pattern with the timestamp and next index
     * filled in, purging expired siblings first; returns null when the pattern or active file
     * cannot be resolved or the file does not exist.
     */
    private RolloverDescription timeRollover(RollingFileManager manager) {
        // Both names lose their ../logs/ prefix so getSecureFile resolves them inside the logs
        // folder.
        String currentFileName = manager.getFileName().replace("../logs/", "").replace("..\\logs\\", "");
        String filePattern = manager.getPatternProcessor().getPattern().replace("../logs/", "").replace("..\\logs\\", "");
        File fileNamePatternFile = getSecureFile(filePattern);

        if (fileNamePatternFile == null) {
            return null;
        }

        // Use only the base file name and extension from the pattern
        String fileNamePattern = fileNamePatternFile.getName();
        // From here on the pattern is the resolved path, so the substituted name lands in the same
        // directory.
        filePattern = fileNamePatternFile.getPath();
        // The format follows unit: dd-MM-yyyy for DAYS, dd-MM-yyyy_HH for HOURS and
        // dd-MM-yyyy_HH-mm for MINUTES.
        SimpleDateFormat dateFormat = getSimpleDateFormat(false);
        String timestamp = dateFormat.format(new Date());

        File currentFile = getSecureFile(currentFileName);
        if (currentFile != null && currentFile.exists()) {
            currentFileName = currentFile.getPath();
            String name = currentFile.getName();
            // For app.log this gives base name app and extension log; a name with no dot, or only
            // a leading dot, keeps the whole name and an empty extension.
            int extensionIndex = name.lastIndexOf('.');
            String baseName = extensionIndex > 0 ? name.substring(0, extensionIndex) : name;
            String extension = extensionIndex > 0 ? name.substring(extensionIndex + 1) : "";
            File parent = currentFile.getParentFile();
            // Use the fileNamePattern to determine the rename pattern
            if (!fileNamePattern.contains("%i") || !fileNamePattern.contains("%d{" + dateFormat.toPattern() + "}")) {
                LOGGER.info("Invalid file pattern; using default file name pattern");
                String defaultFileNamePattern = baseName + "-%d{" + dateFormat.toPattern() + "}." + extension + ".%i";
                // Only the file-name part of the path is swapped, so the directory part is kept.
                filePattern = filePattern.replace(fileNamePattern, defaultFileNamePattern);
                fileNamePattern = defaultFileNamePattern;
            }

            // Find the next index for today's date
            int index = 1;
            if (parent != null && parent.exists()) {
                // Candidates are siblings starting with the base name and containing the current
                // timestamp, so indexes restart in each new period.
                File[] files = parent.listFiles((dir, fileNameTemp) ->
                        fileNameTemp.startsWith(baseName) && fileNameTemp.contains(timestamp));

                if (files != null) {
                    // The regex turns %i into capture group 1; with app-<ts>.log.1 and
                    // app-<ts>.log.3 present, index ends at 4, because gaps are not reused.
                    String regexPattern = getRegexFromNamePattern(fileNamePattern);
                    Pattern pattern = Pattern.compile(regexPattern);

                    for (File file : files) {
                        String fileName = file.getName();
                        try {
                            Matcher matcher = pattern.matcher(fileName);
                            if (matcher.matches()) {
                                int fileIndex = Integer.parseInt(matcher.group(1));
                                index = Math.max(index, fileIndex + 1);
                            }
                        } catch (NumberFormatException e) {
                            LOGGER.warning("Failed to parse index from file name: " + fileName);
                            LOGGER.warning("Exception: " + e);
                        }
                    }
                }

                // Runs before the rename is returned, and excludes the active file by name.
                timeBasedPurge(parent, baseName, name);
            }

            // Replace the date and index in the file pattern
            String newFileName = filePattern
                    .replace("%d{" + getSimpleDateFormat(false).toPattern() + "}", timestamp)
                    .replace("%i", String.valueOf(index));
            // Passing false for renameEmptyFiles means an empty active file is not renamed.
            FileRenameAction renameAction = new FileRenameAction(new File(currentFileName), new File(newFileName), false);
            // No asynchronous action is returned, and append is false, so the appender starts the
            // active file afresh after the rename.
            return new RolloverDescriptionImpl(currentFileName, false, renameAction, null);
        }

        return null;
    }

    /**
     * Asks sizeBasedPurge for a free index, formats the backup name for it and renames the active
     * file there; returns null when purging fails or the files cannot be resolved.
     */
    private RolloverDescription sizeRollover(RollingFileManager manager) {
        final StringBuilder buf = new StringBuilder(255);
        if (max < 0) {
            return null;
        }
        final int fileIndex = sizeBasedPurge(max, manager);
        if (fileIndex < 0) {
            return null;
        }
        // The pattern processor writes the backup name for the index into buf, for example
        // app.log.3 for a pattern app.log.%i and index 3.
        manager.getPatternProcessor().formatFileName(strSubstitutor, buf, fileIndex);
        final String currentFileName = manager.getFileName();
        final String renameTo = buf.toString();
        // Renaming to the same name is skipped, but a description is still returned so the
        // appender reopens the file.
        if (currentFileName.equals(renameTo)) {
            LOGGER.info("Attempt to rename file " + currentFileName
                    + " to itself will be ignored");
            return new RolloverDescriptionImpl(currentFileName, false, null, null);
        }
        try {
            final FileRenameAction renameAction = new FileRenameAction(AMSecurityUtil.getSecureFile("/", currentFileName, true), AMSecurityUtil.getSecureFile("/", renameTo, true), manager.isRenameEmptyFiles());
            return new RolloverDescriptionImpl(currentFileName, false, renameAction, null);
        } catch (final Exception ex) {
            LOGGER.warning("Exception during rollover in RollingFileAppender: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Deletes, and archives first if asked, every sibling whose name timestamp is more than the
     * retention period away from now; any exception stops the pass and is logged.
     */
    private void timeBasedPurge(File parent, String prefix, String activeFileName) {
        if (parent == null || !parent.exists()) {
            LOGGER.warning("Parent directory is null or does not exist");
            return;
        }
        // Matching by prefix also picks up other files that start with the same base name; the
        // active file is excluded by exact name.
        File[] files = parent.listFiles((dir, fileNameTemp) -> fileNameTemp.startsWith(prefix) && !fileNameTemp.equals(activeFileName));
        if (files == null || files.length == 0) {
            return;
        }
        try {
            long retentionMs = getRetentionMs();
            File activeArchiveFile = null;
            // Zero comes only from a unit outside the three known ones, and then nothing is
            // purged.
            if (retentionMs == 0) {
                return; // no purging
            }
            for (File file : files) {
                String fileName = file.getName();
                // With DAYS and retainPeriod 30 the limit is 2,592,000,000 ms, so a file stamped
                // 31 days ago is purged; a name with no parseable timestamp yields 0 and is kept.
                long differenceMs = getDifferenceInMS(fileName, getSimpleDateFormat(false).toPattern());
                if (differenceMs > retentionMs) {
                    // The archive is prepared lazily, once per pass and only when a file is
                    // actually due for deletion.
                    if (zipBeforeDelete && activeArchiveFile == null) {
                        activeArchiveFile = prepareArchive();
                        if (activeArchiveFile == null) {
                            LOGGER.warning("Failed to prepare archive file; Configurations: archiveDir=" + archiveDir + ", backupZipFileName=" + archiveNamePattern + ", numDays=" + numDays + ", numArchives=" + numArchives);
                            // Stops the pass before deleting anything further, so no file is
                            // deleted without being archived when archiving is on.
                            return; // exit if we can't prepare an archive
                        }
                    }
                    if (activeArchiveFile != null) {
                        // A null name keeps the file's path below the logs folder as the zip entry
                        // name.
                        addToZip(file, activeArchiveFile, null);
                    }
                    if (!file.delete()) {
                        LOGGER.warning("Failed to delete file: " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warning("Exception: " + e);
        }
    }

    /**
     * Removes the lowest-indexed backups until fewer than highIndex remain, shifts the survivors
     * down by one and returns the index for the new backup, or -1 on failure.
     */
    private int sizeBasedPurge(int highIndex, RollingFileManager manager) {
        final SortedMap<Integer, Path> eligibleFiles = getEligibleFiles(manager);
        // A backup already at max forces the shift even when nothing is deleted.
        boolean renameFiles = !eligibleFiles.isEmpty() && eligibleFiles.lastKey() >= max;
        File activeArchiveFile = null;
        // With max 3 and backups 1, 2, 3: backup 1 is deleted, 2 and 3 become 1 and 2, and the
        // method returns 3; with only 1 and 2 it deletes nothing, renames nothing and returns 3.
        while (eligibleFiles.size() >= highIndex) {
            try {
                // The smallest key is the oldest backup, so deletion works upwards from index 1.
                Integer key = eligibleFiles.firstKey();
                if (zipBeforeDelete && activeArchiveFile == null) {
                    activeArchiveFile = prepareArchive();
                    if (activeArchiveFile == null) {
                        LOGGER.warning("Failed to prepare archive file; Configurations: archiveDir=" + archiveDir + ", backupZipFileName=" + archiveNamePattern + ", numDays=" + numDays + ", numArchives=" + numArchives);
                        break; // exit if we can't prepare an archive
                    }
                }
                if (activeArchiveFile != null) {
                    // The entry is named after the active file plus the next index free in the
                    // archive, not after the backup's own name.
                    addToZip(AMSecurityUtil.getSecureFile("/", eligibleFiles.get(key).toString(), true), activeArchiveFile, manager.getFileName().replace("../logs/", "").replace("..\\logs\\", ""));
                }
                Files.delete(AMSecurityUtil.getSecureFile("/", eligibleFiles.get(key).toString(), true).toPath());
                // Dropping the key moves firstKey on to the next oldest backup.
                eligibleFiles.remove(key);
                renameFiles = true;
            } catch (final IOException ioe) {
                LOGGER.info("Unable to delete " + eligibleFiles.firstKey() + ","
                        + ioe.getMessage());
                break;
            } catch (Exception ex) {
                LOGGER.info("Exception during purge in RollingFileAppender: " + ex.getMessage());
                // Any other failure aborts the whole rollover.
                return -1;
            }
        }
        final StringBuilder buf = new StringBuilder();
        if (renameFiles) {
            for (final Map.Entry<Integer, Path> entry : eligibleFiles.entrySet()) {
                buf.setLength(0);
                // Each survivor goes to the name for its index minus one, walking keys upwards so
                // that index is already free.
                manager.getPatternProcessor().formatFileName(strSubstitutor, buf, entry.getKey() -1);
                final String currentName = entry.getValue().toFile().getName();
                String renameTo = buf.toString();
                // suffixLength reports a compression suffix; when the target has one but the
                // current file does not, it is cut off so an uncompressed file is not given a
                // compressed name.
                final int suffixLength = suffixLength(renameTo);
                if (suffixLength > 0 && suffixLength(currentName) == 0) {
                    renameTo = renameTo.substring(0, renameTo.length() - suffixLength);
                }
                final Action action = new FileRenameAction(entry.getValue().toFile(), new File(renameTo), true);
                try {
                    // A failed rename aborts with -1 and leaves the later backups unshifted.
                    if (!action.execute()) {
                        return -1;
                    }
                } catch (final Exception ex) {
                    LOGGER.info(
                            "Exception during purge in RollingFileAppender" + ex);
                    return -1;
                }
            }
        }
        // Empty map gives 1; otherwise one past the highest key, capped at highIndex, since after
        // shifting the slot at highIndex is free.
        return !eligibleFiles.isEmpty() ? eligibleFiles.lastKey() < highIndex ? eligibleFiles.lastKey() + 1
                : highIndex : 1;
    }

    /**
     * forArchive forces the daily format to match the %d{dd-MM-yyyy} in the archive pattern; a
     * fresh instance per call means no formatter is shared between calls.
     */
    private SimpleDateFormat getSimpleDateFormat(boolean forArchive) {
        String dateFormatStr;
        if ("DAYS".equalsIgnoreCase(unit) || forArchive) {
            dateFormatStr = "dd-MM-yyyy";
        } else if ("HOURS".equalsIgnoreCase(unit)) {
            dateFormatStr = "dd-MM-yyyy_HH";
        } else {
            dateFormatStr = "dd-MM-yyyy_HH-mm";
        }
        return new SimpleDateFormat(dateFormatStr);
    }

    /**
     * The long literals make the product a long, so 30 DAYS gives 2,592,000,000 ms and 12 HOURS
     * gives 43,200,000 ms without int overflow.
     */
    private long getRetentionMs() {
        switch (unit.toUpperCase()) {
            case "DAYS":
                return retainPeriod * 24L * 60L * 60L * 1000L;
            case "HOURS":
                return retainPeriod * 60L * 60L * 1000L;
            case "MINUTES":
                return retainPeriod * 60L * 1000L;
            default:
                return 0;
        }
    }

    /**
     * Returns the zip to write into, starting a new one when the newest is numDays old, deleting
     * the lowest-indexed ones above numArchives and renumbering the rest from 1; returns null when
     * the map or a rename target cannot be obtained.
     */
    private File prepareArchive() {
        if (archiveNamePattern == null) {
            return null;
        }

        Map<Integer, File> archiveMap = getArchiveMap();
        if (archiveMap == null) {
            LOGGER.warning("Failed to get the archive files");
            return null;
        }

        // Start a new archive once the newest one is numDays old
        int maxIndex = ((TreeMap<Integer, File>) archiveMap).lastKey();
        File newArchiveFile = archiveMap.get(maxIndex);
        try {
            String fileName = newArchiveFile.getName();
            // The archive's date comes from its name, so with numDays 7 an archive named seven
            // days ago gets a successor with index maxIndex + 1.
            long differenceMS = getDifferenceInMS(fileName, "dd-MM-yyyy");
            long differenceDays = differenceMS / (24 * 60 * 60 * 1000);
            if (differenceDays >= numDays) {
                newArchiveFile = createNewZipFile(newArchiveFile.getParentFile(), maxIndex + 1);
                archiveMap.put(maxIndex + 1, newArchiveFile);
            }
        } catch (Exception e) {
            LOGGER.warning("Error checking archive date: " + e.getMessage());
        }

        if (numArchives <= 0) {
            // no limit on number of archives, so we simply keep adding to the same archive
            return newArchiveFile;
        }

        // With numArchives 4 and indexes 1 to 5, only index 1 is deleted.
        while (archiveMap.size() > numArchives) {
            // Find the file with the smallest index
            int minIndex = ((TreeMap<Integer, File>) archiveMap).firstKey();
            File minArchiveFile = archiveMap.get(minIndex);
            // Delete the file with the smallest index
            if (minArchiveFile != null) {
                // The map entry is dropped even when deletion fails, so a leftover file is not
                // renumbered below.
                if (!minArchiveFile.delete()) {
                    LOGGER.info("Failed to delete archive file: " + minArchiveFile.getName());
                }
                // Remove the entry from the map
                archiveMap.remove(minIndex);
            }
        }

        // Re-map the indexes so they start from 1 without gaps
        TreeMap<Integer, File> sortedMap = new TreeMap<>(archiveMap);
        int newIndex = 1;

        for (Map.Entry<Integer, File> entry : sortedMap.entrySet()) {
            File file = entry.getValue();
            String oldName = file.getName();
            // Use a regular expression to find the version number before the last extension
            String newName = oldName.replaceFirst("\\d+(?=\\.[^.]*$)", String.valueOf(newIndex));
            // Rename the file to its new index
            File newFile;
            try {
                newFile = AMSecurityUtil.getSecureFile(file.getParent(), newName, false);
            } catch (Exception e) {
                LOGGER.warning("Exception when renaming file: " + e.getMessage());
                return null;
            }
            // A failed rename is only logged and the loop moves on.
            if (!file.renameTo(newFile)) {
                LOGGER.info("Failed to rename file: " + file.getName());
            }
            // The file renamed to numArchives is the highest one kept, so it becomes the archive
            // to write into.
            if (newIndex == numArchives) {
                // If we reached the maximum number of archives, we stop renaming
                return newFile;
            }
            newIndex++;
        }

        return newArchiveFile;
    }

    /**
     * Resolves a name inside the logs folder through AMSecurityUtil and turns any exception into a
     * logged null, so callers only need a null check.
     */
    private File getSecureFile(String fileName) {
        try {
            return AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, fileName);
        } catch (Exception e) {
            LOGGER.warning("Failed to get secure file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Finds the first timestamp of the given format anywhere in the name, parses it with that
     * format and returns its absolute distance from now, so a future stamp counts by its distance;
     * an unknown format, no match or a parse failure gives 0.
     */
    private long getDifferenceInMS(String fileName, String dateStr) {
        try {
            final Pattern pattern;
            // Only the three formats produced by getSimpleDateFormat have matching precompiled
            // patterns, whose group 1 is the timestamp.
            switch (dateStr) {
                case "dd-MM-yyyy":
                    pattern = AMLogConstants.DATE_PATTERN;
                    break;
                case "dd-MM-yyyy_HH":
                    pattern = AMLogConstants.DATE_HOUR_PATTERN;
                    break;
                case "dd-MM-yyyy_HH-mm":
                    pattern = AMLogConstants.DATE_HOUR_MIN_PATTERN;
                    break;
                default:
                    LOGGER.warning("Unsupported date format: " + dateStr);
                    return 0L; // Unsupported date format
            }

            Matcher matcher = pattern.matcher(fileName);
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateStr);
            Date currentDate = new Date();

            if (matcher.find()) {
                Date fileDate = dateFormat.parse(matcher.group(1));
                // Return the absolute difference in milliseconds
                return Math.abs(currentDate.getTime() - fileDate.getTime());
            } else {
                return 0L;
            }
        } catch (Exception e) {
            LOGGER.warning("Error parsing date from filename: " + e.getMessage());
            return 0L;
        }
    }

    /**
     * Lists the archive folder as a map from index to zip, sorted by index; it creates the folder
     * on first use, creates archive 1 when none exist and returns null when the folder cannot be
     * resolved, created or listed.
     */
    private Map<Integer, File> getArchiveMap() {
        File archiveDirFile;
        try {
            if (archiveDir != null) {
                archiveDirFile = getSecureFile(archiveDir);
            } else {
                archiveDirFile = getSecureFile("");
            }
        } catch (Exception e) {
            LOGGER.warning("Failed to get archive directory: " + e.getMessage());
            return null;
        }
        if (archiveDirFile == null) {
            LOGGER.warning("Failed to get archive directory");
            return null;
        }
        if (!archiveDirFile.exists()) {
            if (!archiveDirFile.mkdirs()) {
                LOGGER.warning("Failed to create archive directory: " + archiveDirFile.getAbsoluteFile());
                return null;
            }
        }

        // With the default pattern the filter regex is logs-backup-\d{2}-\d{2}-\d{4}\.(\d+)\.zip,
        // so unrelated files in the folder are ignored.
        File[] archiveFiles = archiveDirFile.listFiles((dir, fileNameTemp) -> fileNameTemp.matches(getRegexFromNamePattern(null)));

        Map<Integer, File> indexToFileMap = new TreeMap<>();

        // If there are no archives, create a new one
        if (archiveFiles != null) {
            if (archiveFiles.length == 0) {
                File newArchiveFile = createNewZipFile(archiveDirFile, 1);
                if (newArchiveFile != null) {
                    indexToFileMap.put(1, newArchiveFile);
                    // If we created a new archive, return it
                    return indexToFileMap;
                }
                LOGGER.info("Failed to create new archive file");
                // If we failed to create a new archive, return null
                return null;
            } else {
                String regexPattern = getRegexFromNamePattern(null);
                Pattern pattern = Pattern.compile(regexPattern);
                for (File file : archiveFiles) {
                    String fileName = file.getName();
                    Matcher matcher = pattern.matcher(fileName);
                    if (matcher.matches()) {
                        try {
                            int index = Integer.parseInt(matcher.group(1));
                            // Two archives with the same index keep only the last one listed.
                            indexToFileMap.put(index, file);
                        } catch (NumberFormatException e) {
                            LOGGER.warning("Exception: " + e);
                        }
                    }
                }
                return indexToFileMap;
            }
        }
        // listFiles gives null when the path is not a directory or cannot be read.
        return null;
    }

    /**
     * Names a zip from the archive pattern with today's date and the given index and creates it
     * empty in the archive folder; only the resolved file's name is used, so the zip lands in
     * archiveDirFile.
     */
    private File createNewZipFile(File archiveDirFile, int index) {
        try {
            SimpleDateFormat dateFormat = getSimpleDateFormat(true);
            String currentDate = dateFormat.format(new Date());
            String zipFileName = archiveNamePattern.replace("%d{dd-MM-yyyy}", currentDate).replace("%i", String.valueOf(index));
            File zipFile = getSecureFile(zipFileName);
            if (zipFile == null) {
                return null;
            }

            final Path zipPath = Paths.get(archiveDirFile.getPath(), zipFile.getName());
            final Map<String, String> env = new HashMap<>();
            env.put("create", "true");
            // The jar: scheme selects the JDK zip file system, and create=true makes it write an
            // empty archive when it is closed.
            final URI uri = URI.create("jar:" + zipPath.toUri());
            // Opening the zip file system with "create" writes the empty archive
            try (final FileSystem zipFs = FileSystems.newFileSystem(uri, env)) {
                return zipPath.toFile();
            }
        } catch (IOException e) {
            LOGGER.warning("Exception: " + e);
            return null;
        }
    }

    /**
     * Turns a name pattern into a regex whose group 1 is the index: null or empty means the
     * archive pattern, otherwise a log pattern with the date format for unit;
     * app-%d{dd-MM-yyyy}.log.%i in DAYS mode becomes app-\d{2}-\d{2}-\d{4}\.log\.(\d+).
     */
    private String getRegexFromNamePattern(String fileNamePattern) {
        String regex;
        if (fileNamePattern == null || fileNamePattern.isEmpty()) {
            regex = archiveNamePattern;
            regex = regex.replace("%d{dd-MM-yyyy}", "\\d{2}-\\d{2}-\\d{4}");
        } else {
            regex = fileNamePattern;
            switch (unit) {
                case "DAYS":
                    regex = regex.replace("%d{dd-MM-yyyy}", "\\d{2}-\\d{2}-\\d{4}");
                    break;
                case "HOURS":
                    regex = regex.replace("%d{dd-MM-yyyy_HH}", "\\d{2}-\\d{2}-\\d{4}_\\d{2}");
                    break;
                case "MINUTES":
                    regex = regex.replace("%d{dd-MM-yyyy_HH-mm}", "\\d{2}-\\d{2}-\\d{4}_\\d{2}-\\d{2}");
                    break;
            }
        }

        // Dots are escaped last so they match literally; the inserted date regexes contain no
        // dots, so they are unaffected.
        return regex.replace("%i", "(\\d+)").replace(".", "\\.");
    }

    /**
     * Copies logFile into the zip; with a non-null fileName the entry becomes that name plus the
     * next free numeric suffix, otherwise the path below the logs folder. Failures are only
     * logged.
     */
    private void addToZip(File logFile, File zipFile, String fileName) {
        if (zipFile == null || !logFile.exists()) {
            return;
        }
        try {
            URI zipUri = URI.create("jar:" + zipFile.toPath().toUri());
            Map<String, String> env = new HashMap<>();
            env.put("create", "true");
            env.put("append", "true");
            String[] pathSplit = logFile.getPath().split(Pattern.quote(File.separator + "logs" + File.separator));
            // For a path ending in /logs/sub/app.log.3 the entry is sub/app.log.3; a path without
            // a logs segment keeps the whole path.
            String entryName = pathSplit[pathSplit.length - 1];
            try (FileSystem zipFs = FileSystems.newFileSystem(zipUri, env)) {
                String zipEntryName = entryName;
                // Only sizeBasedPurge passes a name, so repeated backups of the active file are
                // kept apart as app.log.1, app.log.2 and so on in the zip.
                if (fileName != null) {
                    File fileTemp = getSecureFile(fileName);
                    if (fileTemp != null && fileTemp.exists()) {
                        String fileNameTemp = fileTemp.getName();
                        Path basePath = Paths.get(entryName);
                        Path parent = basePath.getParent();
                        String folderPath = parent != null ? "/" + parent : "/";
                        Path zipDir = zipFs.getPath(folderPath);

                        // The folder must exist for Files.list to scan it.
                        if (!Files.exists(zipDir)) Files.createDirectories(zipDir);
                        // Find the highest index already stored for this file in the archive
                        int maxIndex = 0;
                        if (Files.exists(zipDir)) {
                            try (Stream<Path> paths = Files.list(zipDir)) {
                                for (Path path : (Iterable<Path>) paths::iterator) {
                                    String name = path.getFileName().toString();
                                    // Only entries named exactly the base name, a dot and digits
                                    // count, so with app.log.1 and app.log.2 present the new entry
                                    // is app.log.3.
                                    if (name.startsWith(fileNameTemp + ".") && name.matches(Pattern.quote(fileNameTemp) + "\\.\\d+")) {
                                        String[] parts = name.split("\\.");
                                        if (parts.length >= 2) {
                                            try {
                                                int idx = Integer.parseInt(parts[parts.length - 1]);
                                                maxIndex = Math.max(maxIndex, idx);
                                            } catch (NumberFormatException e) {
                                                LOGGER.info("Cannot parse file " + name);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        int newIndex = maxIndex + 1;
                        zipEntryName = fileName + "." + newIndex;
                    } else {
                        // Nothing is archived when the active file cannot be resolved or no longer
                        // exists.
                        LOGGER.warning("File " + fileName + " does not exist");
                        return;
                    }
                }
                Path pathInZip = zipFs.getPath("/", AMSecurityUtil.getSecureFile("/", zipEntryName, true).getPath());
                Files.createDirectories(pathInZip.getParent());
                // REPLACE_EXISTING overwrites an entry of the same name already in the archive.
                Files.copy(AMSecurityUtil.getSecureFile("/", logFile.getCanonicalPath(), true).toPath(), pathInZip, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LOGGER.warning("Exception: " + e);
        }
    }

    /**
     * Log4j fills each attribute from the configuration attribute of the same name before build
     * runs; build chooses the mode and fills in every default.
     */
    public static class Builder implements org.apache.logging.log4j.core.util.Builder<APMCustomLogRolloverStrategy> {
        @PluginBuilderAttribute
        private Integer retainPeriod;
        @PluginBuilderAttribute
        private String unit;
        @PluginBuilderAttribute
        private Integer max;

        @PluginBuilderAttribute
        private Boolean zipBeforeDelete;
        @PluginBuilderAttribute
        private String backupZipFileName;
        @PluginBuilderAttribute
        private Integer numDays;
        @PluginBuilderAttribute
        private Integer numArchives;

        /**
         * Supplies the StrSubstitutor used when formatting backup names; without it a fresh
         * substitutor is created.
         */
        @PluginConfiguration
        private Configuration config;


        @Override
        public APMCustomLogRolloverStrategy build() {
            try {
                // A configured max selects size mode and clears the time settings; a max of 0
                // becomes 10.
                if (max != null) {
                    if (max < 1) {
                        LOGGER.info("max must be greater than 0, defaulting to 10");
                        max = 10;
                    }
                    retainPeriod = -1;
                    unit = null;
                } else {
                    // with time based rollover, we need to define how long we should keep the backups(files).
                    max = -1;
                    // In time mode retainPeriod below 1 or missing becomes 30, and the unit is
                    // upper-cased so days is accepted as DAYS.
                    if (retainPeriod != null) {
                        if (retainPeriod < 1) {
                            LOGGER.info("retainPeriod must be greater than 0, defaulting to 30");
                            retainPeriod = 30;
                        }
                    } else {
                        retainPeriod = 30;
                        LOGGER.info("Using default retainPeriod: " + retainPeriod);
                    }
                    if (unit != null) {
                        unit = unit.toUpperCase();
                        if (!unit.equals("DAYS") && !unit.equals("HOURS") && !unit.equals("MINUTES")) {
                            LOGGER.info("Invalid unit: " + unit + ", defaulting to " + "DAYS");
                            unit = "DAYS";
                        }
                    } else {
                        LOGGER.info("Using default unit: DAYS");
                        unit = "DAYS";
                    }
                }
                Properties startupProp = new Properties();
                try {
                    // Startup.properties is read from ../conf relative to the webnms.rootdir
                    // system property; a missing or unreadable file leaves the properties empty,
                    // so the built-in defaults apply.
                    try (FileReader startupReader = new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties")) {
                        startupProp.load(startupReader);
                    }
                } catch (IOException e) {
                    LOGGER.info("Failed to load Startup.properties, using default values");
                }
                //if zipBeforeDelete is not defined, we will keep it false, so we won't zip the old backups.
                zipBeforeDelete = zipBeforeDelete != null ? zipBeforeDelete : false;
                if (zipBeforeDelete) {
                    int defaultNumDays = 7;
                    int defaultNumArchives = 4;
                    try {
                        // AM_LOG_CONFIG_NUMDAYS and AM_LOG_CONFIG_NUMARCHIVES override 7 and 4,
                        // but values below 1 or unparseable ones fall back to them.
                        defaultNumDays = Integer.parseInt(startupProp.getProperty("AM_LOG_CONFIG_NUMDAYS", "" + 7));
                        if (defaultNumDays < 1) {
                            LOGGER.info("Startup.properties: numDays must be greater than 0, defaulting to 7");
                            defaultNumDays = 7;
                        }
                    } catch (NumberFormatException e) {
                        LOGGER.info("Cannot parse numDays from startup properties, defaulting to " + defaultNumDays);
                    }
                    try {
                        defaultNumArchives = Integer.parseInt(startupProp.getProperty("AM_LOG_CONFIG_NUMARCHIVES", "" + 4));
                        if (defaultNumArchives < 1) {
                            LOGGER.info("Startup.properties: numArchives must be greater than 0, defaulting to 4");
                            defaultNumArchives = 4;
                        }
                    } catch (NumberFormatException e) {
                        LOGGER.info("Cannot parse numArchives from startup properties, defaulting to " + defaultNumArchives);
                    }
                    // The default name uses the startup defaults, ignoring any configured numDays
                    // and numArchives; a custom name replaces the logs-backup prefix, so myapp
                    // gives myapp-%d{dd-MM-yyyy}.%i.zip.
                    if (backupZipFileName == null || backupZipFileName.equals("logs-backup")) {
                        backupZipFileName = "logs-backup-%d{dd-MM-yyyy}.%i.zip";
                        numDays = defaultNumDays;
                        numArchives = defaultNumArchives;
                    } else {
                        backupZipFileName = "logs-backup-%d{dd-MM-yyyy}.%i.zip".replace("logs-backup", backupZipFileName);
                        if (numDays == null || numDays < 1) {
                            LOGGER.info("Defaulting numDays to " + defaultNumDays);
                            numDays = defaultNumDays;
                        }
                        if (numArchives == null || numArchives < 1) {
                            LOGGER.info("Defaulting numArchives to " + defaultNumArchives);
                            numArchives = defaultNumArchives;
                        }
                    }
                } else {
                    // With zipping off these values are stored but the archive code is not
                    // reached.
                    backupZipFileName = "logs-backup-%d{dd-MM-yyyy}.%i.zip";
                    numDays = 7;
                    numArchives = 4;
                }
                final StrSubstitutor nonNullStrSubstitutor = config != null ? config.getStrSubstitutor() : new StrSubstitutor();

                // The archive folder is fixed here, and the constructor reduces it to logs_backup.
                return new APMCustomLogRolloverStrategy(retainPeriod, unit, max, zipBeforeDelete, "../logs/logs_backup", backupZipFileName, numDays, numArchives, nonNullStrSubstitutor);
            } catch (Exception e) {
                LOGGER.info("Exception:" + e.getMessage());
                return null;
            }
        }
    }
}
