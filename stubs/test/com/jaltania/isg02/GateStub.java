// Stand-in for the gate device (hardware on the home network), for tests: it speaks the UDP
// protocol that DeviceManager.PollTask implements, from 127.0.0.2 on the gate's port, and serves
// the device's HTTP pages (camera picture, push registration and status) on 127.0.0.2 port 80.
package com.jaltania.isg02;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * Plays the gate device for tests over UDP and HTTP, which start() opens and stop() closes. While
 * talking is set, the UDP thread sends a status packet that status() builds from the mode, door
 * and challenge fields, enciphered with a key taken from name and password, then waits up to 300
 * ms for a command. receive() keeps only an 11-byte command with the right header and CRC whose
 * deciphered mode and challenge match, updates word, state or pulses by mode, and draws a new
 * challenge. The HTTP server returns a small PNG for the camera path and stores every other
 * request's form fields in posted.
 */
public class GateStub {

	static final String HOST = "127.0.0.2";
	private static final int DELTA = -1640531527;

	private final byte[] name;
	private final byte[] password;
	private final int port;
	private final int[] key;
	private final Random random = new Random();
	private DatagramSocket socket;
	private HttpServer http;
	private volatile boolean running;
	/** false: the stand-in sends only what a test hands to send(). */
	volatile boolean talking = true;

	volatile int mode;
	volatile int enabled = 7;
	volatile int word;
	volatile int state;
	volatile int challenge = random.nextInt();
	volatile int pulses;
	volatile int lastDoor;
	String[] doorNames = { "Left", "Middle", "Right" };
	String remote = "abcdefghij";
	final Map<String, Map<String, String>> posted = new HashMap<String, Map<String, String>>();

	/** name and password as the app stores them (GateConfig.normalize). */
	GateStub(String name, String password, int port, int mode) {
		this.name = name.getBytes();
		this.password = password.getBytes();
		this.port = port;
		this.mode = mode;
		key = new int[] { word(this.name, 0), word(this.name, 4),
				word(new byte[] { this.password[7], this.password[6], this.password[5], this.password[4] }, 0),
				word(new byte[] { this.password[3], this.password[2], this.password[1], this.password[0] }, 0) };
	}

	private static int word(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
	}

	private static void put(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	static int crc(byte[] b) {
		int crc = 0xffff;
		for (int i = 0; i < 9; i++) {
			crc ^= b[i] & 0xff;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
			}
		}
		return crc;
	}

	private int header(int high) {
		int k = 0;
		for (int i = 0; i < 8; i++) {
			k ^= name[i] ^ password[i];
		}
		return (k & 0x3f) | high;
	}

	/** A status packet as PollTask reads it. */
	byte[] status() {
		byte[] b = new byte[100];
		b[0] = (byte) header(0xc0);
		int[] v = { mode << 24 | enabled << 16 | 0x15 << 8 | word << 4 | state, challenge };
		int sum = 0;
		for (int i = 0; i < 32; i++) {
			sum += DELTA;
			v[0] += ((v[1] << 4) + key[0]) ^ (v[1] + sum) ^ ((v[1] >>> 5) + key[1]);
			v[1] += ((v[0] << 4) + key[2]) ^ (v[0] + sum) ^ ((v[0] >>> 5) + key[3]);
		}
		put(b, 1, v[0]);
		put(b, 5, v[1]);
		int crc = crc(b);
		b[9] = (byte) crc;
		b[10] = (byte) (crc >>> 8);
		b[11] = 1;
		int at = 12;
		for (int d = 0; d < 3; d++) {
			for (byte c : doorNames[d].getBytes()) {
				b[at++] = (byte) (c ^ 0xff);
			}
			b[at++] = (byte) (d + 2);
		}
		byte[] host = remote.getBytes();
		for (int i = 0; i < 10; i++) {
			b[at + i] = (byte) (host[i] ^ b[i]);
		}
		byte[] packet = new byte[at + 10];
		System.arraycopy(b, 0, packet, 0, packet.length);
		return packet;
	}

	void send(byte[] packet) throws IOException {
		socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), port));
	}

	/** Takes a command if its header, CRC, mode and echo are right, and acts as the gate would. */
	synchronized void receive(byte[] b, int length) {
		if (length != 11 || (b[0] & 0xff) != header(0x80) || crc(b) != ((b[9] & 0xff) | (b[10] & 0xff) << 8)) {
			return;
		}
		int[] v = { word(b, 1), word(b, 5) };
		int sum = DELTA * 32;
		for (int i = 0; i < 32; i++) {
			v[1] -= ((v[0] << 4) + key[2]) ^ (v[0] + sum) ^ ((v[0] >>> 5) + key[3]);
			v[0] -= ((v[1] << 4) + key[0]) ^ (v[1] + sum) ^ ((v[1] >>> 5) + key[1]);
			sum -= DELTA;
		}
		if (v[0] >>> 24 != mode || v[1] != challenge) {
			return;
		}
		int door = (v[0] >>> 16) & 0xff;
		if (mode == 48) {
			word ^= door;
		} else if (mode == 32) {
			state = door;
		} else if (mode == 16) {
			pulses++;
		}
		lastDoor = door;
		challenge = random.nextInt();
	}

	void start() throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(HOST, port));
		socket.setSoTimeout(300);
		running = true;
		new Thread() {
			@Override
			public void run() {
				byte[] in = new byte[100];
				while (running) {
					try {
						if (talking) {
							send(status());
						}
						DatagramPacket packet = new DatagramPacket(in, in.length);
						socket.receive(packet);
						receive(in, packet.getLength());
					} catch (IOException e) {
						// no command within 300 ms: send the next status
					}
				}
			}
		}.start();
		http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = new byte[0];
				if (path.equals("/CamControllerWifi.php")) {
					BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(image, "png", png);
					body = png.toByteArray();
				} else {
					Map<String, String> fields = new HashMap<String, String>();
					String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
					for (String pair : form.split("&")) {
						String[] kv = pair.split("=", 2);
						fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
					}
					synchronized (posted) {
						posted.put(path, fields);
					}
					body = path.equals("/wspush/register.php") ? "OK".getBytes() : body;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		http.start();
	}

	void stop() {
		running = false;
		socket.close();
		http.stop(0);
	}
}
