/*
 * Runs HooksClient against a real HooksServer and against sockets that fail on purpose: a
 * ServerSocket that drops the connection, and a port that was just closed. The server is built on
 * a temporary copy of the shipped hooks directory, made by CopyHooksDir, which appends extra
 * settings lines to hooks.ini before the server reads it. Each test connects with Connect, checks
 * the replies, and closes the client and server in a finally block, so a failed assertion leaves
 * no listening socket. The TLS test also replaces the JVM-wide default SSLContext and puts the old
 * one back afterwards.
 */
package com.garvilia.jshelper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;

import hooksserver.HooksServer;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HooksClientTest
{
	/**
	 * A single MCONTROL shared by all tests, handed to every client and to XMLBLDR.ParseProperty.
	 */
	private final MCONTROL MC = new MCONTROL(new MCLANG(null, false), null, null);

	/**
	 * Against the hooks server: the hello gives the server's version and the session asked for,
	 * TalonInfo and TalonPointInfo its settings, GetFile the file's bytes; a missing file is an
	 * error; once disconnected a request gives "Err:Socket not open".
	 */
	@Test
	void helloInfoAndFilesFromTheHooksServer(@TempDir Path dir) throws Exception
	{
		// Port 0 lets the server take any free port; the client reads the chosen one back with
		// GetPort.
		HooksServer server = new HooksServer(CopyHooksDir(dir, "ProtocolVersion=5"), 0);
		HooksClient client = new HooksClient("127.0.0.1", server.GetPort(), false, MC);
		try
		{
			assertEquals(0, client.Connect());
			assertTrue(client.isOpen());
			// The client asks for version 7 but hooks.ini says ProtocolVersion=5, so the check
			// below expects 5, the server's version.
			RESULTOBJ hello = client.PerformHello(7, "S-1");
			assertTrue(hello.IsSuccessFlagSet());
			assertEquals(5, hello.GetPropertyInt("TalonHooksHelloProtocolVersion"));
			assertEquals("S-1", hello.GetPropertyStr("TalonHooksHelloSessionID"));

			XMLPROPERTY info = XMLBLDR.ParseProperty(client.GetHooksResult("<TalonInfo/>"), MC);
			assertEquals("dispatch1", info.GetPropertyValue("UserCode"));
			XMLPROPERTY points = XMLBLDR.ParseProperty(client.GetHooksResult("<TalonPointInfo/>"), MC);
			assertEquals("ISERVICES,LEIN,NCIC", points.GetPropertyValue("TalonPoints"));

			RESULTOBJ file = client.GetFile("welcome.txt");
			assertTrue(file.IsSuccessFlagSet());
			assertEquals("welcome.txt", file.GetPropertyStr("TalonHooksGetFileFilename"));
			assertArrayEquals(Files.readAllBytes(dir.resolve("files/welcome.txt")), (byte[]) file.GetProperty("TalonHooksGetFileFileContents"));
			// This name climbs out of files/ to reach the settings file, and the request must
			// fail.
			RESULTOBJ missing = client.GetFile("../hooks.ini");
			assertFalse(missing.IsSuccessFlagSet());
			assertTrue(missing.GetAllMessages().contains("instead of a file: Error"));

			client.Disconnect();
			assertFalse(client.isOpen());
			assertEquals("Err:Socket not open", client.GetHooksResult("<TalonInfo/>"));
		}
		finally
		{
			// On the success path this is the second Disconnect, after the one above.
			client.Disconnect();
			server.Stop();
		}
	}

	/**
	 * With SSL the client talks TLS to a server whose certificate the JVM's trust store holds.
	 */
	@Test
	void helloOverTLS(@TempDir Path dir) throws Exception
	{
		// keytool from the running JDK makes a self-signed RSA key valid for two days. Its output
		// is discarded so that an unread pipe cannot stall the process.
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "hooks", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
			"-storetype", "PKCS12", "-keystore", dir.resolve("hooks.p12").toString(), "-storepass", "secret").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		// The relative KeyStore path names the file just made inside the copied hooks directory.
		HooksServer server = new HooksServer(CopyHooksDir(dir, "KeyStore=hooks.p12\nKeyStorePassword=secret"), 0);
		// The same store, loaded as a trust store, lets the client accept the self-signed
		// certificate.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(dir.resolve("hooks.p12").toFile()))
		{
			trusted.load(in, "secret".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		// setDefault affects the whole JVM, so the old context is kept and put back in finally.
		SSLContext saved = SSLContext.getDefault();
		SSLContext.setDefault(ctx);
		HooksClient client = new HooksClient("127.0.0.1", server.GetPort(), true, MC);
		try
		{
			assertEquals(0, client.Connect());
			// Without a ProtocolVersion setting, the reply carries 7, the version the client asked
			// for.
			assertEquals(7, client.PerformHello(7, "S-2").GetPropertyInt("TalonHooksHelloProtocolVersion"));
		}
		finally
		{
			SSLContext.setDefault(saved);
			client.Disconnect();
			server.Stop();
		}
	}

	/**
	 * A server that drops the connection ends the waiting request at once ("Err:timeout", not
	 * after the 60 s) and leaves the client closed; no server at all fails Connect.
	 */
	@Test
	void lostAndRefusedConnections() throws Exception
	{
		try (ServerSocket dropper = new ServerSocket(0))
		{
			HooksClient client = new HooksClient("127.0.0.1", dropper.getLocalPort(), false, MC);
			assertEquals(0, client.Connect());
			// Reads one byte of the request, then try-with-resources closes the socket, so the
			// waiting client sees end of stream.
			new Thread(() -> {
				try (Socket s = dropper.accept())
				{
					s.getInputStream().read();
				}
				catch (Exception e)
				{
				}
			}).start();
			long start = System.currentTimeMillis();
			assertEquals("Err:timeout", client.GetHooksResult("<TalonInfo/>"));
			// Finishing in under 10 s shows the request ended on the drop rather than on the 60 s
			// wait.
			assertTrue(System.currentTimeMillis() - start < 10000);
			assertFalse(client.isOpen());
		}
		int closedPort;
		// Binding and then closing a socket gives a port that nothing listens on, so Connect
		// returns -1.
		try (ServerSocket s = new ServerSocket(0))
		{
			closedPort = s.getLocalPort();
		}
		assertEquals(-1, new HooksClient("127.0.0.1", closedPort, false, MC).Connect());
	}

	/**
	 * A copy of the shipped hooks server directory with settings added.
	 */
	static String CopyHooksDir(Path dir, String settings) throws Exception
	{
		Files.createDirectories(dir.resolve("files"));
		Files.copy(Paths.get("prog/hooks/hooks.ini"), dir.resolve("hooks.ini"));
		Files.copy(Paths.get("prog/hooks/files/welcome.txt"), dir.resolve("files/welcome.txt"));
		// The leading newline keeps the new settings off the last line of the copied file if it
		// has no trailing newline.
		Files.writeString(dir.resolve("hooks.ini"), "\n" + settings + "\n", StandardOpenOption.APPEND);
		return dir.toString();
	}
}
