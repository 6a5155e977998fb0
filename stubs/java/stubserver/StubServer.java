// Replacement for the SDK server and for the game's app server (neither can be had here). It runs
// in-process on a free loopback port and serves:
//   POST /api/i/config.do  the online config: the Base64 of the JSON file it was given
//   POST /api/i/event.do   an event; each one is recorded in events()
//   GET  /api/i/excode.do  redeems an exchange code of the codes file (code -> content), once each
//   GET  /user             the 360 user of the access_token given, from the users file (token -> user)
package stubserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StubServer
{
	private static final String TAG = "StubServer";

	private final File configFile;
	private final JSONObject codes;
	private final JSONObject users;
	private final Set<String> redeemed = new HashSet<String>();
	private final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
	private HttpServer server;

	public StubServer(File configFile, File codesFile, File usersFile) throws Exception
	{
		this.configFile = configFile;
		this.codes = new JSONObject(read(codesFile));
		this.users = new JSONObject(read(usersFile));
	}

	/** Starts on a free loopback port and returns the server's base URL. */
	public String start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/i/config.do", handler("config"));
		server.createContext("/api/i/event.do", handler("event"));
		server.createContext("/api/i/excode.do", handler("excode"));
		server.createContext("/user", handler("user"));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The events received so far, as sent: event, session, detail and the device properties. */
	public List<JSONObject> events()
	{
		return events;
	}

	private HttpHandler handler(final String name)
	{
		return new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				int status = 200;
				String answer;
				try
				{
					String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
					Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
					if(name.equals("config"))
					{
						new JSONObject(new String(Base64.getDecoder().decode(body.trim()), "UTF-8"));
						answer = Base64.getEncoder().encodeToString(read(configFile).getBytes("UTF-8"));
					}
					else if(name.equals("event"))
					{
						JSONObject event = new JSONObject(body);
						Log.i(TAG, "event " + event.optString("event") + " " + event.optJSONObject("detail"));
						events.add(event);
						answer = "ok";
					}
					else if(name.equals("excode"))
					{
						answer = redeem(query.get("excode")).toString();
					}
					else
					{
						JSONObject user = users.optJSONObject(String.valueOf(query.get("access_token")));
						status = user != null ? 200 : 403;
						answer = user != null ? user.toString() : "{\"error\":\"unknown access_token\"}";
					}
				}
				catch(Exception e)
				{
					status = 400;
					answer = String.valueOf(e);
				}
				byte[] out = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		};
	}

	private synchronized JSONObject redeem(String code) throws Exception
	{
		JSONObject answer = new JSONObject();
		JSONObject content = code != null ? codes.optJSONObject(code) : null;
		if(content != null && redeemed.add(code))
		{
			answer.put("code", "200");
			answer.put("content", content);
		}
		else
		{
			answer.put("code", "404");
			answer.put("msg", "兑换码无效或已被使用");
		}
		return answer;
	}

	private static Map<String, String> query(String raw) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		if(raw != null)
		{
			for(String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if(eq > 0)
				{
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
