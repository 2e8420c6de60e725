// Stand-in for the translate web service that TranslateUrls.urlTemplate names: a small HTTP server on 127.0.0.1
// that translates word by word between Welsh (cy) and Indonesian (id) from the word list words.txt beside it (an
// unknown word passes through unchanged) and answers in the JSON shape that the app parses:
// [[[translation, source, null, null, 1], [null, null, null, pronunciation]], [["", [alternatives...]]]].
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslateServer {
    /** "cy>id" or "id>cy" -> lowercased phrase -> its translations, the first being the main one. */
    private final Map<String, Map<String, List<String>>> dictionaries = new HashMap<>();
    private HttpServer server;

    public TranslateServer() throws IOException {
        dictionaries.put("cy>id", new HashMap<>());
        dictionaries.put("id>cy", new HashMap<>());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                TranslateServer.class.getResourceAsStream("words.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("\t");
                if (pair.length == 2) {
                    add("cy>id", pair[0], pair[1]);
                    add("id>cy", pair[1], pair[0]);
                }
            }
        }
    }

    private void add(String direction, String from, String to) {
        dictionaries.get(direction).computeIfAbsent(from.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(to);
    }

    /** Starts on a free port of 127.0.0.1 and returns the URL template for TranslateUrls.urlTemplate. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String part : exchange.getRequestURI().getRawQuery().split("&")) {
                int eq = part.indexOf('=');
                query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
            byte[] body = reply(query.get("sl"), query.get("tl"), query.get("q")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate?sl={1}&tl={2}&q=";
    }

    public void stop() {
        server.stop(0);
    }

    /** The reply for one request, translating the longest known phrase (up to three words) at each step. */
    String reply(String from, String to, String text) {
        Map<String, List<String>> dictionary = dictionaries.getOrDefault(from + ">" + to, new HashMap<>());
        String[] words = text.trim().split("\\s+");
        StringBuilder translation = new StringBuilder();
        for (int i = 0; i < words.length; ) {
            int n = Math.min(3, words.length - i);
            List<String> found = null;
            for (; n > 0; n--) {
                String phrase = String.join(" ", Arrays.copyOfRange(words, i, i + n));
                found = dictionary.get(phrase.toLowerCase(Locale.ROOT).replaceAll("[.,!?;:]+$", ""));
                if (found != null) {
                    translation.append(found.get(0)).append(phrase.replaceAll("^.*?([.,!?;:]*)$", "$1")).append(' ');
                    break;
                }
            }
            if (found == null) {
                translation.append(words[i]).append(' ');
                n = 1;
            }
            i += n;
        }
        String translated = translation.toString().trim();
        JSONArray segment = new JSONArray().put(translated).put(text).put(JSONObject.NULL).put(JSONObject.NULL).put(1);
        JSONArray pronunciation = new JSONArray().put(JSONObject.NULL).put(JSONObject.NULL).put(JSONObject.NULL)
                .put(pronounce(translated));
        JSONArray root = new JSONArray().put(new JSONArray().put(segment).put(pronunciation));
        List<String> alternatives = dictionary.get(text.trim().toLowerCase(Locale.ROOT));
        if (alternatives != null) {
            root.put(new JSONArray().put(new JSONArray().put("").put(new JSONArray(alternatives))));
        }
        return root.toString();
    }

    /** A reading aid: each word split into syllables, one vowel group each, joined by hyphens. */
    static String pronounce(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[.,!?;:]", "")
                .replaceAll("([aeiouwyâêîôûŵŷ]+)(?=[^aeiouwyâêîôûŵŷ\\s][aeiouwyâêîôûŵŷ])", "$1-");
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new TranslateServer().start());
    }
}
