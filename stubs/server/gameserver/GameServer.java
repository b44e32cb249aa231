// Stand-in for the game server and for the internet's connectivity check (stubs/): serves the files
// under stubs/www on 127.0.0.1 port 80, and answers /generate_204 with an empty 204. The game list
// (.json) and the game pages (.html) go out AES-encrypted with the app's asset_encrypted_seed, read
// from src/main/res/values/strings.xml, as HttpHandler decrypts them; icons go out as they are.
// Run from the project folder: java stubs/server/gameserver/GameServer.java (stubs/online does).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
    private static final Path ROOT = Paths.get("stubs", "www").toAbsolutePath().normalize();

    public static HttpServer start() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher seed = Pattern.compile("<string name=\"asset_encrypted_seed\">([^<]*)</string>").matcher(strings);
        if (!seed.find()) {
            throw new IOException("asset_encrypted_seed is not in strings.xml");
        }
        final byte[] key = seed.group(1).getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, key);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, byte[] key) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/generate_204")) {
            exchange.getResponseHeaders().set("Content-Length", "0");
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        Path file = ROOT.resolve(path.substring(1)).normalize();
        if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        if (name.endsWith(".json") || name.endsWith(".html")) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                body = cipher.doFinal(body);
            } catch (Exception e) {
                throw new IOException("Cannot encrypt " + name, e);
            }
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Game server stand-in on http://127.0.0.1:80/");
    }
}
