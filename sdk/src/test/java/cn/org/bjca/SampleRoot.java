package cn.org.bjca;

import cn.org.bjca.security.SecurityEngineDeal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.stream.Stream;

import tsa.TimeStampServer;

/**
 * Test helper: a copy of sample/BJCAROOT in a temporary folder, set as the engine's root, and the
 * sample's extra certificates (sample/certs: valid, revoked, expired, testca).
 */
public class SampleRoot {

	/** Copies the sample root, sets it as the root folder and returns it. */
	public static Path open() throws IOException {
		Path dir = Files.createTempDirectory("bjcaroot");
		Path from = Paths.get("../sample/BJCAROOT");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		SecurityEngineDeal.setRootPath(dir.toString());
		return dir;
	}

	/** The base64 of sample/certs/&lt;name&gt;.der. */
	public static String cert(String name) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("../sample/certs/" + name + ".der")));
	}

	/** Starts a local time-stamp server and points bjca.tsa.url at it. */
	public static TimeStampServer tsa() throws Exception {
		TimeStampServer server = new TimeStampServer();
		System.setProperty("bjca.tsa.url", server.start(0));
		return server;
	}
}
