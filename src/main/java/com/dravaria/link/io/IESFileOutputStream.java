package com.dravaria.link.io;

import com.dravaria.link.IESException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes plaintext into a sandbox file, replacing its content like {@link FileOutputStream}.
 * The bytes go to IESFile's temporary plaintext file; {@link #close()} encrypts it into the
 * sandbox file and deletes the temporary file.
 */
public final class IESFileOutputStream extends OutputStream {

    private final IESFile file;
    private FileOutputStream out;

    /**
     * Creates the sandbox file and its header when missing and checks the header.
     *
     * @throws IESException see IESFile (e.g. 9503, 9504, 9505, 9502)
     */
    public IESFileOutputStream(IESFile file) throws IOException, IESException {
        if (file == null) {
            throw new IESException(9501);
        }
        this.file = file;
        File plain = file.prepareCipherFile();
        try {
            this.out = new FileOutputStream(plain);
        } catch (IOException e) {
            file.deleteCipherFile();
            throw e;
        }
    }

    @Override
    public void write(int b) throws IOException {
        stream().write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        stream().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream().write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        stream().flush();
    }

    /** Closes the stream and encrypts what was written into the sandbox file. */
    @Override
    public void close() throws IOException {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } finally {
            out = null;
            file.restoreFromCipher();
        }
    }

    private FileOutputStream stream() throws IOException {
        if (out == null) {
            throw new IOException("stream closed");
        }
        return out;
    }
}
