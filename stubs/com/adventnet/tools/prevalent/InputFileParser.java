/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): parses a licence file into
 * a DataClass. Without the licence library the file's contents cannot be read: the file must
 * exist, and the result holds no user.
 */
package com.adventnet.tools.prevalent;

import java.io.File;
import java.io.FileNotFoundException;

public class InputFileParser {
    private final DataClass data;

    public InputFileParser(String licenceFile) throws FileNotFoundException {
        if (licenceFile == null || !new File(licenceFile).isFile()) {
            throw new FileNotFoundException("Licence file not found: " + licenceFile);
        }
        data = new DataClass();
    }

    public DataClass getDataClass() {
        return data;
    }
}
