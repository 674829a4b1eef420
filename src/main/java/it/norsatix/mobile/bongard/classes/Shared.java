package it.norsatix.mobile.bongard.classes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import it.norsatix.mobile.bongard._CONFIG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Helpers shared by the activities: network state, stream and file copies, assets and NFC tags.
 */
public class Shared {

	/**
	 * True when the connectivity service has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Reads the whole stream as UTF-8 text. The caller closes the stream.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		copy(is, buffer);
		return buffer.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] data = new byte[4096];
		int count;
		while ((count = in.read(data)) != -1) {
			out.write(data, 0, count);
		}
	}

	/**
	 * Copies the bytes of src into dst, replacing dst.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The text of the named asset, or "" when it cannot be read.
	 */
	public static String ReadFromfile(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return convertStreamToString(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("BONGARD", "ReadFromfile " + fileName + ": " + e.getMessage());
			return "";
		}
	}

	/**
	 * Reads the first NDEF text record of a discovered tag and broadcasts its text as
	 * _CONFIG.K_SENSOR_DISPATCH with the extra "textreceived". Intents without one are ignored.
	 */
	public static void handleIntent(Intent intent, Context context) {
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null) {
			return;
		}
		for (Parcelable message : messages) {
			for (NdefRecord record : ((NdefMessage) message).getRecords()) {
				if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
					// Text record payload: status byte (bit 7 UTF-16, bits 0-5 language length), the
					// language code, then the text.
					byte[] payload = record.getPayload();
					Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
					int languageLength = payload[0] & 0x3F;
					String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
					Intent dispatch = new Intent(_CONFIG.K_SENSOR_DISPATCH);
					dispatch.putExtra("textreceived", text);
					context.sendBroadcast(dispatch);
					return;
				}
			}
		}
	}
}
