// Stand-in (see README: stubs/): the in-process data layer behind Wearable's APIs. It joins this
// watch's live WearableListenerServices with the peer nodes that connect to it (the phone
// stand-in); Google Play services does this work between two devices.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataLayer implements MessageApi, NodeApi, DataApi {
    static final DataLayer INSTANCE = new DataLayer();
    static final String LOCAL_NODE = "watch";
    static final List<WearableListenerService> services = new CopyOnWriteArrayList<>();
    private static final List<Peer> peers = new CopyOnWriteArrayList<>();

    /** A device on the other end of the link; it handles what reaches it on its own thread. */
    public abstract static class Peer implements Node {
        private final String id;
        private final HandlerThread thread;
        private final Handler handler;
        private volatile boolean reachable = true;

        protected Peer(String id) {
            this.id = id;
            thread = new HandlerThread("peer " + id);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public String getId() {
            return id;
        }

        /** An unreachable peer stays connected, but what is sent to it fails. */
        public void setReachable(boolean reachable) {
            this.reachable = reachable;
        }

        protected abstract void onMessageReceived(MessageEvent event);

        protected abstract void onDataChanged(DataEventBuffer dataEvents);

        /** Puts a data item as this node: each live listener service of the watch receives it. */
        public void putDataItem(PutDataRequest request) {
            final DataItem item = new DataItem(id, request);
            for (final WearableListenerService service : services) {
                service.handler.post(new Runnable() {
                    public void run() {
                        service.onDataChanged(new DataEventBuffer(item));
                    }
                });
            }
        }
    }

    public static void connect(Peer peer) {
        peers.add(peer);
    }

    public static void disconnect(Peer peer) {
        peers.remove(peer);
        peer.thread.quitSafely();
    }

    private DataLayer() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
        for (final Peer peer : peers) {
            if (peer.getId().equals(nodeId) && peer.reachable) {
                peer.handler.post(new Runnable() {
                    public void run() {
                        peer.onMessageReceived(new MessageEvent(path, data));
                    }
                });
                return new PendingResult<SendMessageResult>(() -> Status.SUCCESS);
            }
        }
        return new PendingResult<SendMessageResult>(() -> Status.FAILED);
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<Node>(peers);
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            public List<Node> getNodes() {
                return nodes;
            }

            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    /** The item goes to every reachable peer; with none to take it, the put fails. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(LOCAL_NODE, request);
        Status status = Status.FAILED;
        for (final Peer peer : peers) {
            if (peer.reachable) {
                peer.handler.post(new Runnable() {
                    public void run() {
                        peer.onDataChanged(new DataEventBuffer(item));
                    }
                });
                status = Status.SUCCESS;
            }
        }
        final Status result = status;
        return new PendingResult<DataItemResult>(() -> result);
    }
}
