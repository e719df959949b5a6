// Stand-in for the Wear OS data layer (Google Play services on the phone and a paired watch, which
// these machines lack): message and capability clients that keep every message the app sends to a
// node and hand messages "from the watch" to the listeners the app added. The watch screens run in
// the same JVM: the watch side's clients (_watchMessages, _watchCapabilities) find the phone node and
// carry each side's messages to the other side's listeners, on the main thread as the data layer
// does. Tests route Wearable.getMessageClient / getCapabilityClient to it.
package com.eldenia.standin;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WearableStandIn {

    /** A message sent by the app: target node, path and payload. */
    public static class Sent {
        public final String _nodeId;
        public final String _path;
        public final byte[] _data;

        Sent(String nodeId, String path, byte[] data) {
            _nodeId = nodeId;
            _path = path;
            _data = data;
        }

        public String text() {
            return _data == null ? null : new String(_data);
        }
    }

    public final List<Sent> _sent = new ArrayList<>();
    public final List<MessageClient.OnMessageReceivedListener> _listeners = new ArrayList<>();
    public final List<MessageClient.OnMessageReceivedListener> _watchListeners = new ArrayList<>();
    /** The phone's node id as the watch side sees it. */
    public static final String PHONE_NODE = "phone";
    /** Watches in reach, by node id; each offers every capability asked for. */
    public final Map<String, String> _watches = new HashMap<>();

    public Messages _messages;
    public Capabilities _capabilities;
    public Messages _watchMessages;
    public Capabilities _watchCapabilities;

    public WearableStandIn(Context context) {
        GoogleApi.Settings settings = new GoogleApi.Settings.Builder().build();
        _messages = new Messages(context, settings, false);
        _capabilities = new Capabilities(context, settings, false);
        _watchMessages = new Messages(context, settings, true);
        _watchCapabilities = new Capabilities(context, settings, true);
    }

    public synchronized void addWatch(String nodeId, String displayName) {
        _watches.put(nodeId, displayName);
    }

    /** A message from a watch to the phone app, given to every listener the app added. */
    public void fromWatch(final String nodeId, final String path, final byte[] data) {
        deliver(_listeners, nodeId, path, data);
    }

    void deliver(List<MessageClient.OnMessageReceivedListener> to, final String nodeId, final String path, final byte[] data) {
        MessageEvent event = new MessageEvent() {
            public int getRequestId() { return 0; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return nodeId; }
        };
        List<MessageClient.OnMessageReceivedListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(to);
        }
        for (MessageClient.OnMessageReceivedListener l : listeners) l.onMessageReceived(event);
    }

    /** A message between the two sides reaches the other side's listeners on the main thread. */
    void carry(final List<MessageClient.OnMessageReceivedListener> to, final String nodeId, final String path, final byte[] data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                deliver(to, nodeId, path, data);
            }
        });
    }

    /** Messages sent to a path, in order. */
    public synchronized List<Sent> sentTo(String path) {
        List<Sent> ret = new ArrayList<>();
        for (Sent s : _sent) if (path.equals(s._path)) ret.add(s);
        return ret;
    }

    public class Messages extends MessageClient {
        final boolean _watchSide;

        Messages(Context context, GoogleApi.Settings settings, boolean watchSide) {
            super(context, settings);
            _watchSide = watchSide;
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            synchronized (WearableStandIn.this) {
                if (_watchSide) {
                    if (!PHONE_NODE.equals(nodeId) || _watches.isEmpty())
                        return Tasks.forException(new IllegalArgumentException("no such node: " + nodeId));
                    carry(_listeners, _watches.keySet().iterator().next(), path, data);
                    return Tasks.forResult(0);
                }
                // an unknown node gets nothing, as the data layer answers with a failure
                if (nodeId == null || !_watches.containsKey(nodeId))
                    return Tasks.forException(new IllegalArgumentException("no such node: " + nodeId));
                _sent.add(new Sent(nodeId, path, data));
                carry(_watchListeners, PHONE_NODE, path, data);
                return Tasks.forResult(_sent.size());
            }
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data, MessageOptions options) {
            return sendMessage(nodeId, path, data);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener) {
            synchronized (WearableStandIn.this) {
                (_watchSide ? _watchListeners : _listeners).add(listener);
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filterType) {
            return addListener(listener);
        }

        @Override
        public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
            synchronized (WearableStandIn.this) {
                return Tasks.forResult((_watchSide ? _watchListeners : _listeners).remove(listener));
            }
        }
    }

    public class Capabilities extends CapabilityClient {
        final boolean _watchSide;

        Capabilities(Context context, GoogleApi.Settings settings, boolean watchSide) {
            super(context, settings);
            _watchSide = watchSide;
        }

        CapabilityInfo info(final String name) {
            final Set<Node> nodes = new LinkedHashSet<>();
            synchronized (WearableStandIn.this) {
                Map<String, String> reachable = _watches;
                if (_watchSide) {
                    // the phone is in reach of a paired watch
                    reachable = new HashMap<>();
                    if (!_watches.isEmpty()) reachable.put(PHONE_NODE, "Phone");
                }
                for (final Map.Entry<String, String> w : reachable.entrySet()) {
                    nodes.add(new Node() {
                        public String getId() { return w.getKey(); }
                        public String getDisplayName() { return w.getValue(); }
                        public boolean isNearby() { return true; }
                    });
                }
            }
            return new CapabilityInfo() {
                public String getName() { return name; }
                public Set<Node> getNodes() { return nodes; }
            };
        }

        @Override
        public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
            return Tasks.forResult(info(capability));
        }

        @Override
        public Task<Map<String, CapabilityInfo>> getAllCapabilities(int nodeFilter) {
            return Tasks.forResult(new HashMap<String, CapabilityInfo>());
        }

        @Override
        public Task<Void> addLocalCapability(String capability) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocalCapability(String capability) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
            return Tasks.forResult(false);
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
            return Tasks.forResult(false);
        }
    }
}
