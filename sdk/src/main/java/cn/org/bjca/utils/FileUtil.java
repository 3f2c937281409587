package cn.org.bjca.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads and writes whole files. readFile gives null for a file that cannot be read.
 */
public class FileUtil {

	protected String applicationName;

	public FileUtil(String appName) {
		applicationName = appName;
	}

	public byte[] readFile(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes data to path, replacing what was there and creating missing folders.
	 */
	public void writeFile(byte[] data, String path) {
		try {
			Path p = Paths.get(path).toAbsolutePath();
			Files.createDirectories(p.getParent());
			Files.write(p, data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
