/*
 * Runs the agent end to end in two extra JVMs: a peer started from HotSwap.main and a target
 * started with -javaagent. Two connectors are compiled into out/Connector, and one of them is
 * disabled through its conf file. A small app is compiled into app. The test asserts what the
 * target prints and what the peer logs.
 */
package zenmefen.runtime.hotswap1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javassist.ClassPool;
import zenmefen.Zenmefen;
import zenmefen.options.Options;

class AgentTest {
	@TempDir
	Path dir;

	String write(String name, String text) throws Exception {
		Files.createDirectories(dir.resolve(name).getParent());
		return Files.writeString(dir.resolve(name), text).toString();
	}

	static String path(Class c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 seconds, and returns the log either way so the
	 * caller's assertion can report it.
	 */
	String await(Path log, String text) throws Exception {
		for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).contains(text)); i++)
			Thread.sleep(100);
		return Files.readString(log);
	}

	@Test
	void targetUnderTheAgentIsAdaptedAndReportsToThePeer() throws Exception {
		// Options is static, so these settings apply to the compileConnector calls made in this
		// JVM.
		Options.setOutputDir(dir.resolve("out").toString());
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
		Zenmefen.compileConnector(write("Trace.con",
				"connector Trace {\n p.L.H hook0 = new p.L.H({* app.Target.a(), void app.Target.b(int)});\n hook0.before();\n}"));
		Zenmefen.compileConnector(write("Off.con", "connector Off {\n p.L.H hook0 = new p.L.H(* app.Off.*(*));\n hook0.before();\n}"));
		// A first line of false disables Off. The agent still registers Off, but the registry
		// leaves it out.
		write("out/Connector/Off.class.conf", "false\ntrue\n");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("app").toString(), write("src/Main.java",
				"package app; public class Main { public static void main(String[] a) { Target.a(); Target.b(1); Off.d(); } }\n"
				+ "class Target { static void a() {} static void b(int x) { System.out.println(\"in b\"); } }\n"
				+ "class Off { static void d() { System.out.println(\"in d\"); } }"));
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Premain-Class", Agent.class.getName());
		Path jar = dir.resolve("agent.jar");
		// The jar holds only the manifest that names Agent as Premain-Class; the agent classes
		// come from -cp.
		new JarOutputStream(Files.newOutputStream(jar), mf).close();

		// The peer and the target get the same free port through zenmefen.port.
		String java = System.getProperty("java.home") + "/bin/java", port = "-Dzenmefen.port=" + NetworkTest.freePort();
		String cp = path(Agent.class) + File.pathSeparator + path(ClassPool.class);
		Path peerLog = dir.resolve("peer.log"), targetLog = dir.resolve("target.log");
		Process peer = new ProcessBuilder(java, port, "-cp", cp, HotSwap.class.getName())
				.redirectErrorStream(true).redirectOutput(peerLog.toFile()).start();
		Process target = null;
		try {
			assertTrue(await(peerLog, "listening").contains("listening"));
			target = new ProcessBuilder(java, port, "-javaagent:" + jar + "=" + dir.resolve("out"),
					"-cp", cp + File.pathSeparator + dir.resolve("app"), "app.Main")
					.redirectErrorStream(true).redirectOutput(targetLog.toFile()).start();
			assertTrue(target.waitFor(2, TimeUnit.MINUTES));
			// Only Target's methods are advised, each before its body runs; Off.d runs without
			// advice.
			assertEquals(List.of("ZENMEFEN: advised app.Target.a", "ZENMEFEN: advised app.Target.b", "in b", "in d"),
					Files.readAllLines(targetLog));
			// Waits for the last expected peer line. Main and Off appear with empty method lists.
			String p = await(peerLog, "adapted app.Off");
			for (String s : new String[] { "original app.Main", "adapted app.Main []", "adapted app.Target [a, b]",
					"original app.Off", "adapted app.Off []" })
				assertTrue(p.contains("ZENMEFEN PEER: " + s), p);
		} finally {
			// The peer blocks forever in join, so it is always killed here.
			peer.destroyForcibly();
			if (target != null)
				target.destroyForcibly();
		}
	}
}
