/*
 * Wear activity with buttons that control an RTK rover on the phone and show its current
 * correction source. Back finishes the activity, start and stop send path-only messages to the
 * phone node, and the correction source button opens the list activity. Phone discovery works as
 * in the list activity: one reachable node is chosen, "/watchConnected" is sent, a listener is
 * attached and "/getCorrectionSourceName" is requested. The reply is handed to a Handler that
 * writes the name onto the button. onDestroy detaches the listener.
 */
package com.eldenia.javadtools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class WearableRTKRoverActivity extends WearableActivity {

    /**
     * Same capability the list activity looks up when finding the phone.
     */
    final String CAPABILITY_PHONE_APP = "JMobile Phone";

    /**
     * Latest non-empty name received from the phone, shown on the correction source button.
     */
    String _correctionStyleName;
    Handler _update_status_bar_handler;
    String _phoneNodeId;
    private MessageClient.OnMessageReceivedListener _messageListener;
    /**
     * Code the listener posts so that the handler relabels the button.
     */
    static final int CORRECTION_STYLES_NAME = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wearable_activity_rtk_rover);

        Button button = findViewById(R.id.buttonBack);
        if (button!=null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        // Start and stop clicks made before a phone node is known are dropped without notice.
        button = findViewById(R.id.buttonStartRTK);
        if (button!=null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_phoneNodeId != null)
                    Wearable.getMessageClient(WearableRTKRoverActivity.this)
                            .sendMessage(
                                    _phoneNodeId, "/startRTKRover", null);
                }
            });
        button = findViewById(R.id.buttonStopRTK);
        if (button!=null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_phoneNodeId != null)
                    Wearable.getMessageClient(WearableRTKRoverActivity.this)
                            .sendMessage(
                                    _phoneNodeId, "/stopRTKRover", null);
                }
            });
        // Opens the list activity through the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
        button = findViewById(R.id.buttonCorrectionSource);
        if (button!=null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(WearableRTKRoverActivity.this, WearableCorrectionListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(i);
                }
            });

        // Created in onCreate, so relabelling runs on the main thread's looper.
        if (_update_status_bar_handler==null) {
            _update_status_bar_handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == CORRECTION_STYLES_NAME) {
                        updateCorrectionStyleList();
                    }
                }
            };
        }

        // Started after the handler exists, so a reply can be dispatched.
        checkPhone();
    }

    void checkPhone() {
        Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(this)
                .getCapability(
                        CAPABILITY_PHONE_APP, CapabilityClient.FILTER_REACHABLE);
        capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            @Override
            public void onComplete(Task<CapabilityInfo> task) {
                // On failure, or with no node, no messages are sent and the start and stop buttons
                // do nothing.
                if (task.isSuccessful()) {
                    Set<Node> nodes = task.getResult().getNodes();
                    if (nodes.size()>0) {
                        Node[] nodesArray = nodes.toArray(new Node[0]);
                        // With several reachable nodes, Set order decides, so any one of them may
                        // be chosen.
                        _phoneNodeId = nodesArray[0].getId();
                        Log.d("WATCH","nodeId="+_phoneNodeId);
                        Wearable.getMessageClient(WearableRTKRoverActivity.this)
                                .sendMessage(_phoneNodeId, "/watchConnected", null);
                        // Attached before the name request below, so the reply is heard.
                        Wearable.getMessageClient(WearableRTKRoverActivity.this).addListener(
                                _messageListener = new MessageClient.OnMessageReceivedListener() {
                                    @Override
                                    public void onMessageReceived(MessageEvent messageEvent) {
                                        if (messageEvent.getPath().equals("/correctionSourceName")) {
                                            // Decoded with the default charset; an empty payload
                                            // leaves the button label unchanged.
                                            _correctionStyleName = new String(messageEvent.getData());
                                            if (_correctionStyleName!=null&& _correctionStyleName.length()>0) {
                                                if (_update_status_bar_handler != null) {
                                                    Message m = Message.obtain(_update_status_bar_handler, CORRECTION_STYLES_NAME);
                                                    if (m != null)
                                                        m.sendToTarget();
                                                }
                                            }
                                        }
                                    }
                                }
                        );    // called when a message is received
                        if (_phoneNodeId != null) {
                            Wearable.getMessageClient(WearableRTKRoverActivity.this)
                                    .sendMessage(
                                            _phoneNodeId, "/getCorrectionSourceName", null);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set only once a phone node was found.
        if (_messageListener != null)
            Wearable.getMessageClient(this).removeListener(_messageListener);
        super.onDestroy();
    }

    /**
     * Sets the button text to the latest name, and is called through the handler.
     */
    void updateCorrectionStyleList() {
       Button button = findViewById(R.id.buttonCorrectionSource);
        if (button!=null
                && _correctionStyleName !=null) {
                button.setText(_correctionStyleName);
        }
    }
}
