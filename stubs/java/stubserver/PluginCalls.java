// Stand-in server calls (not the real service): the Laya plugin's version info and zip. The zip holds the
// plugin jar, built once per run from stubs/plugin (the plugin's source, outside the app's class path).
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

class PluginCalls {
	private static byte[] jar;

	static void register(final StubServer s) {
		s.raw.put("/plugin/version", req -> {
			JSONObject p = s.data.getJSONObject("plugin");
			return new JSONObject().put("id", p.getString("id")).put("version", p.getString("version"))
					.put("size", zip(p).length).put("zipurl", s.base() + "/plugin/zip");
		});
		s.raw.put("/plugin/zip", req -> {
			JSONObject p = s.data.getJSONObject("plugin");
			p.put("downloads", p.optInt("downloads") + 1);
			return zip(p);
		});
	}

	/** The plugin zip: its jar under the file name the data gives. */
	private static byte[] zip(JSONObject p) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.putNextEntry(new ZipEntry(p.getString("file")));
			zip.write(jar());
		}
		return bos.toByteArray();
	}

	private static synchronized byte[] jar() throws Exception {
		if (jar == null) {
			Path out = Files.createTempDirectory("plugin");
			if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", out.toString(), "-cp",
					System.getProperty("java.class.path"), "stubs/plugin/com/minovan/plugin/LayaPlugin.java") != 0) {
				throw new IllegalStateException("plugin build failed");
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (JarOutputStream j = new JarOutputStream(bos)) {
				for (Path f : (Iterable<Path>) Files.walk(out).filter(Files::isRegularFile)::iterator) {
					j.putNextEntry(new JarEntry(out.relativize(f).toString()));
					j.write(Files.readAllBytes(f));
				}
			}
			jar = bos.toByteArray();
		}
		return jar;
	}
}
