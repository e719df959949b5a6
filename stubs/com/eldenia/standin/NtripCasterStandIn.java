// Stand-in for an NTRIP caster (an outside server the app connects to): serves a source table read from a
// file (for the root and, as NTRIP 1.0 casters do, for an unknown mount point), checks HTTP Basic
// authorization for mount points that require it, and streams the bytes of a correction file to a
// connected rover. Listens on 127.0.0.1 only; the app is pointed at it through the caster address and
// port the user types in the NTRIP configuration.
package com.eldenia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NtripCasterStandIn implements Runnable
{
	public final ServerSocket _server;
	public final List<String> _sourceTable;			// STR;..., CAS;..., NET;... lines
	public final byte[] _corrections;				// bytes sent to a rover, repeated
	public final Map<String, String> _users = new HashMap<String, String>();	// login -> password
	public volatile boolean _stopped = false;
	public final List<String> _requests = new ArrayList<String>();	// first request line of each client

	public NtripCasterStandIn(int port, File sourceTable, File corrections) throws IOException
	{
		_sourceTable = Files.readAllLines(sourceTable.toPath(), StandardCharsets.UTF_8);
		_corrections = Files.readAllBytes(corrections.toPath());
		_server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "ntrip-caster-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void addUser(String login, String password) { _users.put(login, password); }

	public int getPort() { return _server.getLocalPort(); }

	public void stop()
	{
		_stopped = true;
		try { _server.close(); } catch (IOException e) { }
	}

	public void run()
	{
		while (!_stopped)
		{
			try {
				final Socket s = _server.accept();
				Thread t = new Thread(new Runnable() { public void run() { serve(s); } }, "ntrip-caster-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (_stopped) return;
			}
		}
	}

	/** The STR line of a mount point, or null. */
	public String[] findStream(String mount)
	{
		for (String line : _sourceTable)
		{
			String[] f = line.split(";", -1);
			if (f.length > 1 && f[0].equals("STR") && f[1].equals(mount))
				return f;
		}
		return null;
	}

	public void serve(Socket s)
	{
		try {
			s.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			String request = in.readLine();
			if (request == null) { s.close(); return; }
			String auth = null;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0)
				if (line.toLowerCase().startsWith("authorization: basic "))
					auth = line.substring("authorization: basic ".length()).trim();
			synchronized (_requests) { _requests.add(request); }

			String[] parts = request.split(" ");
			String path = parts.length > 1 ? parts[1] : "/";
			if (!parts[0].equals("GET"))
			{
				write(out, "HTTP/1.0 400 Bad Request\r\n\r\n");
			}
			else if (path.equals("/") || findStream(path.substring(1)) == null)
			{
				// NTRIP 1.0: an unknown mount point, like the root, gets the source table
				StringBuilder b = new StringBuilder();
				for (String l : _sourceTable)
					if (l.trim().length() > 0)
						b.append(l.trim()).append("\r\n");
				b.append("ENDSOURCETABLE\r\n");
				byte[] body = b.toString().getBytes(StandardCharsets.UTF_8);
				write(out, "SOURCETABLE 200 OK\r\nServer: NTRIP caster stand-in\r\nContent-Type: text/plain\r\nContent-Length: "
						+ body.length + "\r\n\r\n");
				out.write(body);
				out.flush();
			}
			else
			{
				String[] str = findStream(path.substring(1));
				if (str.length > 15 && !str[15].equals("N") && !authorized(auth))
				{
					write(out, "HTTP/1.0 401 Unauthorized\r\n\r\n");
				}
				else
				{
					write(out, "ICY 200 OK\r\n\r\n");
					// The file is sent in one-second pieces of up to 512 bytes, over and over.
					int pos = 0;
					while (!_stopped && !s.isClosed() && _corrections.length > 0)
					{
						int n = Math.min(512, _corrections.length - pos);
						out.write(_corrections, pos, n);
						out.flush();
						pos = (pos + n) % _corrections.length;
						Thread.sleep(1000);
					}
				}
			}
			s.close();
		} catch (SocketException e) {
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	public boolean authorized(String auth)
	{
		if (auth == null)
			return false;
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int i = decoded.indexOf(':');
		if (i < 0)
			return false;
		String password = _users.get(decoded.substring(0, i));
		return password != null && password.equals(decoded.substring(i + 1));
	}

	public static void write(OutputStream out, String s) throws IOException
	{
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** java com.eldenia.standin.NtripCasterStandIn PORT SOURCETABLE CORRECTIONS [LOGIN:PASSWORD ...] */
	public static void main(String[] args) throws Exception
	{
		NtripCasterStandIn c = new NtripCasterStandIn(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		for (int i = 3; i < args.length; i++)
		{
			String[] lp = args[i].split(":", 2);
			c.addUser(lp[0], lp.length > 1 ? lp[1] : "");
		}
		System.out.println("NTRIP caster stand-in on 127.0.0.1:" + c.getPort());
		Thread.currentThread().join();
	}
}
