/*
 * Wraps an input stream and XORs each byte read with a keystream byte drawn from a 256-byte
 * permutation, so one class both encrypts and decrypts. init seeds the permutation from the key
 * followed by the initial vector and can drop a number of keystream bytes before reading starts.
 * read, skip, mark and reset keep the state and its two indices in step with the wrapped stream's
 * position.
 */
package com.cydezo.util.arcfour;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ARCFOURIStream extends InputStream {

			protected static final int ENGINE_STATE_SIZE = 256;

			private InputStream input_ = null;
			private byte[] state_ = null;
			private byte[] key_ = null;
			private byte[] initialVector_ = null;
			private int x_ = 0;
			private int y_ = 0;
			private byte[] markState_ = null;
			private int markX_ = 0;
			private int markY_ = 0;

			/**
			 * The vector is filled from a time-seeded Random, so a reader that must reverse this
			 * stream needs it from getInitialVector; an ivSize of 0 leaves only the key as seed.
			 */
			public ARCFOURIStream(InputStream input, byte[] key, int ivSize, int discard) {
							Random generator = new Random(System.currentTimeMillis());

							initialVector_ = new byte[ivSize];
							generator.nextBytes(initialVector_);

							input_ = input;
							key_ = key;
							init(discard);
			}

			public ARCFOURIStream(InputStream input, byte[] key, byte[] initialVector, int discard) {
							input_ = input;
							key_ = key;
							initialVector_ = initialVector;

							init(discard);
			}

			/**
			 * A 16-byte key with an empty vector gives a 16-byte seed, reused cyclically over the
			 * 256 swap steps; if key and vector are both empty the modulo on p divides by zero.
			 */
			protected void init(int discard) {
							byte[] realKey = new byte[key_.length + initialVector_.length];
							System.arraycopy(key_, 0, realKey, 0, key_.length);
							System.arraycopy(initialVector_, 0, realKey, key_.length,
																													 initialVector_.length);

							int i = 0;
							int p = 0;
							int q = 0;

							// Initialise the state
							state_ = new byte[ENGINE_STATE_SIZE];

							for (i = 0; i < state_.length; i++) {
											state_[i] = (byte) i;
							}

							// Randomise the state
							for (i = 0; i < ENGINE_STATE_SIZE; i++) {
											q = ((realKey[p] & 0xff) + (int) state_[i] + q) & 0xff;
											byte tmp = state_[i];
											state_[i] = state_[q];
											state_[q] = tmp;
											p = (p + 1) % realKey.length;
							}

							// Discard the first bytes
							for (i = 0; i < discard; i++) {
											// Only advances the state and indices; the output byte
											// is thrown away.
											doARCFOUR(i);
							}
			}

			/**
			 * Masking with 0xff keeps every index in 0..255 although the state bytes are signed.
			 */
			protected final int doARCFOUR(int in) {
							x_ = (x_ + 1) & 0xff;
							y_ = ((int) state_[x_] + (int) y_) & 0xff;

							byte temp = state_[x_];
							state_[x_] = state_[y_];
							state_[y_] = temp;

							int xyz = (in ^ (int) state_[((int) state_[x_] + (int) state_[y_]) & 0xff]) & 0xff;

							return xyz;
			}

			@Override
			public int read() throws IOException {
							if (input_ == null) {
											throw new IOException("Underlying stream not initialized");
							}

							if (state_ == null) {
											throw new IOException("Not initialized properly.");
							}

							// Get one byte
							int t = input_.read();

							// End of stream returns without advancing the keystream.
							if (t == -1)
											return -1;

							return doARCFOUR(t);
			}

			@Override
			public int available() throws IOException {
							return input_.available();
			}

			@Override
			public void close() throws IOException {
							input_.close();
			}

			@Override
			public synchronized void mark(int readlimit) {
							input_.mark(readlimit);
							// A copy is kept so reset can rewind the keystream together with the
							// wrapped stream.
							markState_ = state_.clone();
							markX_ = x_;
							markY_ = y_;
			}

			@Override
			public boolean markSupported() {
							return input_.markSupported();
			}

			@Override
			public synchronized void reset() throws IOException {
							input_.reset();
							// With no earlier mark, only the wrapped stream rewinds.
							if (markState_ != null) {
											state_ = markState_.clone();
											x_ = markX_;
											y_ = markY_;
							}
			}

			@Override
			public long skip(long n) throws IOException {
							long skipped = input_.skip(n);
							// One keystream step per byte actually skipped keeps later reads
							// aligned.
							for (long i = 0; i < skipped; i++) {
											doARCFOUR(0);
							}
							return skipped;
			}

			public byte[] getInitialVector() {
							return initialVector_;
			}

			public InputStream getInput() {
							return input_;
			}

			public byte[] getKey() {
							return key_;
			}
}
