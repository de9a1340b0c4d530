/*
 * Tests file download and upload against a local HTTP server from the JDK's com.sun.net.httpserver
 * package. The handler records each request's method, URI and body in a queue and replies with
 * text naming the requested path, so the download test can see which URL was built. Download takes
 * its base URL from the remote.file.manager.root system property; upload posts a multipart form to
 * port 80 of the given host. The @After method clears that property and stops the server.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RemoteFileTransferTest {

	private HttpServer server;

	/**
	 * Holds four records; the handler's add throws once more than four are waiting unpolled.
	 */
	private final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);

	private void serve(int port) throws IOException {
		// Port 0 lets the system choose a free port, read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileUtilities.copy(ex.getRequestBody(), body);
				// Method and URI on the first line, then the body; the upload test matches this
				// prefix.
				received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + body);
				byte[] reply = ("file at " + ex.getRequestURI().getPath()).getBytes();
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		System.clearProperty("remote.file.manager.root");
		if (server != null) server.stop(0);
	}

	@Test
	public void downloadFromConfiguredRoot() throws Exception {
		serve(0);
		System.setProperty("remote.file.manager.root", "http://127.0.0.1:" + server.getAddress().getPort() + "/repository");
		File local = new File("target/remote/dl/file.txt");
		// The remote path is appended to the configured root: "/repository" plus "/dir/file.txt"
		// gives "/repository/dir/file.txt", which the handler writes into the file.
		new RemoteFileTransfer().downloadRemoteFiles(local, "/dir/file.txt", null);
		assertEquals("file at /repository/dir/file.txt", new String(FileUtilities.loadBytes(local)));
	}

	@Test
	public void multipartUploadToServer() throws Exception {
		// Upload takes no port, and the test expects it on port 80, so the server binds there.
		serve(80);
		File file = new File("target/remote/up.txt");
		file.getParentFile().mkdirs();
		FileUtilities.writeToFile("payload", file);
		new RemoteFileTransfer().uploadFile(file, "incoming", "127.0.0.1");
		// Waits up to 5 seconds for the handler to record the request.
		String request = received.poll(5, TimeUnit.SECONDS);
		assertTrue(request, request.startsWith("POST /util.jsp?action=upload&dir=incoming\n"));
		// The file part carries the file name and the content type text/html, then the file bytes
		// and CRLF.
		assertTrue(request, request.contains("filename=\"up.txt\"\r\nContent-Type: text/html\r\n\r\npayload\r\n"));
		assertTrue(request, request.endsWith("7d3334a368--"));
	}

	@Test
	public void uploadClosesItsConnection() throws Exception {
		// A plain socket never answers, so reading to end of stream finishes only when the
		// uploader closes its side after sending; the 5 second read timeout fails the test
		// otherwise.
		ServerSocket listener = new ServerSocket(80, 5, InetAddress.getLoopbackAddress());
		try {
			File file = new File("target/remote/closed.txt");
			file.getParentFile().mkdirs();
			FileUtilities.writeToFile("payload", file);
			new RemoteFileTransfer().uploadFile(file, "incoming", "127.0.0.1");
			Socket client = listener.accept();
			client.setSoTimeout(5000);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			FileUtilities.copy(client.getInputStream(), request);
			// The body must end with the file bytes, CRLF and the closing boundary line with its
			// trailing "--".
			assertTrue(request.toString(), request.toString().endsWith("payload\r\n-------------------------------7d3334a368--"));
		} finally {
			listener.close();
		}
	}

}
