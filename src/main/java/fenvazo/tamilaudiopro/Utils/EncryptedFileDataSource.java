package fenvazo.tamilaudiopro.Utils;

import android.content.Context;
import android.net.Uri;

import c.e.b.b.o0.p;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class EncryptedFileDataSource implements c.e.b.b.o0.g_2 {

  private long bytesRemaining;
  private String path;
  private long bytesRead;
  private InputStream stream;

  /**
   * Instantiate with the path of an enc file
   * @param path
   */
  public EncryptedFileDataSource(Context context, String path) {
    this.path = path;
    this.bytesRead = 0;

    EncryptedMediaCache store = EncryptedMediaCache.getInstance();
    if(store.crypto == null) {
      // Initializes the shared cache with the entity saveEncrypted writes with, but only if
      // nothing has initialized it yet.
      store.init(context, "mp3download");
    }
    try {
      // On failure, stream stays null and the error is only printed.
      stream = store.openDecryptedStream(path);
    }catch(Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void close() {
  }

  @Override
  public Uri getUri() {
    return null;
  }

  @Override
  public long a(c.e.b.b.o0.i_2 dataSpec) throws p.a_2 {
    try {
      RandomAccessFile asset = new RandomAccessFile(path, "r");
      long assetLength = asset.length();
      bytesRead = dataSpec.d;
      // When dataSpec.e is -1, the count is file length minus dataSpec.d: a 1,000-byte file with d
      // = 200 gives 800. The length is that of the encrypted file on disk.
      bytesRemaining = dataSpec.e == -1 ? assetLength
          - dataSpec.d : dataSpec.e;
      if (bytesRemaining < 0) {
        throw new EOFException();
      }
      return bytesRemaining;
    } catch (IOException e) {
      throw new p.a_2(e);
    }
  }

  @Override
  public int read( byte[] buffer, int offset, int readLength)
      throws p.a_2 {
    // A zero count ends the stream at once.
    if (bytesRemaining == 0) {
      return -1;
    }
    try {
      // A single read never asks for more than bytesRemaining bytes.
      int read = stream.read( buffer, offset, (int) Math.min(bytesRemaining, readLength));
      bytesRead += read;
      return read;
    } catch (IOException e) {
      throw new p.a_2(e);
    }
  }
}
