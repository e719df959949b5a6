package com.eldenia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;

import java.util.function.BooleanSupplier;

/** The app's ReceiverModel connected over TCP to a started receiver stand-in, as the receiver tests set it up. */
public class ConnectedReceiver {

    public static void connect(ReceiverStandIn receiver) throws InterruptedException {
        // The current instance is freed first, so the connection is made on the instance
        // getInstance returns afterwards, not on one left by an earlier test.
        ReceiverModel.freeInstance();
        connectToEthernet(receiver);
    }

    public static void connectAsJavad(ReceiverStandIn receiver) throws InterruptedException {
        // Installs a new model, set up as a GNSS receiver with this maker string, before
        // connecting.
        ReceiverModel.setSurveyingDevice(new ReceiverModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, "JAVAD");
        connectToEthernet(receiver);
    }

    public static void connectToEthernet(ReceiverStandIn receiver) throws InterruptedException {
        ReceiverInfo info = new ReceiverInfo();
        info.IPAddress = "127.0.0.1";
        info.NetworkPort = String.valueOf(receiver.getPort());
        ReceiverModel.getInstance().connectToEthernet(info, null);
        waitFor(() -> ReceiverModel.getInstance().isWorking(), 60);
    }

    public static void disconnect(ReceiverStandIn receiver) {
        ReceiverModel.getInstance().disconnect(true);
        receiver.stop();
    }

    /**
     * Checks the condition every 50 ms, up to seconds × 20 times, and idles the main looper in
     * each round; for example, 30 gives 600 checks. It does not fail on timeout, so the caller's
     * assertions must catch that. The final idle runs in either case.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
