// Stand-in for the DVT framework's TextFileReader (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

/**
 * Reads the records of a delimited text file (its property "file").
 */
public class TextFileReader extends FileSource {
}
