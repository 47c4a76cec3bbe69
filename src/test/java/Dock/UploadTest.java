/*
 * Uploads a high score over HTTP from the pages after game over, sending the MIDlet's requests
 * through a proxy on the loopback address: once to a local score server that ranks it, and once to
 * a socket that answers late with an error, while the keys keep working.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

public class UploadTest {
	@Test
	public void uploadFromIdPageShowsTheServersAnswerAndTheServerKeepsTheScore() throws Exception {
		// The server script prints its port as its first line.
		Process server = new ProcessBuilder("python3", "stubs/scoreserver.py").start();
		try {
			String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			// The proxy properties send the emulated connection to the local server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			play(0).score = 640;
			GameState.timeLeft = 0;
			waitFor(() -> BoardCanvas.screen == 9);
			// '4' types G; LEFT_SOFT goes to table page 1, and again to the ID page 2.
			press('4', LEFT_SOFT);
			assertEquals(1, BoardCanvas.highScorePage);
			paint();
			press(LEFT_SOFT);
			assertEquals(2, BoardCanvas.highScorePage);
			// The ID starts B then T: 2 twice gives B, 7 makes P and the right soft key drops it,
			// then 8 gives T.
			press('2', '2', '7', RIGHT_SOFT, '8');
			// an ID long enough that the answer wraps to a second line
			String id = "BT";
			// Alternating 2 and 3 never repeats a key, so each pair adds A and D without cycling.
			for (int i = 0; i < 15; i++) {
				press('2', '3');
				id += "AD";
			}
			paint();
			press(LEFT_SOFT);
			waitFor(() -> BoardCanvas.highScorePage == 4);
			assertEquals(id + " rank 1 of 1", field(GameMidlet.gs.board, "uploadResponse"));
			int[] secondLine = new int[GameConfig.screenWidth * 12];
			// Twelve rows from y 18: any pixel that isn't white shows the answer's second line was
			// drawn.
			paint().getRGB(secondLine, 0, GameConfig.screenWidth, 0, 18, GameConfig.screenWidth, 12);
			assertTrue(java.util.Arrays.stream(secondLine).anyMatch(pixel -> pixel != -1));
			// A request made straight to the server ranks a second, lower score under the uploaded
			// one, so the server kept it.
			URL url = new URL("http://www.arcadia.example/arcadia/wap/arcadiascore.jsp?use=ZZ&channel=1001&code=2001&score=10");
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(port)));
			assertEquals("ZZ rank 2 of 2", new BufferedReader(new InputStreamReader(url.openConnection(proxy).getInputStream())).readLine());
			press(LEFT_SOFT);
			assertEquals(0, BoardCanvas.highScorePage);
			paint();
			quit();
		} finally {
			server.destroy();
		}
	}

	@Test
	public void uploadRunsBesideTheKeysAndAFailureShowsItsError() throws Exception {
		// A socket that accepts one connection, waits 3 seconds and answers with status 500.
		ServerSocket server = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		// a server that answers late, and with an error
		new Thread(() -> {
			try (Socket held = server.accept()) {
				GameState.pause(3000);
				held.getOutputStream().write("HTTP/1.0 500 Error\r\n\r\n".getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		play(0).score = 650;
		GameState.timeLeft = 0;
		waitFor(() -> BoardCanvas.screen == 9);
		// Name G, through to the ID page, ID A.
		press('4', LEFT_SOFT, LEFT_SOFT, '2');
		long pressed = System.currentTimeMillis();
		// The upload runs apart from key handling: the key returns within a second and page 3
		// shows while waiting.
		press(LEFT_SOFT);
		assertTrue(System.currentTimeMillis() - pressed < 1000);
		assertEquals(3, BoardCanvas.highScorePage);
		paint();
		waitFor(() -> BoardCanvas.highScorePage == 4);
		// The error answer brings page 4 with uploadSucceeded false.
		assertFalse(BoardCanvas.uploadSucceeded);
		paint();
		// LEFT_SOFT from the answer goes back to table page 0.
		press(LEFT_SOFT);
		assertEquals(0, BoardCanvas.highScorePage);
		quit();
		server.close();
	}
}
