package com.eldenia.fileparcer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Reads the metadata of a GREIS (JPS) raw log. The file is a run of messages: two id characters, three
 * hex digits of body length, the body. Used: "RD" receiver date (year u2, month u1, day u1), "~~" time
 * of day (u4 ms), "PG" geodetic position (lat, lon rad f8, height m f8), "SI" satellite indices of an
 * epoch, "RE" replies ("%RCVID%id" gives the receiver id). Other messages are skipped; bytes that do not
 * start a message are passed over one at a time.
 */
public class JPSFileParser
{
	/** Only the start of a long log is read for its metadata. */
	private static final long MAX_BYTES = 4 * 1024 * 1024;

	private final String _path;

	public JPSFileParser(String path)
	{
		_path = path;
	}

	/**
	 * Never null: a file that can't be read gives a FileMeta with just its name.
	 */
	public FileMeta getMatadata()
	{
		File file = new File(_path);
		FileMeta meta = new FileMeta();
		meta.fileName = file.getName();
		meta.fullName = file;

		boolean havePosition = false;
		boolean haveTime = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			byte[] head = new byte[5];
			long read = 0;
			int b0 = is.read();
			while (b0 != -1 && read < MAX_BYTES) {
				read++;
				is.mark(5);
				int n = readFully(is, head, 1, 4);
				head[0] = (byte) b0;
				int len = n == 4 ? messageLength(head) : -1;
				if (len < 0) {
					is.reset();
					b0 = is.read();
					continue;
				}
				byte[] body = new byte[len];
				if (readFully(is, body, 0, len) != len)
					break;
				read += 4 + len;
				String id = new String(head, 0, 2, "US-ASCII");
				ByteBuffer bb = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
				if (id.equals("RD") && len >= 5 && meta.date_year == 0) {
					meta.date_year = bb.getShort(0) & 0xffff;
					meta.date_month = body[2] & 0xff;
					meta.date_day = body[3] & 0xff;
				} else if (id.equals("~~") && len >= 5 && !haveTime) {
					long tod = (bb.getInt(0) & 0xffffffffL) / 1000;
					meta.time = String.format(Locale.US, "%02d:%02d:%02d", tod / 3600, (tod / 60) % 60, tod % 60);
					haveTime = true;
				} else if (id.equals("PG") && len >= 25 && !havePosition) {
					meta.latitude = Math.toDegrees(bb.getDouble(0));
					meta.longitude = Math.toDegrees(bb.getDouble(8));
					meta.altitude = bb.getDouble(16);
					havePosition = true;
				} else if (id.equals("SI") && len >= 2) {
					countSatellites(meta, body, len - 1);
				} else if (id.equals("RE") && meta.receiver_id == null) {
					String text = new String(body, "US-ASCII");
					int k = text.indexOf("%RCVID%");
					if (k >= 0)
						meta.receiver_id = text.substring(k + 7).trim();
				}
				b0 = is.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return meta;
	}

	/**
	 * Keeps, per system, the largest count of one epoch. USI ranges: GPS 1-37, GLONASS 38-70,
	 * Galileo 71-119, SBAS 120-142.
	 */
	private static void countSatellites(FileMeta meta, byte[] body, int n)
	{
		int gps = 0, glo = 0, gal = 0, sbas = 0;
		for (int i = 0; i < n; i++) {
			int usi = body[i] & 0xff;
			if (usi >= 1 && usi <= 37)
				gps++;
			else if (usi <= 70)
				glo++;
			else if (usi <= 119)
				gal++;
			else if (usi <= 142)
				sbas++;
		}
		meta.number_of_GPS = Math.max(meta.number_of_GPS, gps);
		meta.number_of_GLONASS = Math.max(meta.number_of_GLONASS, glo);
		meta.number_of_GAL = Math.max(meta.number_of_GAL, gal);
		meta.number_of_SBAS = Math.max(meta.number_of_SBAS, sbas);
	}

	/**
	 * Body length of a message head (2 id characters in '0'..'~', 3 upper-case hex digits), or -1.
	 */
	private static int messageLength(byte[] head)
	{
		for (int i = 0; i < 2; i++) {
			if (head[i] < '0' || head[i] > '~')
				return -1;
		}
		int len = 0;
		for (int i = 2; i < 5; i++) {
			int c = head[i];
			int d = (c >= '0' && c <= '9') ? c - '0' : (c >= 'A' && c <= 'F') ? c - 'A' + 10 : -1;
			if (d < 0)
				return -1;
			len = len * 16 + d;
		}
		return len;
	}

	private static int readFully(InputStream is, byte[] buf, int off, int len) throws IOException
	{
		int total = 0;
		while (total < len) {
			int r = is.read(buf, off + total, len - total);
			if (r == -1)
				break;
			total += r;
		}
		return total;
	}
}
