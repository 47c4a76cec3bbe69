package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;

public class UploadTest {
	@Test
	public void uploadFromIdPageShowsTheServersAnswerAndTheServerKeepsTheScore() throws Exception {
		Process server = new ProcessBuilder("python3", "stubs/scoreserver.py").start();
		try {
			String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			play(0).score = 640;
			GameState.energy = 0;
			waitFor(() -> BoardCanvas.screen == 9);
			press('4', LEFT_SOFT);
			assertEquals(1, BoardCanvas.highScorePage);
			paint();
			press(LEFT_SOFT);
			assertEquals(2, BoardCanvas.highScorePage);
			press('2', '2', '7', RIGHT_SOFT, '8');
			paint();
			press(LEFT_SOFT);
			waitFor(() -> BoardCanvas.highScorePage == 4);
			assertEquals("BT rank 1 of 1", field(GameMidlet.gs.board, "uploadResponse"));
			paint();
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
}
