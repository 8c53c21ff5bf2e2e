/*
 * Drives the comments form opened from the home grid and checks the toast it ends with. An empty
 * comment gets a warning. A real comment is posted to a local FeedbackServer, which receives the
 * app's version, the platform release, a fixed database value and the comment with its contact.
 * The network-error toast shows when nothing listens or the answer carries no body. The post runs
 * on a worker thread, so results are waited for through the toast.
 */
package com.zalvazo.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.EditText;

import host.FeedbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Opens the form from the home grid's comments cell and sends what is typed in it. */
	private SubmitComments submit(String comment, String contact) {
		// Position 4 is the Comments cell, as HomeTest checks.
		SubmitComments form = TestSupport.openCell(4, SubmitComments.class);
		((EditText) form.findViewById(R.id.SubmitComments)).setText(comment);
		((EditText) form.findViewById(R.id.contact)).setText(contact);
		form.findViewById(R.id.SubmitCommentsButton).performClick();
		// Runs what the click posted to the main looper, so a check made there, such as the
		// empty-comment one, has already shown its toast when this returns.
		TestSupport.idle();
		return form;
	}

	/** Idles the main looper until the toast shows, the worker thread reporting through it. */
	private static void awaitToast(String text) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, before the assert below fails and reports
		// the last toast seen.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			TestSupport.idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentIsPostedToServer() throws Exception {
		FeedbackServer server = new FeedbackServer();
		try {
			// An empty comment is refused on the spot: its toast is there without waiting, and the
			// single post counted below shows that it sent nothing.
			SubmitComments form = submit("", "me@example.org");
			assertEquals(form.getString(R.string.nil_user_comments), ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(R.id.SubmitComments)).setText("Great app");
			form.findViewById(R.id.SubmitCommentsButton).performClick();
			awaitToast(form.getString(R.string.user_comments_submit_finish));
			assertEquals(1, server.received.size());
			Map<String, String> fields = server.received.get(0);
			assertEquals(form.getString(R.string.zalvazo_version), fields.get("softVer"));
			assertEquals(Build.VERSION.RELEASE, fields.get("sdkVer"));
			assertEquals("08-07-2009", fields.get("dbVer"));
			// the comment, then the contact label with its spaces, then the contact
			String content = fields.get("content");
			assertTrue(content, content.endsWith(":    Great app    Contact: me@example.org"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutServerShowsNetworkError() throws Exception {
		SubmitComments form = submit("Great app", "");
		// No server is started, so the post fails and the error toast is awaited.
		awaitToast(form.getString(R.string.submit_network_error));
	}

	/** Reads one post on port 80 and sends this answer to it. */
	private static void answer(ServerSocket server, String response) throws IOException {
		try (Socket socket = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			int length = 0;
			// Header lines run up to the blank line, and Content-Length says how many body
			// characters to read before the answer is written.
			for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
				if (line.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
			in.read(new char[length], 0, length);
			socket.getOutputStream().write(response.getBytes(StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void answerWithoutBodyShowsNetworkError() throws Exception {
		// Port 80 is bound here rather than through FeedbackServer so the reply can be chosen; the
		// click starts the post first, and accept waits for it to arrive.
		try (ServerSocket server = new ServerSocket(80)) {
			SubmitComments form = submit("Great app", "");
			// A 204 answer with no body counts as a failure and gives the same toast as having no
			// server.
			answer(server, "HTTP/1.1 204 No Content\r\n\r\n");
			awaitToast(form.getString(R.string.submit_network_error));
		}
	}
}
