package io.micro.common.io;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * File name and stream helpers: "img/brand.png" has base name "brand" and extension "png".
 */
public final class MoreFiles {

    public static String getBaseName(String fileName) {
        return Files.getNameWithoutExtension(fileName);
    }

    public static String getExtension(String fileName) {
        return Files.getFileExtension(fileName);
    }

    /**
     * Reads the reader to its end and closes it.
     */
    public static String toString(Reader reader) throws IOException {
        try (Reader in = reader) {
            return CharStreams.toString(in);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        try (InputStream in = input) {
            return ByteStreams.toByteArray(in);
        }
    }

    private MoreFiles() {
        throw new AssertionError();
    }
}
