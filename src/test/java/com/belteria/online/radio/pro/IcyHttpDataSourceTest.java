/*
 * Checks the ICY data source against a one-shot local HTTP server. The server answers with
 * icy-metaint 16 and a body that interleaves audio with metadata blocks, and the test reads that
 * body back through small buffers. The audio that comes out must equal the original 48 bytes. The
 * title listener must fire once, the headers listener must report the bit rate, and the request
 * must have asked for metadata.
 */
package com.belteria.online.radio.pro;

import android.net.Uri;

import com.belteria.online.radio.pro.icy.IcyHttpDataSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IcyHttpDataSourceTest {

    @Test
    public void metadataIsCutOutOfTheAudioAcrossReads() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Byte i holds i, so any metadata byte left in the output, or any audio byte lost, shows
        // up as a mismatch in the final array comparison.
        byte[] audio = new byte[48];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        // The metadata block is padded with zero bytes to 32, the size that the length byte 2
        // announces (2 × 16).
        byte[] title = new byte[32];
        byte[] text = "StreamTitle='Artist - Song';".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, title, 0, text.length);
        body.write(audio, 0, 16);
        body.write(2);
        body.write(title);
        body.write(audio, 16, 16);
        // A length byte of 0 marks an empty metadata block, which the source must skip without
        // calling the title listener; this is why exactly one title is expected.
        body.write(0);
        body.write(audio, 32, 16);

        StringBuilder request = new StringBuilder();
        // Port 0 lets the OS pick a free port, which getLocalPort then reads back for the request
        // URL.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    // Reads one byte at a time until the blank line that ends the HTTP headers, so
                    // the reply goes out only after the whole request has been captured for the
                    // final header check.
                    while (!request.toString().endsWith("\r\n\r\n")) {
                        request.append((char) in.read());
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nicy-br: 128\r\nicy-metaint: 16\r\n"
                            + "Content-Length: " + body.size() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body.toByteArray());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            answer.start();

            List<Integer> bitRates = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            IcyHttpDataSource source = new IcyHttpDataSource(new OkHttpClient(), "test",
                    headers -> bitRates.add(headers.getBitRate()),
                    metadata -> titles.add(metadata.getMetadata().get("StreamTitle")));
            source.open(new DataSpec(Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/stream")));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // A 7-byte buffer makes reads straddle each 16-byte audio interval (7, 7, then 2), so
            // the source must carry its position across calls.
            byte[] buffer = new byte[7];
            int n;
            while ((n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                read.write(buffer, 0, n);
            }
            source.close();
            // Joining the server thread makes the request text complete before it is asserted.
            answer.join();

            assertArrayEquals(audio, read.toByteArray());
            assertEquals(1, titles.size());
            assertEquals("Artist - Song", titles.get(0));
            // The header gives 128 and the listener sees 128000, so the source reports the bit
            // rate in bits per second.
            assertEquals(128000, (int) bitRates.get(0));
            assertTrue(request.toString(), request.toString().toLowerCase().contains("icy-metadata: 1"));
        }
    }
}
