/*
 * Wraps an Apache HTTP entity so that writing its body reports progress. writeTo puts the target
 * stream inside a counting filter, and every write through that filter passes the running byte
 * count and the entity's content length to the callback, on the writing thread.
 */
package com.welrovik.android.webservice;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class ProgressHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressCallback mProgressCallback;

    public ProgressHttpEntityWrapper(HttpEntity wrapped, ProgressCallback progressCallback) {
        super(wrapped);
        mProgressCallback = progressCallback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A stream that already counts is reused as it is, so nested wrappers don't count the same
        // bytes twice.
        wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ? out : new ProgressFilterOutputStream(out, mProgressCallback, getContentLength()));
    }

    private static class ProgressFilterOutputStream extends FilterOutputStream {

        private final ProgressCallback mProgressCallback;
        private long mTransferred;
        private long mTotalBytes;

        ProgressFilterOutputStream(OutputStream out, ProgressCallback progressCallback, long totalBytes) {
            super(out);
            mProgressCallback = progressCallback;
            mTransferred = 0;
            mTotalBytes = totalBytes;
        }

        /**
         * FilterOutputStream's own array write sends each byte through write(int); overriding it
         * writes the block at once and counts it once.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);

            mTransferred += length;
            mProgressCallback.progress(mTransferred, mTotalBytes);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);

            mTransferred++;
            mProgressCallback.progress(mTransferred, mTotalBytes);
        }
    }

    public interface ProgressCallback {

        void progress(long progress, long max);
    }
}
