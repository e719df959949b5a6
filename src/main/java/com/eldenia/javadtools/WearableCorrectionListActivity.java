/*
 * Wear activity that finds a reachable phone node with the phone-app capability, asks it for
 * correction sources and shows them in a curved scrolling list. onCreate builds a Handler and then
 * calls checkPhone. The capability callback takes one node, sends "/watchConnected", attaches a
 * message listener and then sends "/getCorrectionSources". The listener splits the bar-separated
 * reply, stores it and posts CORRECTION_STYLES_LIST, and the handler then rebuilds the list.
 * onDestroy detaches the listener.
 */
package com.eldenia.javadtools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class WearableCorrectionListActivity extends WearableActivity {

    /**
     * Capability the phone app must advertise; only reachable nodes that have it are returned.
     */
    final String CAPABILITY_PHONE_APP = "JMobile Phone";

    String _correctionStyleName;
    Handler _update_status_bar_handler;
    /**
     * Stays null until the capability lookup finds a node.
     */
    String _phoneNodeId;
    /**
     * Every field of the last reply, the first included, so the style name also fills the first
     * row.
     */
    String[] _correctionSourceNames;
    MessageClient.OnMessageReceivedListener _messageListener;
    /**
     * Code the message listener posts so that the handler rebuilds the list.
     */
    static final int CORRECTION_STYLES_LIST = 31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wearable_activity_correction_list);

        // Created in onCreate, so the handler runs list updates on the main thread's looper.
        if (_update_status_bar_handler==null) {
            _update_status_bar_handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == CORRECTION_STYLES_LIST) {
                        updateCorrectionStyleList();
                    }
                }
            };
        }

        // Discovery starts only after the handler exists, so a reply can always be dispatched.
        checkPhone();
    }

    @Override
    protected void onDestroy() {
        // A listener exists only if a phone node was found.
        if (_messageListener != null) {
            Wearable.getMessageClient(this).removeListener(_messageListener);
        }
        super.onDestroy();
    }

    void checkPhone() {
        Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(this)
                .getCapability(
                        CAPABILITY_PHONE_APP, CapabilityClient.FILTER_REACHABLE);
        capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            @Override
            public void onComplete(Task<CapabilityInfo> task) {
                // On failure, or with no node, nothing is sent and the list stays empty.
                if (task.isSuccessful()) {
                    Set<Node> nodes = task.getResult().getNodes();
                    if (nodes.size()>0) {
                        // Set order is not specified, so with several reachable nodes any one of
                        // them may be chosen.
                        Node[] nodesArray = nodes.toArray(new Node[0]);
                        _phoneNodeId = nodesArray[0].getId();
                        Log.d("WATCH","nodeId="+_phoneNodeId);
                        Wearable.getMessageClient(WearableCorrectionListActivity.this)
                                .sendMessage(_phoneNodeId, "/watchConnected", null);
                        // The listener is attached before the request below is sent, so the reply
                        // cannot arrive unheard.
                        Wearable.getMessageClient(WearableCorrectionListActivity.this).addListener(
                                _messageListener = new MessageClient.OnMessageReceivedListener() {
                                    @Override
                                    public void onMessageReceived(MessageEvent messageEvent) {
                                        if (messageEvent.getPath().equals("/correctionSources")) {
                                            // Decoded with the platform default charset.
                                            String all = new String(messageEvent.getData());
                                            // Splits on a literal bar. "Style|A|B" gives three
                                            // entries. "Style" and "Style|" each give one entry,
                                            // because split drops trailing empty strings, so such
                                            // replies are ignored.
                                            String[] all_a = all.split("\\|");
                                            if (all_a.length>1) {
                                                _correctionStyleName = all_a[0];
                                                _correctionSourceNames = all_a;
                                                if (_update_status_bar_handler != null) {
                                                    Message m = Message.obtain(_update_status_bar_handler, CORRECTION_STYLES_LIST);
                                                    if (m != null)
                                                        m.sendToTarget();
                                                }
                                            }
                                        }
                                    }
                                }
                        );    // called when a message is received
                        if (_phoneNodeId != null) {
                            Wearable.getMessageClient(WearableCorrectionListActivity.this)
                                    .sendMessage(
                                            _phoneNodeId, "/getCorrectionSources", null);
                        }
                    }

                }
            }
        });
    }

    /**
     * Rebuilds the layout manager and adapter on every reply, so the newest array replaces the old
     * list.
     */
    void updateCorrectionStyleList() {
        WearableRecyclerView recyclerView = findViewById(R.id.recycler_launcher_view);
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));
        CustomScrollingLayoutCallback customScrollingLayoutCallback =
                new CustomScrollingLayoutCallback();
        recyclerView.setLayoutManager(
                new WearableLinearLayoutManager(this, customScrollingLayoutCallback));
        // Enables circular scrolling gestures near the screen edge, with 90 degrees of motion per
        // screen of content.
        recyclerView.setCircularScrollingGestureEnabled(true);
        recyclerView.setBezelFraction(0.5f);
        recyclerView.setScrollDegreesPerScreen(90);

        recyclerView.setAdapter(new RecyclerView.Adapter<TestHolder>() {

            @Override
            public TestHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                View viewItem = layoutInflater.inflate(R.layout.wearable_correction_list_item,
                        viewGroup, false);
                return new TestHolder(viewItem);
            }

            @Override
            public void onBindViewHolder(TestHolder viewHolder, int position) {
                if (viewHolder!=null && viewHolder.textView!= null) {
                    // position is below getItemCount, which is the array length, so the index
                    // stays in range.
                    viewHolder.textView.setText(_correctionSourceNames[position]);
                }
            }

            @Override
            public int getItemCount() {
                return _correctionSourceNames.length;
            }
        });
    }

    /**
     * Holds the item's TextView, looked up once per inflated row.
     */
    class TestHolder extends RecyclerView.ViewHolder {

        protected TextView textView;

        public TestHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Scales each laid-out row down by its distance from the vertical centre.
     */
    class CustomScrollingLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

        private static final float MAX_ICON_PROGRESS = 0.65f;

        private float progressToCenter;

        @Override
        public void onLayoutFinished(View child, RecyclerView parent) {

            // Figure out % progress from top to bottom
            float centerOffset = ((float) child.getHeight() / 2.0f) / (float) parent.getHeight();
            // Example: with a parent 400 high, a child 80 high at y 0 gives 0 + 0.1 = 0.1, so
            // progress is 0.4 and scale 0.6. At y 160 it gives 0.5, so progress is 0 and the row
            // is full size. The 0.65 cap keeps scale at least 0.35.
            float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;

            // Normalize for center
            progressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);
            // Adjust to the maximum scale
            progressToCenter = Math.min(progressToCenter, MAX_ICON_PROGRESS);

            child.setScaleX(1 - progressToCenter);
            child.setScaleY(1 - progressToCenter);
        }
    }
}
