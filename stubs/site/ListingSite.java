// Stand-in for the TV listing site that the app reads, which can't be had here: a small
// HTTP server on the JDK alone, on port 80 of 127.0.0.1, that renders from a data file
// the channel page (/channels.html) and each channel's page (/channel/ID/).
// Run: java stubs/site/ListingSite.java stubs/site/listing.txt
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListingSite {

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]));
	}

	// Each line of the data file: category|channel id|channel name|time title;time title;...
	public static HttpServer start(Path data) throws IOException {
		Map<String, String> pages = new HashMap<>();
		Map<String, StringBuilder> categories = new LinkedHashMap<>();
		for (String line : Files.readAllLines(data)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] field = line.split("\\|", -1);
			categories.computeIfAbsent(field[0], name -> new StringBuilder())
					.append("<a class=\"channel\" href=\"/channel/" + field[1] + "/\">" + field[2] + "</a>");
			StringBuilder page = new StringBuilder("<div class=\"title\"><h1>" + field[2] + "</h1></div>");
			if (!field[3].isEmpty()) {
				page.append("<table><tr><td colspan=\"3\" class=\"dateHdr\"><span><b>Today</b></span></td></tr>");
				for (String programme : field[3].split(";")) {
					String[] timeTitle = programme.split(" ", 2);
					page.append("<tr><td>" + timeTitle[0] + "</td><td>" + timeTitle[1] + "</td></tr>");
				}
				page.append("</table>");
			}
			pages.put("/channel/" + field[1] + "/", page + "<table class=\"dateContainer\"></table>");
		}
		StringBuilder channels = new StringBuilder();
		categories.forEach((name, links) -> channels.append("<fieldset><legend>" + name + "</legend>" + links + "</fieldset>"));
		pages.put("/channels.html", channels.toString());

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = (page == null ? "Not found" : "<html><body>" + page + "</body></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
