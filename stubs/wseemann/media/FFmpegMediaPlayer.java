// Stand-in for FFmpegMediaPlayer (wseemann.media, an FFmpeg-based player not served here): keeps the
// player state the JMate survey screen drives; there is no decoder on this machine, so prepareAsync
// reports an error to the error listener instead of preparing.
package wseemann.media;

import android.view.Surface;

import java.io.IOException;

public class FFmpegMediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared(FFmpegMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(FFmpegMediaPlayer mp, int what, int extra);
    }

    private OnPreparedListener _prepared;
    private OnErrorListener _error;
    private String _source;
    private Surface _surface;
    private boolean _playing;

    public void setOnPreparedListener(OnPreparedListener l) { _prepared = l; }

    public void setOnErrorListener(OnErrorListener l) { _error = l; }

    public void setDataSource(String path) throws IOException {
        if (path == null) throw new IOException("no data source");
        _source = path;
    }

    public void setSurface(Surface surface) { _surface = surface; }

    public void prepareAsync() {
        if (_source == null) throw new IllegalStateException("no data source");
        if (_error != null) _error.onError(this, MEDIA_ERROR_UNKNOWN, 0);
    }

    public void start() { _playing = _source != null; }

    public void pause() { _playing = false; }

    public void stop() { _playing = false; }

    public void reset() {
        _playing = false;
        _source = null;
    }

    public void release() {
        reset();
        _surface = null;
    }

    public boolean isPlaying() { return _playing; }
}
