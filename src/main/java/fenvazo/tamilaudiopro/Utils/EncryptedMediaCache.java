/*
 * Keeps one shared cipher setup that encrypts downloaded songs to disk, decrypts them back as
 * streams, and saves each song's cover image before recording the song. init must run first: it
 * builds the key chain, the cipher, the entity named by its module and the DownloadTracker, which
 * the stream, overhead, save and image methods read. saveEncrypted writes with a fixed
 * "mp3download" entity, while openDecryptedStream and cipherOverhead use init's entity, so the two
 * match only when init was given "mp3download".
 */
package fenvazo.tamilaudiopro.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.keychain.KeyChain;
import com.odia.djremix.R;

import app.model.Song;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okio.BufferedSource;

public class EncryptedMediaCache {

	private static EncryptedMediaCache instance;

	/**
	 * Null until init runs; a caller can test it to see whether init is still needed.
	 */
	public Crypto crypto;
	public KeyChain keyChain;


	private Context context;
	/**
	 * Receives each song saved by saveEncrypted, once its image download has finished or failed.
	 */
	private DownloadTracker store;
	private Entity entity;

	private EncryptedMediaCache(){


	}

	public static EncryptedMediaCache getInstance(){
		if (instance == null) {
			instance = new EncryptedMediaCache();
		}
		return instance;
	}

	public InputStream openDecryptedStream(String path) throws CryptoInitializationException, IOException {
		System.currentTimeMillis();
		InputStream is = new FileInputStream(path);
		// The returned stream decrypts from the file's first byte, so a caller wanting a later
		// position has to skip forward through it.
		return crypto.getCipherInputStream(is, entity);
	}

	/**
	 * The bytes the cipher adds around what it encrypts (header and tag): the size of an empty
	 * stream once encrypted.
	 */
	public int cipherOverhead() throws CryptoInitializationException, IOException {
		ByteArrayOutputStream empty = new ByteArrayOutputStream();
		crypto.getCipherOutputStream(empty, entity).close();
		return empty.size();
	}

	public String insertSuffixBeforeExtension(File f, String suffix) {
		String absolutePath = f.getAbsolutePath();

		// Example: "/music/song.mp3" with suffix "" gives "/music/song"; the extension text is
		// dropped rather than kept after the suffix.
		int extensionIndex = absolutePath.lastIndexOf('.');
		if (extensionIndex > 0) {
			String ext = absolutePath.substring(extensionIndex);
			String upToExtension = absolutePath.substring(0, extensionIndex);
			return upToExtension + suffix;
		} else {
			return absolutePath + suffix;
		}
	}

	public void init(Context context, String module){
		this.context = context;
		keyChain = new SharedPrefsBackedKeyChain(context,
				CryptoConfig.KEY_256);
		crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
		entity = new Entity(module);

		store = new DownloadTracker(context);
	}

	/**
	 * Throws when the song cannot be saved (a read or write error, or a call before init); the song is then
	 * not recorded.
	 */
	public void saveEncrypted(String cacheFile, BufferedSource source, Song song) throws IOException {
		try {
			System.currentTimeMillis();
			// Adding ".mp3" then cutting at the last dot gives back cacheFile's absolute path:
			// "/x/song" becomes "/x/song.mp3", then "/x/song", and songName is "song".
			final File f = new File(insertSuffixBeforeExtension(new File(cacheFile + ".mp3"), ""));
			final String songName = f.getName().replace(".mp3","");
			song.setFileName(songName);
			// Without an available cipher nothing is written or recorded, though the song already
			// carries its file name.
			if (!crypto.isAvailable()) {
				return;
			}

			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(f));
			// Closing this outer stream in the finally block also closes the file stream under it
			// and completes the encrypted output.
			outputStream = crypto.getCipherOutputStream(outputStream, Entity.create("mp3download"));

			InputStream in = source.inputStream();
			byte[] buffer = new byte[2048];
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, n);
				}
			} finally {
				in.close();
				outputStream.close();
				source.close();
			}


			// The cover download runs off the main thread and onPostExecute runs on the main
			// thread, so the song is recorded only after its file is written and the image attempt
			// ends.
			new AsyncTask<String, String, String>() {

				String downloadResult;

				@Override
				protected String doInBackground(String... strings) {

					downloadResult = downloadImage(song.getImage(), songName);
					// downloadImage reports failure as "0"; any other result is the saved image's
					// uri.
					if (!downloadResult.equals("0")) {
						return "1";
					} else {
						return "0";
					}
				}

				@Override
				protected void onPostExecute(String res) {
					super.onPostExecute(res);
					if (res.equals("1")) {
						song.setImagePath(downloadResult);
					} else {
						downloadResult = "null";
						song.setImagePath("null");
					}
					// Image and thumbnail paths get the same value: the saved uri, or "null" when
					// the download failed.
					song.setThumbPath(downloadResult);
					song.setFileName(songName);
					store.addSong(song);
				}

			}.execute();

		} catch (CryptoInitializationException e) {
			throw new IOException(e);
		}
	}


	/**
	 * Returns the saved JPEG's file uri (which Picasso loads), or "0" on any IOException or content that is
	 * not an image. An empty url becomes "null", which new URL rejects, so that case also returns "0".
	 */
	public String downloadImage(String url, String songName) {
		try {
			if (url != null && url.equals(""))
				url = "null";
			URL whatsappImageurl = new URL(url);
			InputStream inputStream;
			// The connection class follows the scheme of the image url.
			if (whatsappImageurl.getProtocol().equals("https")) {
				HttpsURLConnection urlConnection = (HttpsURLConnection) whatsappImageurl.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				inputStream = urlConnection.getInputStream();
			} else {
				HttpURLConnection urlConnection = (HttpURLConnection) whatsappImageurl.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				inputStream = urlConnection.getInputStream();

			}
			Bitmap bm = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			if (bm == null) {
				return "0";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The image is re-encoded as JPEG at quality 80 in memory before anything is written.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
			File wallpaperDirectory = new File(
					android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.app_name) + File.separator + "/tempim/");
			// have the object build the directory structure, if needed.
			if (!wallpaperDirectory.exists()) {
				wallpaperDirectory.mkdirs();
			}
			// The file takes the song name with no extension; saving the same name again
			// overwrites the earlier image.
			File f = new File(wallpaperDirectory, songName);
			f.createNewFile();
			//write the bytes in file
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
			}
			return Uri.fromFile(f).toString();

		} catch (IOException e) {
			return "0";
		}
	}

}
