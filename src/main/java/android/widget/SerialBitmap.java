/*
 * Wraps a Bitmap so Java serialization stores it as PNG bytes and rebuilds it on read by decoding
 * those bytes.
 */
package android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialBitmap
		implements Serializable
{
	private static final long serialVersionUID = 1L;

	private void writeObject(ObjectOutputStream out) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		this.bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		byte[] encBuffer = baos.toByteArray();
		out.write(encBuffer,0, encBuffer.length);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Every byte left in the stream up to the end of data is collected and decoded as one
		// image; if decoding fails, bitmap becomes null.
		while (true)
		{
			int nextByte = in.read();
			if (nextByte == -1) {
				break;
			}
			baos.write(nextByte);
		}
		byte[] encBuffer = baos.toByteArray();
		this.bitmap = BitmapFactory.decodeByteArray(encBuffer,0, encBuffer.length);
	}

	public Bitmap bitmap;

	public SerialBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

}
