/*
 * Output stream that discards every byte written to it.
 */
package lenz.htw.ai4g;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
	@Override
	public final void write(int b) {}
}
