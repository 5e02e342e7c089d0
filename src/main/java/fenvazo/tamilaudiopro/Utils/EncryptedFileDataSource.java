package fenvazo.tamilaudiopro.Utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.facebook.crypto.exception.CryptoInitializationException;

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
      // On failure, stream stays null; open tries again and reports the error.
      stream = store.openDecryptedStream(path);
    }catch(Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void close() {
    // The decrypted stream is read once; open decrypts the file again after a close.
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    stream = null;
  }

  @Override
  public Uri getUri() {
    return null;
  }

  @Override
  public long open(DataSpec dataSpec) throws FileDataSource.FileDataSourceException {
    try {
      RandomAccessFile asset = new RandomAccessFile(path, "r");
      // The file holds the cipher's header and tag around the audio, which is that much shorter.
      long assetLength = asset.length() - EncryptedMediaCache.getInstance().cipherOverhead();
      asset.close();
      if (stream == null) {
        stream = EncryptedMediaCache.getInstance().openDecryptedStream(path);
      }
      bytesRead = dataSpec.position;
      // When dataSpec.length is -1, the count is the audio's length minus dataSpec.position: 1,000 bytes
      // of audio with position = 200 gives 800.
      bytesRemaining = dataSpec.length == -1 ? assetLength
          - dataSpec.position : dataSpec.length;
      if (bytesRemaining < 0) {
        throw new EOFException();
      }
      // The stream decrypts from the start of the audio: pass over the bytes before position.
      for (long toSkip = dataSpec.position; toSkip > 0; ) {
        long skipped = stream.skip(toSkip);
        if (skipped <= 0) {
          throw new EOFException();
        }
        toSkip -= skipped;
      }
      return bytesRemaining;
    } catch (IOException e) {
      throw new FileDataSource.FileDataSourceException(e);
    } catch (CryptoInitializationException e) {
      throw new FileDataSource.FileDataSourceException(new IOException(e));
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
      // -1 is the end of the audio.
      if (read > 0) {
        bytesRead += read;
        bytesRemaining -= read;
      }
      return read;
    } catch (IOException e) {
      throw new FileDataSource.FileDataSourceException(e);
    }
  }
}
