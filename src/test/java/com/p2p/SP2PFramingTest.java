package com.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.p2p.pppp_api.PPCS_APIs;
import com.zalnetia.iot.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** SP2P's channel-2 frames, both ways, against a far end that speaks exact bytes over the PPCS stand-in's socket. */
@RunWith(RobolectricTestRunner.class)
public class SP2PFramingTest extends AppTestBase {

    private ServerSocket server;
    private Socket socket;

    @After
    public void close() throws IOException {
        SP2P.getInstance().disconnect();
        if (socket != null) socket.close();
        server.close();
        System.clearProperty(PPCS_APIs.DEVICE_PORT_PROPERTY);
    }

    /** Reads the next channel-2 record the app wrote (the PPCS stand-in's [u8 ch][u32 len][data]). */
    private byte[] nextWritten(DataInputStream in) throws IOException {
        assertEquals(2, in.readUnsignedByte());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    private void sendOnChannel2(byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeByte(2);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void framesAreWrittenAndReadWholeWhereverTheReadsSplitThem() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(PPCS_APIs.DEVICE_PORT_PROPERTY, String.valueOf(server.getLocalPort()));
        SP2P p2p = SP2P.getInstance();
        BlockingQueue<List<P2pReadModel>> received = new LinkedBlockingQueue<>();
        p2p.addOnReceivedMsgListener(received::add);

        p2p.connect("INIT", "DID-1", "reader");
        assertTrue(p2p.isDeviceConnected());
        socket = server.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (in.readUnsignedByte() != '\n') {
            // the DID line
        }
        // app -> device: AF A5 | length LE (2 + body) | command LE | body | FA A5
        assertArrayEquals(bytes(0xAF, 0xA5, 0x04, 0x00, 0x01, 0x03, 0x06, 0x01, 0xFA, 0xA5), nextWritten(in));
        p2p.sendMsg(770, "{\"a\":1}");
        ByteArrayOutputStream write = new ByteArrayOutputStream();
        write.write(bytes(0xAF, 0xA5, 0x09, 0x00, 0x02, 0x03));
        write.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        write.write(bytes(0xFA, 0xA5));
        assertArrayEquals(write.toByteArray(), nextWritten(in));

        // device -> app: FA A5 | length | opcode | body | AF A5, here longer than one 4096-byte read
        // and arriving in two parts split inside the opcode
        String text = "x".repeat(5000);
        byte[] body = ("{\"data\":{\"Status Text\":[\"" + text + "\"]},\"ts\":\"2024-05-01T12:00:00.000\",\"error\":[]}")
                .getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(bytes(0xFA, 0xA5, (body.length + 2) & 0xFF, (body.length + 2) >> 8, 0x02, 0x03));
        frame.write(body);
        frame.write(bytes(0xAF, 0xA5));
        byte[] all = frame.toByteArray();
        sendOnChannel2(Arrays.copyOf(all, 5));
        Thread.sleep(1500);
        sendOnChannel2(Arrays.copyOfRange(all, 5, all.length));

        List<P2pReadModel> models = received.poll(15, TimeUnit.SECONDS);
        assertNotNull("no frame read", models);
        assertEquals(1, models.size());
        assertEquals(text, models.get(0).getData().get("Status Text").get(0));
        assertEquals("2024-05-01T12:00:00.000", models.get(0).getTs());
    }
}
