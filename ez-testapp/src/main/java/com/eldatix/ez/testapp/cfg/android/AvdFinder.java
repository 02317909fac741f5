/*
 * Lists Android virtual devices by running the SDK "android list avd" tool and parsing its text
 * output into AvdDescriptor objects. getAvailableAvds walks the lines in order. The header line
 * and each dashed separator close the descriptor being filled and start a new one. Lines in
 * between are split into a key and a value that set the name or the target version. A descriptor
 * is kept only when both its name and its version were found.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.capabilities.MobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class AvdFinder extends AbstractAndroidToolsCommandParser {

    private static final String KEY_VALUE_SEPARATOR = ":";

    private static final String KEY_TARGET = "Target";

    private static final String KEY_NAME = "Name";

    protected static final String LAST_LINE = "---------";

    protected static final String FIRST_LINE = "Available Android Virtual Devices:";

    public List<AvdDescriptor> getAvailableAvds() throws IOException, MissingEnvironmentVariableException {

        List<AvdDescriptor> availableAvds = new LinkedList<AvdDescriptor>();
        // Stays null until the first header or separator line is seen.
        AvdDescriptor avdDescriptor = null;

        for (String line : getAndroidToolsCommandOutput()) {
            line = line.trim();

            // The comparison is made after trimming, so indentation in the tool output does not
            // matter.
            if (FIRST_LINE.equals(line) || LAST_LINE.equals(line)) {
                if (isValidAvdDescriptor(avdDescriptor)) {
                    availableAvds.add(avdDescriptor);
                }
                avdDescriptor = new AvdDescriptor();
            } else {
                parseAvdLine(avdDescriptor, line);
            }
        }

        // The last block has no closing separator, so it is checked once more after the loop.
        if (isValidAvdDescriptor(avdDescriptor)) {
            availableAvds.add(avdDescriptor);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(String.format("Adding as an available AVD: %s", avdDescriptor.toString()));
            }
        }

        return availableAvds;
    }

    private boolean isValidAvdDescriptor(AvdDescriptor avdDescriptor) {
        return avdDescriptor != null && avdDescriptor.getName() != null && avdDescriptor.getTargetVersion() != null;
    }

    private void trimTokens(String[] tokens) {
        int len = tokens.length;
        for (int i = 0; i < len; i++) {
            tokens[i] = tokens[i].trim();
        }
    }

    private void setAvdVersion(AvdDescriptor avdDescriptor, String value) {
        String version = extractVersionNumber(value);
        // A version that ends up empty is ignored, so the descriptor's version stays null and it
        // fails isValidAvdDescriptor.
        if (version != null && !version.isEmpty()) {
            avdDescriptor.setTargetVersion(new MobilePlatformVersion(version.trim()));
        }
    }

    private void setAvdName(AvdDescriptor avdDescriptor, String value) {
        avdDescriptor.setName(value);
    }

    private String extractVersionNumber(String value) {
        // Keeps the text after the platform name, then cuts it off one character before the first
        // "(" and trims it. If the name is "Android", then "Android 4.4 (API level 19)" becomes
        // "4.4 (API level 19)", and cutting at index 4 − 1 gives "4.4".
        String version = value.substring(value.indexOf(PlatformName.ANDROID.getName()) + PlatformName.ANDROID.getName().length());
        version = version.trim();
        version = version.substring(0, version.indexOf("(") - 1);
        return version.trim();
    }

    private void parseAvdLine(AvdDescriptor avdDescriptor, String line) {

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(String.format("Parsing an 'android list avd' line: '%s'", line));
        }

        String apiLevelIndicator = "api level";

        // Splitting on ":" turns "Name: Nexus_5" into the key "Name" and the value "Nexus_5". Only
        // the first two tokens are used, so any text after a second colon is dropped.
        String[] tokens = line.split(KEY_VALUE_SEPARATOR);
        trimTokens(tokens);

        String key = null;
        String value = null;

        // A line without a colon has a null key and is taken whole as the value. This lets a
        // keyless continuation line still supply the version. An empty line gives an empty value
        // that matches nothing.
        if (tokens.length <= 1) {
            // we only have the value
            value = tokens[0];
        } else {
            key = tokens[0];
            value = tokens[1];
        }

        if (KEY_NAME.equals(key)) {
            setAvdName(avdDescriptor, value);
        } else if (value.toLowerCase().contains(apiLevelIndicator) && ((key == null) || (KEY_TARGET.equals(key)))) {
            setAvdVersion(avdDescriptor, value);
        }
    }

    @Override
    protected List<String> getAndroidToolsWinOSCommand() throws MissingEnvironmentVariableException {
        String androidExecutablePath = getAndroidHomePath() + "tools" + File.separator + "android";
        // On Windows, android.bat is run through cmd.exe, and the path is quoted so that spaces in
        // the SDK location stay part of one argument.
        return Arrays.asList("cmd.exe", "/c", "\"" + androidExecutablePath + ".bat\"", "list", "avd");
    }

    @Override
    protected List<String> getAndroidToolsMacOSCommand() throws MissingEnvironmentVariableException {
        String androidExecutablePath = getAndroidHomePath() + "tools" + File.separator + "android";
        // On macOS, the android script is run directly, with no shell wrapper or quoting.
        return Arrays.asList(androidExecutablePath, "list", "avd");
    }
}
