/*
 * Stand-in for the maker's servers, so that the app's paid packs, cloud analysis and research
 * uploads run on this machine (plain http on loopback). JDK only; the analysis decodes with
 * Debian's oggdec (vorbis-tools).
 *
 *   java stubs/server/StandInServer.java <port, 0 for any> <dataDir> [packsDir]
 *
 * prints "listening on <port>"; the app is pointed at it with -Dmylynel.server=http://localhost:<port>.
 * It serves:
 *  - the pack server: GET /getnonce?sku= (a nonce kept in the cookie session), POST /verifypurchase
 *    (signedData, signature, sku: answered with the pack's zip when the purchase's productId is the
 *    SKU and its developerPayload the session's nonce) and GET /restoretransactiondownload?sku=.
 *    Zips are made per request from packsDir/<sku>/ (default stubs/server/packs), entries <sku>/<file>.
 *    The gentle packs' <word>.wav were made once: espeak-ng -v en -s 150 -w w.wav <word>, then
 *    sox w.wav -r 16000 -c 1 -b 16 <word>.wav, trimmed of leading and trailing silence.
 *  - the Sound endpoint: POST .../sound/v1.0/GenerateStorageSignedUrl (a policy signed with this
 *    run's key), the storage form upload POST /storage/upload (checked, kept under dataDir/storage,
 *    answered 204), the message channel (GET /channel/token?clientId=, GET /channel/poll?token=,
 *    POST /ping) and the analysis: each upload is decoded and its owner gets "[voicing, rate]"
 *    (percent of the recording voiced, syllables per minute) or "PSI" and the reason.
 *  - an S3-compatible store, path-style: PUT /<bucket>, PUT /<bucket>/<key>, kept under dataDir/s3.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
	static Path data, packs;
	static final SecureRandom random = new SecureRandom();
	static final byte[] key = new byte[32];
	static final Map<String, String> nonces = new ConcurrentHashMap<>(); // session -> nonce
	static final Map<String, String> channels = new ConcurrentHashMap<>(); // token -> owner
	static final Map<String, BlockingQueue<String>> queues = new ConcurrentHashMap<>(); // owner -> messages

	public static void main(String[] args) throws IOException {
		random.nextBytes(key);
		data = Paths.get(args[1]);
		packs = Paths.get(args.length > 2 ? args[2] : "stubs/server/packs");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", x -> {
			try {
				route(x, x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()));
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		});
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	static void route(HttpExchange x, String path, Map<String, String> q) throws Exception {
		String method = x.getRequestMethod();
		if (path.equals("/getnonce")) {
			String session = cookie(x);
			if (session == null) {
				session = hex(16);
				x.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
			}
			String nonce = hex(8);
			nonces.put(session, nonce);
			text(x, 200, nonce);
		} else if (path.equals("/verifypurchase")) {
			Map<String, String> form = query(new String(body(x), StandardCharsets.UTF_8));
			String json = form.getOrDefault("signedData", ""), sku = form.getOrDefault("sku", "");
			String session = cookie(x), nonce = session == null ? null : nonces.put(session, "");
			if (nonce == null || nonce.isEmpty() || !sku.equals(field(json, "productId")) || !nonce.equals(field(json, "developerPayload")))
				text(x, 403, "purchase not verified");
			else
				pack(x, sku);
		} else if (path.equals("/restoretransactiondownload")) {
			pack(x, q.getOrDefault("sku", ""));
		} else if (path.endsWith("/sound/v1.0/GenerateStorageSignedUrl")) {
			String json = new String(body(x), StandardCharsets.UTF_8);
			String filename = field(json, "filename"), owner = field(json, "owner");
			if (filename == null || owner == null || filename.contains("..")) {
				text(x, 400, "filename and owner required");
				return;
			}
			String policy = Base64.getEncoder().encodeToString(("{\"bucket\":" + js("recordings") + ",\"key\":" + js(filename)
					+ ",\"x-goog-meta-owner\":" + js(owner) + "}").getBytes(StandardCharsets.UTF_8));
			String reply = "{\"form_action\":" + js("http://" + x.getRequestHeaders().getFirst("Host") + "/storage/upload")
					+ ",\"bucket\":" + js("recordings") + ",\"filename\":" + js(filename) + ",\"policy\":" + js(policy)
					+ ",\"signature\":" + js(sign(policy)) + ",\"google_access_id\":" + js("stand-in@localhost") + "}";
			send(x, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/storage/upload")) {
			Map<String, byte[]> form = multipart(x.getRequestHeaders().getFirst("Content-Type"), body(x));
			String policy = string(form.get("policy")), owner = string(form.get("x-goog-meta-owner"));
			String expected = "{\"bucket\":" + js(string(form.get("bucket"))) + ",\"key\":" + js(string(form.get("key")))
					+ ",\"x-goog-meta-owner\":" + js(owner) + "}";
			// The policy carries no expiration to check, where Cloud Storage rejects a form upload
			// whose policy has expired.
			if (form.get("file") == null || !sign(policy).equals(string(form.get("signature")))
					|| !expected.equals(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8))) {
				text(x, 403, "upload does not match its signed policy");
				return;
			}
			Path file = data.resolve("storage").resolve(string(form.get("bucket"))).resolve(string(form.get("key")));
			Files.createDirectories(file.getParent());
			Files.write(file, form.get("file"));
			send(x, 204, null, new byte[0]);
			new Thread(() -> {
				BlockingQueue<String> queue = queues.computeIfAbsent(owner, o -> new LinkedBlockingQueue<>());
				try {
					queue.add(analyze(file));
				} catch (Exception e) {
					queue.add("PSI");
					queue.add("Processing failed: " + String.valueOf(e.getMessage()).replace('\n', ' '));
				}
			}).start();
		} else if (path.equals("/channel/token")) {
			String owner = q.get("clientId"), token = hex(16);
			channels.values().removeIf(owner::equals);
			channels.put(token, owner);
			queues.put(owner, new LinkedBlockingQueue<>());
			text(x, 200, token);
		} else if (path.equals("/channel/poll")) {
			String owner = channels.get(q.getOrDefault("token", ""));
			if (owner == null) {
				text(x, 410, "channel closed");
				return;
			}
			BlockingQueue<String> queue = queues.get(owner);
			StringBuilder out = new StringBuilder();
			String message = queue.poll(10, TimeUnit.SECONDS);
			while (message != null) {
				out.append(message).append('\n');
				message = queue.poll();
			}
			text(x, 200, out.toString());
		} else if (path.equals("/ping")) {
			Map<String, String> form = query(new String(body(x), StandardCharsets.UTF_8));
			boolean known = channels.containsKey(form.getOrDefault("token", ""));
			text(x, known ? 200 : 410, known ? "IS" : "channel closed");
		} else if (method.equals("PUT") && path.length() > 1) {
			String bucket = path.substring(1).split("/")[0], objectKey = path.substring(1 + bucket.length()).replaceFirst("^/", "");
			Path store = data.resolve("s3"), target = store.resolve(bucket).resolve(objectKey).normalize();
			if (bucket.isEmpty() || !target.startsWith(store.resolve(bucket))) {
				text(x, 400, "bad bucket or key");
			} else if (objectKey.isEmpty()) {
				Files.createDirectories(target);
				send(x, 200, null, new byte[0]);
			} else if (!Files.isDirectory(store.resolve(bucket))) {
				// Plain text; S3 answers NoSuchBucket in an XML error document.
				text(x, 404, "NoSuchBucket");
			} else {
				s3put(x, target);
			}
		} else {
			text(x, 404, "not found: " + method + " " + path);
		}
	}

	/** Keeps the object (decoding the SDK's aws-chunked body) and answers its MD5 as the ETag. */
	static void s3put(HttpExchange x, Path target) throws Exception {
		// body() undoes a gzip Content-Encoding, so the decoded bytes are stored, where S3 stores
		// the bytes as sent and keeps Content-Encoding as metadata.
		byte[] content = body(x);
		// The chunk signatures after each ';' are dropped unchecked, where S3 verifies each
		// chunk's signature.
		if (x.getRequestHeaders().containsKey("x-amz-decoded-content-length"))
			content = dechunk(content);
		Files.createDirectories(target.getParent());
		Files.write(target, content);
		// A Content-MD5 header is not compared with the body, where S3 refuses a mismatch with
		// BadDigest.
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(content))
			md5.append(String.format("%02x", b));
		x.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
		send(x, 200, null, new byte[0]);
	}

	/** The zip of packsDir/<sku>/, entries named <sku>/<file>; 404 for an unknown SKU. */
	static void pack(HttpExchange x, String sku) throws IOException {
		Path dir = packs.resolve(sku).normalize();
		if (sku.isEmpty() || sku.contains("/") || !Files.isDirectory(dir)) {
			text(x, 404, "unknown pack " + sku);
			return;
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip); var files = Files.list(dir)) {
			for (Path f : (Iterable<Path>) files.sorted()::iterator) {
				out.putNextEntry(new ZipEntry(sku + "/" + f.getFileName()));
				out.write(Files.readAllBytes(f));
				out.closeEntry();
			}
		}
		send(x, 200, "application/zip", zip.toByteArray());
	}

	/**
	 * Decodes the upload with oggdec and measures it in 10 ms frames: a frame is speech when its
	 * level is within 35 dB of the loudest and 10 dB over the noise floor, voiced when it is
	 * speech with under 3000 zero crossings per second. Syllables are the peaks of the 50 ms
	 * smoothed level that stand 3 dB over the dip before them, at least 100 ms apart.
	 */
	static String analyze(Path ogg) throws Exception {
		Path wav = Paths.get(ogg + ".wav");
		Process p = new ProcessBuilder("oggdec", "-Q", "-o", wav.toString(), ogg.toString()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		ByteBuffer b;
		try {
			if (p.waitFor() != 0)
				throw new IOException("oggdec: " + log.trim());
			b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
		} finally {
			Files.deleteIfExists(wav);
		}
		int channels = 1, rate = 16000;
		b.position(12);
		while (b.remaining() >= 8) {
			String id = new String(new byte[] {b.get(), b.get(), b.get(), b.get()}, StandardCharsets.US_ASCII);
			int size = b.getInt();
			if (id.equals("fmt ")) {
				b.getShort();
				channels = b.getShort();
				rate = b.getInt();
				b.position(b.position() + size - 8);
			} else if (id.equals("data")) {
				break;
			} else {
				b.position(b.position() + size);
			}
		}
		int frame = rate / 100, n = b.remaining() / 2 / channels / frame;
		double[] db = new double[n];
		boolean[] noisy = new boolean[n];
		for (int i = 0; i < n; i++) {
			double energy = 0, last = 0;
			int crossings = 0;
			for (int j = 0; j < frame; j++) {
				double s = 0;
				for (int c = 0; c < channels; c++)
					s += b.getShort() / 32768.0 / channels;
				energy += s * s;
				if (j > 0 && (s >= 0) != (last >= 0))
					crossings++;
				last = s;
			}
			db[i] = 10 * Math.log10(energy / frame + 1e-12);
			noisy[i] = crossings * 100.0 >= 3000;
		}
		if (n == 0)
			throw new IOException("empty recording");
		double[] sorted = db.clone();
		Arrays.sort(sorted);
		double threshold = Math.max(sorted[n - 1] - 35, sorted[n / 10] + 10);
		int voiced = 0, syllables = 0, last = -100;
		double dip = Double.MAX_VALUE;
		double[] smooth = new double[n];
		for (int i = 0; i < n; i++) {
			for (int j = Math.max(0, i - 2); j <= Math.min(n - 1, i + 2); j++)
				smooth[i] += db[j] / (Math.min(n - 1, i + 2) - Math.max(0, i - 2) + 1);
			if (db[i] > threshold && !noisy[i])
				voiced++;
		}
		for (int i = 1; i < n - 1; i++) {
			dip = Math.min(dip, smooth[i]);
			if (smooth[i] > threshold && smooth[i] >= smooth[i - 1] && smooth[i] > smooth[i + 1]
					&& smooth[i] - dip >= 3 && i - last >= 10) {
				syllables++;
				last = i;
				dip = smooth[i];
			}
		}
		return String.format(Locale.ROOT, "[%.1f, %.1f]", voiced * 100.0 / n, syllables * 60.0 / (n / 100.0));
	}

	static byte[] dechunk(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < in.length) {
			int eol = indexOf(in, "\r\n".getBytes(), i);
			int size = Integer.parseInt(new String(in, i, eol - i, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
			if (size == 0)
				break;
			out.write(in, eol + 2, size);
			i = eol + 2 + size + 2;
		}
		return out.toByteArray();
	}

	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		Map<String, byte[]> parts = new HashMap<>();
		if (!m.find())
			return parts;
		byte[] all = new byte[body.length + 2], sep = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		for (int i = indexOf(all, sep, 0); i >= 0; ) {
			int start = i + sep.length, next = indexOf(all, sep, start), head = indexOf(all, "\r\n\r\n".getBytes(), start);
			if (next < 0 || head < 0 || head > next)
				break;
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(all, start, head - start, StandardCharsets.UTF_8));
			if (name.find())
				parts.put(name.group(1), Arrays.copyOfRange(all, head + 4, next));
			i = next;
		}
		return parts;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] body(HttpExchange x) throws IOException {
		InputStream in = x.getRequestBody();
		if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		return in.readAllBytes();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (!pair.isEmpty())
					map.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8),
							pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8) : "");
		return map;
	}

	/** A top-level string field of a flat JSON object, or null. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String cookie(HttpExchange x) {
		for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			Matcher m = Pattern.compile("SESSION=([0-9a-f]+)").matcher(header);
			if (m.find() && nonces.containsKey(m.group(1)))
				return m.group(1);
		}
		return null;
	}

	static String sign(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte v : b)
			s.append(String.format("%02x", v));
		return s.toString();
	}

	static String string(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	static void text(HttpExchange x, int status, String text) throws IOException {
		send(x, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			x.getResponseBody().write(body);
	}
}
