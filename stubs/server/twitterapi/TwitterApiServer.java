/*
 * Stand-in for Twitter's API server, on okhttp3's MockWebServer: it holds the users it is given and
 * answers users/lookup.json and direct_messages/new.json from them; 401 for a request without a
 * token, 404 for an unknown path, user or recipient.
 */
package twitterapi;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TwitterApiServer extends Dispatcher
{
	private final MockWebServer server = new MockWebServer();
	private final Gson gson = new Gson();
	private final List<Map<String, String>> users = new ArrayList<>();
	public final List<Map<String, String>> messages = new ArrayList<>();

	/** Starts the server on this machine and returns its base URL. */
	public String start() throws IOException
	{
		server.setDispatcher(this);
		server.start();
		return server.url("/").toString();
	}

	public void stop() throws IOException
	{
		server.shutdown();
	}

	public synchronized void addUser(String id, String screenName, String name, String imageUrl)
	{
		Map<String, String> user = new LinkedHashMap<>();
		user.put("id_str", id);
		user.put("screen_name", screenName);
		user.put("name", name);
		user.put("profile_image_url", imageUrl);
		users.add(user);
	}

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request)
	{
		// Any Authorization header passes here, whereas Twitter's API verifies the OAuth signature
		// and answers 401 when it is wrong.
		if (request.getHeader("Authorization") == null)
		{
			return answer(401, "Could not authenticate you");
		}
		HttpUrl url = request.getRequestUrl();
		if (url.encodedPath().equals("/1.1/users/lookup.json") && request.getMethod().equals("GET"))
		{
			String names = url.queryParameter("screen_name");
			List<String> asked = Arrays.asList((names == null ? "" : names.toLowerCase()).split(","));
			List<String> askedIds = Arrays.asList(String.valueOf(url.queryParameter("user_id")).split(","));
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> user : users)
			{
				if (asked.contains(user.get("screen_name").toLowerCase())
					|| askedIds.contains(user.get("id_str")))
				{
					found.add(user);
				}
			}
			return found.isEmpty() ? answer(404, "No user matches for specified terms") : answer(200, found);
		}
		if (url.encodedPath().equals("/1.1/direct_messages/new.json") && request.getMethod().equals("POST"))
		{
			for (Map<String, String> user : users)
			{
				if (user.get("id_str").equals(url.queryParameter("user_id"))
					|| user.get("screen_name").equalsIgnoreCase(String.valueOf(url.queryParameter("screen_name"))))
				{
					Map<String, String> message = new LinkedHashMap<>();
					message.put("id_str", String.valueOf(messages.size() + 1));
					message.put("recipient_id_str", user.get("id_str"));
					message.put("recipient_screen_name", user.get("screen_name"));
					message.put("text", url.queryParameter("text"));
					messages.add(message);
					return answer(200, message);
				}
			}
			return answer(404, "Cannot find specified user");
		}
		return answer(404, "Sorry, that page does not exist");
	}

	private MockResponse answer(int status, Object body)
	{
		// Error bodies hold only a message, while Twitter's API also gives every error a numeric
		// code.
		Object json = status == 200 ? body : Map.of("errors", List.of(Map.of("message", body)));
		return new MockResponse().setResponseCode(status).setBody(gson.toJson(json));
	}
}
