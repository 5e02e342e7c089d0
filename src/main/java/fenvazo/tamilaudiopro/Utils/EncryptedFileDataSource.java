package fenvazo.tamilaudiopro.Utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class EncryptedFileDataSource implements DataSource {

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
  public long open(DataSpec dataSpec) throws FileDataSource.FileDataSourceException {
    try {
      RandomAccessFile asset = new RandomAccessFile(path, "r");
      long assetLength = asset.length();
      bytesRead = dataSpec.position;
      // When dataSpec.length is -1, the count is file length minus dataSpec.position: a 1,000-byte file
      // with position = 200 gives 800. The length is that of the encrypted file on disk.
      bytesRemaining = dataSpec.length == -1 ? assetLength
          - dataSpec.position : dataSpec.length;
      if (bytesRemaining < 0) {
        throw new EOFException();
      }
      return bytesRemaining;
    } catch (IOException e) {
      throw new FileDataSource.FileDataSourceException(e);
    }
  }

  @Override
  public int read( byte[] buffer, int offset, int readLength)
      throws FileDataSource.FileDataSourceException {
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
      throw new FileDataSource.FileDataSourceException(e);
    }
  }
}
