package com.dorrevio.itembank.util.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes one byte range of a file. Several instances may write the same file at different offsets.
 */
public class RangeFileWriter extends RandomAccessFile {

    public RangeFileWriter(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public void seekTo(long position) throws IOException {
        seek(position);
    }
}
