package com.belratix.dolphin.utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** Reads the background scene files: little-endian ints and floats, and text lines ended by a newline or a zero byte. */
public class DataReader {
    private final DataInputStream input;

    public DataReader(DataInputStream input) {
        this.input = input;
    }

    public int readInt() throws IOException {
        return Integer.reverseBytes(input.readInt());
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = input.read()) > 0 && c != '\n') {
            line.write(c);
        }
        return line.toString("UTF-8");
    }
}
