/*
 * Robolectric shadow for GameLauncher's native calls: a fixed version, a script-VM flag on Engine,
 * and packages read as ZipFiles kept under counter handles that later calls look up.
 */
package stubs;

import android.content.res.AssetManager;

import com.yy.webgame.runtime.GameLauncher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the native engine's part of GameLauncher: the runtime version, the script VM and the
 * game package (PKG) reader. A package is read as a zip archive.
 */
@Implements(value = GameLauncher.class, isInAndroidSdk = false)
public class ShadowGameLauncher {
	private static final Map<Long, ZipFile> packages = new HashMap<>();
	private static long nextHandle = 1;

	@Implementation
	protected static String nativeGetRuntimeVersion() {
		return Engine.VERSION;
	}

	@Implementation
	protected static void nativeInitJavaScriptVM(AssetManager assetManager) {
		Engine.scriptVM = true;
	}

	@Implementation
	protected static void nativeDestroyJavaScriptVM() {
		Engine.scriptVM = false;
	}

	@Implementation
	protected static synchronized long nativeOpenPKG(String path) {
		try {
			ZipFile zip = new ZipFile(path);
			long handle = nextHandle++;
			packages.put(handle, zip);
			return handle;
		} catch (IOException | RuntimeException e) {
			// A failed open gives handle 0, which is never issued because handles start at 1.
			return 0;
		}
	}

	@Implementation
	protected static synchronized void nativeClosePKG(long handle) {
		ZipFile zip = packages.remove(handle);
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Implementation
	protected static synchronized boolean nativeIsFileExistInPKG(long handle, String name) {
		ZipFile zip = packages.get(handle);
		return zip != null && zip.getEntry(name) != null;
	}

	@Implementation
	protected static String nativeReadFileTextInPKG(long handle, String name) {
		byte[] bytes = nativeReadFileBinaryInPKG(handle, name);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	@Implementation
	protected static synchronized byte[] nativeReadFileBinaryInPKG(long handle, String name) {
		ZipFile zip = packages.get(handle);
		ZipEntry entry = zip == null ? null : zip.getEntry(name);
		if (entry == null || entry.isDirectory()) {
			return null;
		}
		try (InputStream in = zip.getInputStream(entry)) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	protected static synchronized String[] nativeGetFileListInPKG(long handle) {
		ZipFile zip = packages.get(handle);
		if (zip == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
			ZipEntry entry = e.nextElement();
			if (!entry.isDirectory()) {
				names.add(entry.getName());
			}
		}
		return names.toArray(new String[0]);
	}
}
