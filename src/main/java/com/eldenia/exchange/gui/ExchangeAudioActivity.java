/*
 * Sends a file between two devices as sound and writes it back into the same file path on the
 * receiving side. Sending reads the whole file, turns it into one frame of 16-bit samples with
 * encode and plays it on a worker thread. Receiving records quarter-second blocks on a worker
 * thread and feeds them to a Decoder until it returns the data, which receiveFinished writes over
 * the archive file. Both threads stop early once closeActivity sets _canceled. The receive side
 * first asks for the microphone permission when it is not yet granted.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldenia.exchange.R;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Exchange channel through sound: the sender plays the archive as a two-tone (FSK) signal from
 * the speaker, the receiver records it with the microphone and decodes it. A frame is a preamble
 * of alternating bits, two sync bytes, the length, the data and its CRC32, each byte sent low bit
 * first, 32 samples per bit at 44100 Hz (2756 Hz for 0, 5512 Hz for 1). The wizard limits the
 * archive to 50 KB. Extras as for the other channels: Direction, File, ObjectType.
 */
public class ExchangeAudioActivity extends JavadActivity {

    /**
     * Used for both AudioTrack playback and AudioRecord capture; the decoder's bit windows only
     * line up when both sides use the same rate.
     */
    public static final int SAMPLE_RATE = 44100;
    /**
     * Each bit window holds whole cycles of either tone: 2 cycles in 32 samples is 44100 * 2 / 32
     * = 2756.25 Hz, and 4 cycles is 5512.5 Hz.
     */
    public static final int SAMPLES_PER_BIT = 32;
    /**
     * The decoder needs at least 17 bit windows of this preamble after the signal starts to pick
     * the bit timing in findOffset.
     */
    public static final int PREAMBLE_BITS = 64;
    /**
     * Sent low byte first, each byte low bit first; Decoder.bit shifts received bits into the top
     * of a 16-bit register, so after those 16 bits the register holds exactly this value.
     */
    public static final int SYNC = 0xD42D;

    public File _zipArchieve;
    public String _objectType;
    public Thread _thread;
    /**
     * Set by closeActivity and polled by the worker loops of both directions.
     */
    public boolean _canceled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_network);
        // This layout's device list and its caption are hidden, since sound has no peer to pick.
        findViewById(R.id.textSelectDevice).setVisibility(View.GONE);
        findViewById(R.id.listDevices).setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("File"))
            _zipArchieve = new File(intent.getStringExtra("File"));
        if (intent.hasExtra("ObjectType"))
            _objectType = intent.getStringExtra("ObjectType");

        // A Direction other than Send or Receive starts nothing.
        String direction = intent.getStringExtra("Direction");
        if ("Send".equals(direction))
            startSend();
        else if ("Receive".equals(direction)) {
            // Request code 102 is matched in onRequestPermissionsResult, which starts the receiver
            // once recording is granted.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                startReceive();
            else
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked, since only RECORD_AUDIO is requested; an empty result
        // counts as a denial.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startReceive();
        else
            info(__("Permission denied to record audio"));
    }

    /**
     * Posts the text to the UI thread, so the worker threads can call it.
     */
    public void info(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.textInfo)).setText(text);
            }
        });
    }

    public void startSend() {
        final byte[] data;
        try {
            // The whole archive is held in memory; on a read failure the error is shown, nothing
            // is played and the activity stays open.
            data = readFile(_zipArchieve);
        } catch (IOException e) {
            info(e.getLocalizedMessage());
            return;
        }
        final short[] signal = encode(data);
        // Duration is whole seconds by integer division: a 100-byte file gives a 110-byte frame,
        // 64 + 880 = 944 bits, 944 * 32 + 2 * 4410 = 39028 samples, shown as 0 s.
        info(String.format(__("Sending %1$s, %2$d s"), FileTimeAndSizeConversion.formatSizeString(data.length), signal.length / SAMPLE_RATE));
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stream mode with four times the minimum buffer; write blocks until the samples
                // fit, so the loop below is paced by playback.
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT) * 4, AudioTrack.MODE_STREAM);
                track.play();
                // Half a second (22050 samples) per write, so cancellation is checked between
                // chunks; for 39028 samples the first chunk reports 100 * 22050 / 39028 = 56% and
                // the second, clipped to 16978 samples, 100%.
                int chunk = SAMPLE_RATE / 2;
                for (int pos = 0; pos < signal.length && !_canceled; pos += chunk) {
                    track.write(signal, pos, Math.min(chunk, signal.length - pos));
                    info(String.format(__("Sent %d%%"), (int) (100L * Math.min(signal.length, pos + chunk) / signal.length)));
                }
                track.stop();
                track.release();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled send returns RESULT_CANCELED; otherwise RESULT_OK with no
                        // extras.
                        setResult(_canceled ? RESULT_CANCELED : RESULT_OK);
                        finish();
                    }
                });
            }
        });
        _thread.start();
    }

    public void startReceive() {
        info(__("Listening..."));
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is at least SAMPLE_RATE bytes, half a second of 16-bit mono.
                int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE);
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // Without a usable microphone the thread ends with a message and the activity
                // stays open.
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    info(__("Microphone is not available"));
                    return;
                }
                Decoder decoder = new Decoder();
                // Reads 11025 samples, a quarter second, per pass.
                short[] buffer = new short[SAMPLE_RATE / 4];
                byte[] data = null;
                record.startRecording();
                while (!_canceled && data == null) {
                    int n = record.read(buffer, 0, buffer.length);
                    // A negative read is an error code; the loop stops and nothing is written.
                    if (n < 0)
                        break;
                    data = decoder.add(buffer, n);
                    // Shown only once the length header is in; the first 4 bytes after sync are
                    // that header, so size - 4 counts the data bytes.
                    if (decoder._length > 0)
                        info(String.format(__("Loaded %1$d of %2$d bytes"), Math.max(0, decoder._bytes.size() - 4), decoder._length));
                }
                record.stop();
                record.release();
                // A cancelled or failed receive writes nothing and sets no result.
                if (data != null)
                    receiveFinished(data);
            }
        });
        _thread.start();
    }

    public void receiveFinished(byte[] data) {
        try {
            // Overwrites the file named by the File extra; on failure the error is shown and the
            // activity stays open.
            FileOutputStream out = new FileOutputStream(_zipArchieve, false);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            info(e.getLocalizedMessage());
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands back the same File path and the ObjectType from the starting intent.
                Intent intent = new Intent();
                intent.putExtra("File", _zipArchieve.getPath());
                intent.putExtra("ObjectType", _objectType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void closeActivity() {
        // Only raises the flag; the worker loops see it on their next pass.
        _canceled = true;
    }

    public static byte[] readFile(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * The signal of one frame carrying data, with 0.1 s of silence before and after.
     */
    public static short[] encode(byte[] data) {
        // Frame layout: 2 sync bytes, a 4-byte little-endian length, the data, then the CRC32 of
        // the data only, cast to int like the receiver's own CRC.
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(SYNC & 0xFF);
        frame.write(SYNC >> 8);
        writeInt(frame, data.length);
        frame.write(data, 0, data.length);
        writeInt(frame, (int) crc.getValue());
        byte[] bytes = frame.toByteArray();

        // 4410 samples of zeros stay at each end, since the new array is zeroed and pos begins
        // after the leading silence.
        int silence = SAMPLE_RATE / 10;
        int bits = PREAMBLE_BITS + bytes.length * 8;
        short[] signal = new short[silence * 2 + bits * SAMPLES_PER_BIT];
        int pos = silence;
        // The preamble alternates 1, 0, 1, 0, starting with a one, so the tone changes at every
        // bit boundary.
        for (int i = 0; i < PREAMBLE_BITS; i++)
            pos = tone(signal, pos, (i & 1) == 0);
        for (byte b : bytes)
            for (int i = 0; i < 8; i++)
                pos = tone(signal, pos, ((b >> i) & 1) != 0);
        return signal;
    }

    public static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++)
            out.write((v >> (8 * i)) & 0xFF);
    }

    public static int tone(short[] signal, int pos, boolean one) {
        // Amplitude 12000 fits in a short and stays above the decoder's RMS threshold of 1000.
        int k = one ? 4 : 2;
        for (int i = 0; i < SAMPLES_PER_BIT; i++)
            signal[pos + i] = (short) (12000 * Math.sin(2 * Math.PI * k * i / SAMPLES_PER_BIT));
        return pos + SAMPLES_PER_BIT;
    }

    /**
     * Energy of the tone of k cycles per bit in the bit window starting at pos.
     */
    public static double energy(short[] s, int pos, int k) {
        // Correlates the window with a cosine and a sine of k cycles, one DFT bin, so the phase of
        // the received tone does not matter.
        double re = 0, im = 0;
        for (int i = 0; i < SAMPLES_PER_BIT; i++) {
            double a = 2 * Math.PI * k * i / SAMPLES_PER_BIT;
            re += s[pos + i] * Math.cos(a);
            im += s[pos + i] * Math.sin(a);
        }
        return re * re + im * im;
    }

    /**
     * Decodes recorded samples as they come. The bit timing is taken from the preamble: of the 32
     * sample offsets after the signal starts, the one where the two tones differ most.
     */
    public static class Decoder {
        /**
         * Holds the samples not decoded yet, starting at index 0 after each add.
         */
        public short[] _samples = new short[SAMPLE_RATE];
        public int _count;
        /**
         * Start of the next bit window in _samples, or -1 while the bit timing is unknown.
         */
        public int _offset = -1;
        /**
         * The last 16 bits seen before sync, newest in bit 15.
         */
        public int _register;
        public boolean _synced;
        /**
         * Set by reset when a frame fails its length or CRC check, so add stops decoding and
         * searches for the timing again.
         */
        public boolean _lost;
        public int _bitIndex;
        public int _byte;
        /**
         * Data length from the frame header, -1 until the first 4 bytes after sync are in.
         */
        public int _length = -1;
        public ByteArrayOutputStream _bytes = new ByteArrayOutputStream();

        public byte[] add(short[] buffer, int n) {
            // Doubles the capacity, or more if one block needs it, copying only the _count samples
            // in use.
            if (_count + n > _samples.length) {
                short[] s = new short[Math.max(_samples.length * 2, _count + n)];
                System.arraycopy(_samples, 0, s, 0, _count);
                _samples = s;
            }
            System.arraycopy(buffer, 0, _samples, _count, n);
            _count += n;

            // Nothing is decoded until a loud enough signal and 17 bit windows of it have arrived.
            if (_offset < 0 && !findOffset())
                return null;

            byte[] result = null;
            _lost = false;
            // Only whole bit windows are decoded; a partial window waits for the next block.
            while (result == null && !_lost && _offset + SAMPLES_PER_BIT <= _count) {
                boolean bit = energy(_samples, _offset, 4) > energy(_samples, _offset, 2);
                _offset += SAMPLES_PER_BIT;
                result = bit(bit);
            }
            // keep only the samples not decoded yet; after a broken frame the timing is found anew
            System.arraycopy(_samples, _offset, _samples, 0, _count - _offset);
            // For example, with _count 11025 and _offset ending at 11008, the 17 leftover samples
            // move to the front and start the next window.
            _count -= _offset;
            _offset = _lost ? -1 : 0;
            return result;
        }

        public boolean findOffset() {
            int start = -1;
            // Scans in steps of 32 samples for the first window whose mean square exceeds
            // 1,000,000, that is an RMS above 1000.
            for (int p = 0; p + SAMPLES_PER_BIT <= _count; p += SAMPLES_PER_BIT) {
                double sum = 0;
                for (int i = 0; i < SAMPLES_PER_BIT; i++)
                    sum += (double) _samples[p + i] * _samples[p + i];
                if (sum / SAMPLES_PER_BIT > 1000.0 * 1000.0) {
                    start = p;
                    break;
                }
            }
            if (start < 0) {
                // With no loud window, the buffered samples are dropped, so silence does not pile
                // up.
                _count = 0;
                return false;
            }
            int probeBits = 16;
            // The last offset tried is start + 31, and 16 windows are probed from it, so 17
            // windows past start must be buffered; otherwise the samples are kept until more
            // arrive.
            if (start + (probeBits + 1) * SAMPLES_PER_BIT > _count)
                return false;
            double best = -1;
            for (int o = start; o < start + SAMPLES_PER_BIT; o++) {
                // Sums the normalized difference of the two tone energies over 16 bits; the +1
                // keeps the division defined on silent windows, and strict > keeps the earliest
                // offset on ties.
                double contrast = 0;
                for (int b = 0; b < probeBits; b++) {
                    double e1 = energy(_samples, o + b * SAMPLES_PER_BIT, 4);
                    double e0 = energy(_samples, o + b * SAMPLES_PER_BIT, 2);
                    contrast += Math.abs(e1 - e0) / (e1 + e0 + 1);
                }
                if (contrast > best) {
                    best = contrast;
                    _offset = o;
                }
            }
            return true;
        }

        /**
         * Takes one bit; returns the data once a whole frame with a matching CRC is in.
         */
        public byte[] bit(boolean bit) {
            if (!_synced) {
                // Shifts right and puts the new bit at bit 15; after both sync bytes the first bit
                // sent has moved down to bit 0, so the value equals SYNC.
                _register = (_register >>> 1) | (bit ? 0x8000 : 0);
                if (_register == SYNC) {
                    _synced = true;
                    _bitIndex = 0;
                    _byte = 0;
                }
                return null;
            }
            // Collects a byte low bit first.
            if (bit)
                _byte |= 1 << _bitIndex;
            if (++_bitIndex < 8)
                return null;
            _bytes.write(_byte);
            _bitIndex = 0;
            _byte = 0;

            byte[] b = _bytes.toByteArray();
            // The fourth byte completes the length; a negative length or one over 10 MB drops sync
            // and forces a new timing search.
            if (b.length == 4) {
                _length = readInt(b, 0);
                if (_length < 0 || _length > 10 * 1024 * 1024)
                    reset();
            } else if (_length >= 0 && b.length == 4 + _length + 4) {
                CRC32 crc = new CRC32();
                crc.update(b, 4, _length);
                byte[] data = new byte[_length];
                System.arraycopy(b, 4, data, 0, _length);
                if ((int) crc.getValue() == readInt(b, 4 + _length))
                    return data;
                reset();
            }
            return null;
        }

        public void reset() {
            _synced = false;
            _register = 0;
            _length = -1;
            _bytes.reset();
            // Also marks the timing as lost, so add calls findOffset before decoding again.
            _lost = true;
        }

        public static int readInt(byte[] b, int pos) {
            // Little-endian, matching writeInt.
            return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
        }
    }
}
