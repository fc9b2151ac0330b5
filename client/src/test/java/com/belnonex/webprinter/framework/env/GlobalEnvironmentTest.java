/*
 * Checks that GlobalEnvironment looks a key up through its loaders in list order: system
 * properties, then conf/env.properties, then a class-path resource. It also checks that ${key}
 * references in a value are resolved against the same environment. KernelFileSystem.setDefault
 * points the config loader at a temp conf folder. Both that default and system properties are
 * JVM-wide, so restore puts the file system back and clears the property after each test.
 */
package com.belnonex.webprinter.framework.env;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belnonex.webprinter.framework.env.loader.ClassPathResourceLoader;
import com.belnonex.webprinter.framework.env.loader.ConfigFilePropertiesLoader;
import com.belnonex.webprinter.framework.env.loader.SystemLoader;
import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GlobalEnvironmentTest {

	@AfterEach
	public void restore() {
		KernelFileSystem.setDefault(KernelFileSystem.Eclipse);
		System.clearProperty("genv.where");
	}

	@Test
	public void systemThenConfigFileThenClassPathWithReferencesResolved(@TempDir File root) throws Exception {
		File conf = new File(root, "conf");
		conf.mkdirs();
		Files.write(new File(conf, "env.properties").toPath(), String.join("\n",
				"genv.where=config", "genv.host=config-host",
				"genv.url=ws://${genv.host}:${genv.port}/api/wdr", "genv.loop=${genv.loop}!").getBytes(StandardCharsets.UTF_8));
		// Every folder is the temp root except conf, where env.properties was written.
		KernelFileSystem.setDefault(new KernelFileSystem() {
			public File getRootDir() { return root; }
			public File getBinDir() { return root; }
			public File getLibDir() { return root; }
			public File getConfDir() { return conf; }
			public File getTmpDir() { return root; }
			public File getPluinsDir() { return root; }
		});
		System.setProperty("genv.where", "system");

		SystemLoader system = new SystemLoader();
		ConfigFilePropertiesLoader config = new ConfigFilePropertiesLoader();
		config.setFilename("env.properties");
		ClassPathResourceLoader classpath = new ClassPathResourceLoader();
		classpath.setResource("genv-test.properties");
		GlobalEnvironment env = new GlobalEnvironment(new Properties(), Arrays.<PropertiesLoader> asList(system, config, classpath));

		// genv.where is both a system property and in env.properties; the system loader, first in
		// the list, wins.
		assertEquals("system", env.get("genv.where"));
		// genv.host comes from env.properties, but genv.port is set neither as a system property
		// nor in env.properties. The 39899 must therefore come from genv-test.properties on the
		// class path, so a reference resolves across loaders.
		assertEquals("ws://config-host:39899/api/wdr", env.get("genv.url"));
		assertEquals("classpath", env.get("genv.only.classpath", "default"));
		assertEquals("default", env.get("genv.nowhere", "default"));
		assertNull(env.get("genv.nowhere"));
		// A value that refers to itself comes back unresolved, so resolving does not loop.
		assertEquals("${genv.loop}!", env.get("genv.loop"));
		// resolveString leaves an unknown reference as written and still resolves the others.
		assertEquals("at config-host, ${genv.nowhere}", env.resolveString("at ${genv.host}, ${genv.nowhere}"));
	}
}
