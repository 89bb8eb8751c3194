package com.jalrinia.vnc.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalrinia.vnc.constant.VncCode;
import com.jalrinia.vnc.model.VncConnectResponse;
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
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * DeviceController's RFB client against fixed bytes: a far end on 127.0.0.1, reached through the
 * P2P stand-in, that sends its whole channel-4 script at once and records what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest extends AppTestBase {

    private static final String SERVER_INIT_20X16 = "0014 0010 2018000100ff00ff00ff100800000000 00000003 646576";
    private final List<ServerSocket> farEnds = new ArrayList<>();

    @After
    public void closeFarEnds() throws IOException {
        for (ServerSocket s : farEnds) s.close();
        System.clearProperty(PPCS_APIs.DEVICE_PORT_PROPERTY);
    }

    @Test
    public void handshakeThenRawAndHextileRectanglesAreDrawn() {
        ByteArrayOutputStream fromApp = farEnd(cat(ascii("RFB 003.008\n"), hex("00000001"), hex(SERVER_INIT_20X16),
                // FramebufferUpdate, 2 rects
                hex("00 00 0002"),
                // Raw at (0,0) 2x1: red, green (B,G,R per pixel)
                hex("0000 0000 0002 0001 00000000 0000ff 00ff00"),
                // Hextile at (0,1) 20x15. Tile 16x15: background blue, foreground yellow, one 4x2
                // subrect at (2,3). Tile 4x15: the background carries over, one red 1x1 subrect at (1,0).
                hex("0000 0001 0014 000f 00000005 0e ff0000 00ffff 01 23 31 18 01 0000ff 10 00")));
        DeviceController controller = new DeviceController("ZLNT-TEST", "init");

        assertEquals(VncCode.SUCCESS, controller.connect().getCode());
        Bitmap[] shown = new Bitmap[1];
        controller.updateFrame((code, bitmap) -> shown[0] = bitmap);

        // the app's side: 0x01 before RFB, version 3.3, ClientInit, then SetEncodings (Hextile, Raw),
        // SetPixelFormat (24 bpp, the server's colours) and an incremental request for the whole screen
        byte[] expected = cat(hex("01"), ascii("RFB 003.003\n"), hex("01"), hex("02 00 0002 00000005 00000000"),
                hex("00 000000 18 18 00 01 00ff 00ff 00ff 10 08 00 000000"), hex("03 01 0000 0000 0014 0010"));
        waitFor("the app's bytes", () -> sent(fromApp).length >= expected.length);
        assertArrayEquals(expected, sent(fromApp));
        Bitmap b = shown[0];
        assertEquals(20, b.getWidth());
        assertEquals(16, b.getHeight());
        assertEquals(Color.RED, b.getPixel(0, 0));
        assertEquals(Color.GREEN, b.getPixel(1, 0));
        assertEquals(Color.BLUE, b.getPixel(0, 1));
        assertEquals(Color.YELLOW, b.getPixel(2, 4));
        assertEquals(Color.YELLOW, b.getPixel(5, 5));
        assertEquals(Color.BLUE, b.getPixel(6, 5));
        assertEquals(Color.BLUE, b.getPixel(16, 1));
        assertEquals(Color.RED, b.getPixel(17, 1));
        assertEquals(Color.BLUE, b.getPixel(19, 15));
    }

    @Test
    public void refusedHandshakesAndUnknownEncodingsEndTheSession() {
        farEnd(ascii("RFB 004.001\n"));
        VncConnectResponse response = new DeviceController("ZLNT-TEST", "init").connect();
        assertEquals(VncCode.PROTOCOL_HANDSHAKE_ERROR, response.getCode());
        assertEquals("連線失敗", response.getMessage());

        // security type 2 (VNC password) is not supported
        farEnd(cat(ascii("RFB 003.003\n"), hex("00000002")));
        assertEquals(VncCode.SECURITY_HANDSHAKE_ERROR, new DeviceController("ZLNT-TEST", "init").connect().getCode());

        // a CopyRect rectangle: no frame, the session ends with its code
        farEnd(cat(ascii("RFB 003.003\n"), hex("00000001"), hex(SERVER_INIT_20X16),
                hex("00 00 0001 0000 0000 0002 0002 00000001")));
        DeviceController controller = new DeviceController("ZLNT-TEST", "init");
        assertEquals(VncCode.SUCCESS, controller.connect().getCode());
        List<VncCode> ended = new ArrayList<>();
        controller.setDisconnectListener((did, code) -> ended.add(code));
        Bitmap[] shown = new Bitmap[1];
        controller.updateFrame((code, bitmap) -> shown[0] = bitmap);
        assertNull(shown[0]);
        assertEquals(List.of(VncCode.INVALID_ENCODING_TYPE), ended);
        assertFalse(controller.connected());
    }

    @Test
    public void aRawRectangleLargerThanOneReadIsDrawnWhole() {
        // 80x60 at 3 bytes a pixel is 14,400 bytes, more than one read of at most 10,000 takes
        byte[] red = new byte[80 * 60 * 3];
        for (int i = 2; i < red.length; i += 3) red[i] = (byte) 0xff;
        farEnd(cat(ascii("RFB 003.003\n"), hex("00000001"), hex("0050 003c 2018000100ff00ff00ff100800000000 00000003 646576"),
                hex("00 00 0001 0000 0000 0050 003c 00000000"), red));
        DeviceController controller = new DeviceController("ZLNT-TEST", "init");
        assertEquals(VncCode.SUCCESS, controller.connect().getCode());
        Bitmap[] shown = new Bitmap[1];
        controller.updateFrame((code, bitmap) -> shown[0] = bitmap);
        assertEquals(Color.RED, shown[0].getPixel(0, 0));
        assertEquals(Color.RED, shown[0].getPixel(79, 59));
    }

    /** Listens for one P2P session; sends screenBytes on channel 4 at once and keeps the app's channel-4 bytes. */
    private ByteArrayOutputStream farEnd(byte[] screenBytes) {
        ByteArrayOutputStream fromApp = new ByteArrayOutputStream();
        try {
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            farEnds.add(server);
            System.setProperty(PPCS_APIs.DEVICE_PORT_PROPERTY, String.valueOf(server.getLocalPort()));
            Thread thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    while (in.readByte() != '\n') {
                        // the DID line
                    }
                    out.writeByte(4);
                    out.writeInt(screenBytes.length);
                    out.write(screenBytes);
                    out.flush();
                    while (true) {
                        int channel = in.readUnsignedByte();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        if (channel == 4) {
                            synchronized (fromApp) {
                                fromApp.write(data);
                            }
                        }
                    }
                } catch (IOException ended) {
                    // the app or the test closed the session
                }
            });
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return fromApp;
    }

    private static byte[] sent(ByteArrayOutputStream fromApp) {
        synchronized (fromApp) {
            return fromApp.toByteArray();
        }
    }

    private static byte[] hex(String text) {
        return HexFormat.of().parseHex(text.replace(" ", ""));
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
