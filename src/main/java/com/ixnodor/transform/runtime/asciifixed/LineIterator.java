/*
 * Reads a RawMessage line by line, always keeping one line read ahead. The constructor opens a
 * buffered reader and fetches the first line. hasNext checks that buffered line, and next returns
 * it while fetching the following one. getTrailerLine uses this lookahead to find the last line,
 * then closes the reader.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.NoSuchElementException;

/**
 * Objects of this class can be used to iterate through all the line contained in a
 * RawMessage object.
 * An IOException will be thrown if a read error occurs on the RawMessage.
 */
public class LineIterator {
    BufferedReader br;

    private String nextLine;

    public LineIterator(RawMessage is) throws TransformException, IOException {
        this(is, null);
    }

    public LineIterator(RawMessage is, String encoding) throws TransformException, IOException {
        // With no encoding given, the message's own encoding is used. String sources ignore it
        // because they are read directly as characters.
        if (encoding == null) encoding = is.getEncoding();
        Reader reader;
        if (is instanceof StringInputSource) {
            reader = new StringReader(is.getAsString());
        } else {
            reader = new InputStreamReader(is.getAsStream(), encoding);            
        }
        br = new BufferedReader(reader);
        // Reading ahead here makes hasNext correct before the first call to next.
        peekNextLine();
    }

    void close() throws IOException {
        br.close();
    }

    public boolean hasNext() {
        return nextLine != null;
    }

    public String next() {
        String temp = nextLine;
        if (temp == null) throw new NoSuchElementException();
        try {
            peekNextLine();
            return temp;
        } catch (IOException e) {
            // A read failure while fetching the next line surfaces as NoSuchElementException, and
            // the already fetched line is not returned.
            throw new NoSuchElementException();
        }
    }

    private void peekNextLine() throws IOException {
        // readLine gives null at end of input, which hasNext treats as exhaustion.
        nextLine = br.readLine();
    }

    public static String getTrailerLine(RawMessage is, String encoding)
            throws IOException, TransformException {
        LineIterator it = new LineIterator(is, encoding);
        try {
            String val;
            while (it.hasNext()) {
                val = it.next();
                // A line with no successor is the last one. For example, lines "A", "B", "C" yield
                // "C". Empty input skips the loop and returns null.
                if (!it.hasNext()) return val;
            }
            return null;
        }
        finally {
            it.close();            
        }
    }
}
